/*
 * Follows a booked ride through its later states: time-out and resubmission, service fees,
 * cancelling, a driver accepting, completion with a rating, and reopening the booking screen. Each
 * test books from the booking screen with book(). It then changes the ride from the driver's side
 * with server.answer on driver routes, or directly in server.rides. The booking screen's status
 * poll picks up the change through poll(). Time-outs need a real Thread.sleep past
 * server.data.waitSeconds, followed by a poll that opens the resubmit dialog.
 */
package vroom.activity.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;

import vroom.FakeGeocoder;
import vroom.HostTest;
import vroom.bobotaxi.passenger.R;

@Config(shadows = FakeGeocoder.class)
public class RideTest extends HostTest {

    /**
     * Books Central to Airport from the booking screen, with the given option boxes ticked; the
     * screen then waits for a driver.
     */
    private PassengerActivity3 book(int... options) {
        PassengerActivity3 pa = openBookingScreen();
        // The spoken sentence sets both ends, Central and Airport.
        speak(pa, "Central去Airport");
        for (int option : options) {
            ((CheckBox) pa.findViewById(option)).setChecked(true);
        }
        pa.findViewById(R.id.callTaxi).performClick();
        settle();
        return pa;
    }

    /** The status poll, every 5 s while a ride is waiting or accepted. */
    private static void poll() {
        // Moves the main looper's clock forward 5 s so a poll posted for that time runs, then
        // settles its request.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        settle();
    }

    /**
     * Answers driver/acceptRide for ride "1" with the driver's mobile, licence, location and
     * ePaymentKey. The key's P, F and A parts come back below as the PayMe link, the FPS number
     * and the AlipayHK number.
     */
    private void driverAccepts() {
        Map<String, String> f = new HashMap<>();
        f.put("id", "1");
        f.put("driverID", "d7");
        f.put("driverMobile", "98765432");
        f.put("taxiLicenseNo", "AB1234");
        f.put("driverLoc", "Pedder Street");
        f.put("driverLat", "22.2820");
        f.put("driverLng", "114.1570");
        f.put("ePaymentKey", "P:payme.example/chan,F:91112222,A:93334444");
        server.answer("driver/acceptRide", f);
    }

    @Test
    public void aRideThatTimesOutIsSubmittedAgainWithAServiceFee() throws InterruptedException {
        // Set before book() so the ride is submitted with a 1 s wait.
        server.data.waitSeconds = 1;
        book();
        // Real time must pass here; 1200 ms covers the 1 s wait, after which the ride holds status
        // "4".
        Thread.sleep(1200);
        settle();
        assertEquals("4", server.rides.get("1").get("status"));

        // This poll sees status "4" and opens the resubmit dialog.
        poll();
        AlertDialog resubmit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) resubmit.findViewById(R.id.otherServiceFee)).setText("20");
        resubmit.findViewById(R.id.discountContinue).performClick();
        settle();
        assertEquals("0", server.rides.get("1").get("status"));
        // The fee is stored as the number 20, not the text "20". Resubmitting sets the status back
        // to "0" and records reActivateDate.
        assertEquals(20, server.rides.get("1").get("serviceFee"));
        assertNotNull(server.rides.get("1").get("reActivateDate"));
    }

    /** Waits out the ride's 1 s; the next poll finds it timed out and opens the resubmit dialog. */
    private static AlertDialog timeOut() throws InterruptedException {
        Thread.sleep(1200);
        settle();
        poll();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theResubmitDialogOffersToDropTheMemberOptionOrToCancel() throws InterruptedException {
        server.data.waitSeconds = 1;
        book(R.id.callTaxiSpecial);
        assertEquals("2", server.rides.get("1").get("optionID"));
        // Continuing keeps the member option, so optionID is still "2" after the first resubmit.
        timeOut().findViewById(R.id.discountContinue).performClick();
        settle();
        assertEquals("2", server.rides.get("1").get("optionID"));

        AlertDialog resubmit = timeOut();
        // On the second time-out the normal continue button is hidden, leaving only dropping the
        // option or cancelling.
        assertEquals(View.GONE, resubmit.findViewById(R.id.normalContinue).getVisibility());
        resubmit.findViewById(R.id.discountRemove).performClick();
        settle();
        // discountRemove resubmits with an empty optionID and status "0".
        assertEquals("", server.rides.get("1").get("optionID"));
        assertEquals("0", server.rides.get("1").get("status"));

        // The third time-out is cancelled, which leaves status "5".
        timeOut().findViewById(R.id.cancel).performClick();
        settle();
        assertEquals("5", server.rides.get("1").get("status"));
    }

    @Test
    public void aFeeWhileWaitingReactivatesTheRideWithIt() {
        PassengerActivity3 pa = book();
        // Tapping select_50 and confirming with yes_btn sends a fee of 50 and keeps the ride at
        // status "0".
        pa.findViewById(R.id.select_50).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes_btn).performClick();
        settle();
        assertEquals(50, server.rides.get("1").get("serviceFee"));
        assertEquals("0", server.rides.get("1").get("status"));

        pa.findViewById(R.id.update_service_fee).performClick();
        AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) fee.findViewById(R.id.otherServiceFee)).setText("thirty");
        fee.findViewById(R.id.confirm_button).performClick();
        // Non-numeric text is refused with an error toast naming invalid_service_fee; the same
        // dialog then takes the corrected value.
        assertEquals(pa.getString(R.string.error) + ": " + pa.getString(R.string.invalid_service_fee), ShadowToast.getTextOfLatestToast());
        ((EditText) fee.findViewById(R.id.otherServiceFee)).setText("30");
        fee.findViewById(R.id.confirm_button).performClick();
        settle();
        assertEquals(30, server.rides.get("1").get("serviceFee"));
    }

    @Test
    public void cancelStopsTheRideAndReturnsToBooking() {
        PassengerActivity3 pa = book();
        poll();
        pa.findViewById(R.id.driver_location).performClick();
        pa.findViewById(R.id.cancel_order).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming with the positive button cancels the ride to status "5" and re-enables
        // callTaxi for a new booking.
        assertEquals("5", server.rides.get("1").get("status"));
        assertTrue(pa.findViewById(R.id.callTaxi).isEnabled());
    }

    @Test
    public void anAcceptedRideShowsTheDriverPaysAndTracksHim() {
        PassengerActivity3 pa = book();
        driverAccepts();
        // One poll after the acceptance fills in the driver's mobile, licence number and location.
        poll();
        assertEquals("98765432", text(pa, R.id.driverMobile_status));
        assertEquals("AB1234", text(pa, R.id.taxi_license_no));
        assertEquals("Pedder Street", text(pa, R.id.driver_location));

        shadowOf(pa).clearNextStartedActivities();
        pa.findViewById(R.id.driverMobile_status).performClick();
        // Tapping the driver's mobile starts a tel: Intent for it.
        assertEquals("tel:98765432", shadowOf(pa).getNextStartedActivity().getDataString());
        pa.findViewById(R.id.payMeLink).performClick();
        assertEquals("https://payme.example/chan", shadowOf(pa).getNextStartedActivity().getDataString());
        ClipboardManager clipboard = (ClipboardManager) pa.getSystemService(Context.CLIPBOARD_SERVICE);
        pa.findViewById(R.id.fps).performClick();
        // FPS and AlipayHK copy their numbers to the clipboard instead of starting a screen.
        assertEquals("91112222", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        pa.findViewById(R.id.alipayHK).performClick();
        assertEquals("93334444", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        pa.findViewById(R.id.driver_location).performClick();

        pa.findViewById(R.id.gpsButton).performClick();
        Intent map = shadowOf(pa).getNextStartedActivity();
        // The tracking screen is built from the Intent that gpsButton started.
        ActivityController<DriverLocActivity> tracking = Robolectric.buildActivity(DriverLocActivity.class, map).setup();
        settle();
        assertTrue(text(tracking.get(), R.id.driver_location).contains("Pedder Street"));
        server.rides.get("1").put("status", "2");
        // With status set to "2", advancing the main looper 10 s leaves the tracking screen
        // finishing.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        settle();
        assertTrue(tracking.get().isFinishing());
    }

    @Test
    public void aCompletedRideShowsTheFareAndSendsTheRating() {
        PassengerActivity3 pa = book();
        driverAccepts();
        poll();
        Map<String, String> f = new HashMap<>();
        f.put("id", "1");
        // The completion carries rate 230, which the rating dialog opened by the next poll shows.
        f.put("rate", "230");
        server.answer("driver/completeRide", f);
        poll();

        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) rating.findViewById(R.id.rate)).getText().toString().contains("230"));
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.comment)).setText("Smooth ride");
        rating.findViewById(R.id.submit_comment).performClick();
        settle();
        // A 4-star rating is stored as the text "4.0".
        assertEquals("4.0", server.rides.get("1").get("rating"));
        assertEquals("Smooth ride", server.rides.get("1").get("comment"));
        assertTrue(pa.findViewById(R.id.callTaxi).isEnabled());
    }

    @Test
    public void reopeningTheBookingScreenRestoresTheRide() {
        // The ride is booked and accepted, then a new booking screen is opened without polling the
        // old one.
        book();
        driverAccepts();
        PassengerActivity3 again = openBookingScreen();
        // On opening, the new screen restores the accepted status and the driver's mobile.
        assertEquals(again.getString(R.string.status_1_order_accepted), text(again, R.id.status));
        assertEquals("98765432", text(again, R.id.driverMobile_status));
    }
}
