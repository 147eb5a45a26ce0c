/*
 * Drives each screen reachable from the booking screen's drawer against the stub server:
 * dashboard, e-receipts, promotions, contact, account settings, profile and password change.
 * Robolectric only records the activities the app starts, so each test builds the next screen
 * itself from the intent it recorded. It then calls settle so that the screen's server calls have
 * returned before the asserts. Rides are placed on the server through server.answer, standing for
 * the other parties, rather than through the booking screen.
 */
package vroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.yariksoffice.lingver.Lingver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import vroom.FakeGeocoder;
import vroom.HostTest;
import vroom.activity.passenger.AccountActivity;
import vroom.activity.passenger.ChangePasswordActivity;
import vroom.activity.passenger.DashboardActivity;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.util.SPUtils;
import vroom.util.UserInfo;

public class DrawerScreensTest extends HostTest {

    /** A ride from Central to the airport that a driver took and finished. */
    private void completedRide() {
        // The form is reused for all three steps: after clear it holds id and licence for
        // acceptance, and completion also gets the rate added on top of those.
        Map<String, String> f = rideForm(FakeGeocoder.CENTRAL, FakeGeocoder.AIRPORT);
        server.answer("passenger/submitTaxiRequest", f);
        f.clear();
        f.put("id", "1");
        f.put("taxiLicenseNo", "AB1234");
        server.answer("driver/acceptRide", f);
        f.put("rate", "230");
        server.answer("driver/completeRide", f);
    }

    @Test
    public void dashboardCountsTheCompletedRidesWhileAnotherWaits() {
        PassengerActivity3 home = openBookingScreen();
        completedRide();
        // A second request is submitted but never accepted, so the dashboard must count only the
        // finished ride.
        server.answer("passenger/submitTaxiRequest", rideForm(FakeGeocoder.MONG_KOK, FakeGeocoder.AIRPORT));
        // Clearing the starts made while opening the booking screen makes getNextStartedActivity
        // return the dashboard's intent.
        shadowOf(home).clearNextStartedActivities();
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        // The task is reported with the dashboard on top before it is built, as it would be once
        // the drawer had launched it.
        foreground(DashboardActivity.class);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("1", text(dashboard, R.id.RidesComplete));
        assertEquals("25.1", text(dashboard, R.id.DistanceComplete));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theStatusIconDoesNothingOnScreensWithoutTheStatusPanel() throws ClassNotFoundException {
        PassengerActivity3 home = openBookingScreen();
        // Each drawer item starts a different screen; its class is read from the recorded intent
        // so the same checks run on all three.
        for (int item : new int[]{R.id.nav_dashboard, R.id.nav_receipt, R.id.schedule_order}) {
            shadowOf(home).clearNextStartedActivities();
            home.navigationView.getMenu().performIdentifierAction(item, 0);
            Intent next = shadowOf(home).getNextStartedActivity();
            Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(screen, next).setup().get();
            settle();
            Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
            // performIdentifierAction returns true only when the status item exists and its action
            // ran, so a screen without the status panel must still handle the item without
            // throwing.
            assertTrue(menu.performIdentifierAction(R.id.statusMenu, 0));
        }
    }

    @Test
    public void eReceiptsListThePastRides() {
        // signIn alone is enough here: completedRide only needs the passenger id that sign-in
        // stored.
        signIn();
        completedRide();
        Receipt receipt = Robolectric.buildActivity(Receipt.class).setup().get();
        settle();
        ListView rides = receipt.findViewById(R.id.recent_trips);
        // The first row is built straight from the adapter, so no layout pass of the list is
        // needed.
        android.view.View row = rides.getAdapter().getView(0, null, rides);
        assertEquals("R1", ((TextView) row.findViewById(R.id.receipt_no)).getText().toString());
        assertEquals("230", ((TextView) row.findViewById(R.id.taxi_fare)).getText().toString());
        assertEquals("AB1234", ((TextView) row.findViewById(R.id.taxi_license_no)).getText().toString());
        assertEquals("Airport", ((TextView) row.findViewById(R.id.outTaxi)).getText().toString());
        // The status text is compared with the app's own string resource rather than literal text.
        assertEquals(receipt.getString(R.string.status_2_order_completed), ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void promotionsShowTheAdvertsAndATapOpensOne() {
        signIn();
        PromotionActivity promotions = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        settle();
        ViewPager pager = promotions.findViewById(R.id.photoViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The first page's image is tapped; the started intent carries that advert's id.
        pager.getChildAt(0).findViewById(R.id.photoView).performClick();
        assertEquals("a1", shadowOf(promotions).getNextStartedActivity().getStringExtra("advID"));
    }

    @Test
    public void contactUsSendsTheMessageOnlyWhenItIsFilledIn() {
        signIn();
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        // The mobile field is filled in from the signed-in passenger without any typing.
        assertEquals("61234567", text(contact, R.id.contact_mobile));
        contact.findViewById(R.id.submit_button).performClick();
        settle();
        // An empty message sends nothing to the server.
        assertTrue(server.messages.isEmpty());
        ((EditText) contact.findViewById(R.id.contact_detail)).setText("   ");
        contact.findViewById(R.id.submit_button).performClick();
        settle();
        // Text made only of spaces also sends nothing; the screen shows a toast that begins with
        // "Register Failed".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Register Failed"));

        ((EditText) contact.findViewById(R.id.contact_detail)).setText("Lost an umbrella");
        contact.findViewById(R.id.submit_button).performClick();
        settle();
        assertEquals("Lost an umbrella", server.messages.get(0).get("contact_content"));
        // Once a real message is accepted, a confirmation dialog with its OK view is shown.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.contact_us_ok));
    }

    @Test
    public void accountSettingsSendTheReceiptChoiceSwitchLanguageAndOpenTheLinks() {
        signIn();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) account.getSupportFragmentManager().getFragments().get(0);
        settings.findPreference("need_email_receipt_switch").performClick();
        settle();
        // The server's passengers are keyed by the prefix and mobile that signIn registered,
        // joined together; one click of the switch stores N there.
        assertEquals("N", server.passengers.get("85261234567").get("needEmailReceipt"));

        ((ListPreference) settings.findPreference("myListPreference")).callChangeListener("zh");
        Intent restart = shadowOf(account).getNextStartedActivity();
        assertEquals(PassengerActivity3.class.getName(), restart.getComponent().getClassName());
        assertEquals("zh", Lingver.getInstance().getLanguage());
        // 2 is the user_language value that LangUtils reads as Chinese.
        assertEquals(2, SPUtils.getInstance("setting").getInt("user_language"));

        settings.findPreference("icon_upload").performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        settings.findPreference("privacy_policy").performClick();
        Intent privacy = shadowOf(account).getNextStartedActivity();
        assertEquals(Privacy.class.getName(), privacy.getComponent().getClassName());
        // Building the privacy screen from its intent checks that it can start.
        Robolectric.buildActivity(Privacy.class, privacy).setup();

        // A language picked on a new Account screen keeps the receipt choice, also with the server gone.
        settings = (PreferenceFragmentCompat) Robolectric.buildActivity(AccountActivity.class).setup().get().getSupportFragmentManager().getFragments().get(0);
        ListPreference language = settings.findPreference("myListPreference");
        // setValue is used on a fresh Account screen; the receipt choice stored earlier must
        // survive the language change.
        language.setValue("en");
        settle();
        assertEquals("N", UserInfo.getNeedEmailReceipt());
        // After the server stops, the next change must still settle without an AsyncTask crash,
        // which settle would report.
        server.stop();
        language.setValue("zh");
        settle();
    }

    @Test
    public void profileUploadsThePickedPictureAndKeepsIt() throws IOException {
        signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.pickImageBtn).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // An 8 by 8 PNG in the cache dir acts as the picked picture, handed back as a file Uri in
        // the pick result.
        File picture = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload runs on its own client; its progress dialog closes when the server has answered.
        settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the upload, the bitmap is held in UserInfo and the server has a picture named
        // after the user id.
        assertNotNull(UserInfo.getBitmap());
        assertNotNull(server.pictures.get(UserInfo.getId() + ".png"));

        profile.findViewById(R.id.changePasswordBtn).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordSavesTheNewOneOrSaysWhyNot() {
        signIn();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.existingPwd)).setText("wrong");
        ((EditText) change.findViewById(R.id.newPwd)).setText("pw2");
        ((EditText) change.findViewById(R.id.reNewPwd)).setText("pw2");
        change.findViewById(R.id.changePasswordBtn).performClick();
        settle();
        assertEquals("Error Changing the password", text(change, R.id.submitResult));
        assertEquals("pw1", server.passengers.get("85261234567").get("password"));

        ((EditText) change.findViewById(R.id.existingPwd)).setText("pw1");
        change.findViewById(R.id.changePasswordBtn).performClick();
        settle();
        assertEquals("pw2", server.passengers.get("85261234567").get("password"));
        assertTrue(change.isFinishing());
    }
}
