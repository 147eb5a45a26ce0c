/*
 * Drives the booking screen (PassengerActivity3) through place picking, fare display, option
 * dialogs, recall of past rides and scheduled orders. It then reads what the server stored in
 * server.rides, where the first ride is under "1". Places are chosen through the Places
 * autocomplete activity with FakeGeocoder installed as a shadow, and results are fed back to the
 * booking screen by hand with receiveResult. Dialogs are fetched with
 * ShadowAlertDialog.getLatestAlertDialog() right after the click that opens them.
 * ShadowLooper.idleMainLooper() then runs the work posted when a dialog is confirmed.
 */
package vroom.activity.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

import vroom.FakeGeocoder;
import vroom.HostTest;
import vroom.activity.ScheduleOrder;
import vroom.bobotaxi.passenger.R;

@Config(shadows = FakeGeocoder.class)
public class BookingTest extends HostTest {

    /** Taps a place field and picks what the Places search finds for the text. */
    private void choosePlace(PassengerActivity3 pa, int field, String text) {
        pa.findViewById(field).performClick();
        // Clicking the field must have started the autocomplete search for a result. Its Intent is
        // reused both to build that activity and to deliver the reply.
        ShadowActivity.IntentForResult search = shadowOf(pa).getNextStartedActivityForResult();
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        // Relies on the autocomplete screen's layout: the first child of the content view holds
        // the query EditText at index 0 and the results ListView at index 1.
        ViewGroup screen = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        EditText query = (EditText) screen.getChildAt(0);
        query.setText(text);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) screen.getChildAt(1);
        // Always takes the first result, position 0.
        list.performItemClick(null, 0, 0);
        // Hands the autocomplete activity's result code and Intent back to the booking screen as
        // the reply to the original request.
        shadowOf(pa).receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        settle();
    }

    @Test
    public void bookATaxiWithBothEndsFareOptionsAndSubmit() {
        PassengerActivity3 pa = openBookingScreen();
        // Before any choice the pick-up already holds this address; only the drop-off is chosen
        // below.
        assertEquals("1 Man Kwong Street, Central", text(pa, R.id.pickUpLoc));
        assertEquals("Call a taxi", text(pa, R.id.callTaxi));
        assertEquals(Locale.ENGLISH, Places.getLocale());

        choosePlace(pa, R.id.dropLoc, "Airport");
        assertEquals("Airport", text(pa, R.id.dropLoc));
        String fare = text(pa, R.id.fareRemark);
        // Passing fare as the message shows the whole text if the check fails.
        assertTrue(fare, fare.startsWith("25.1km") && fare.contains("Normal price: $265.0"));

        pa.findViewById(R.id.tunnel_choice).performClick();
        AlertDialog tunnels = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) tunnels.findViewById(R.id.cross_harbour_tunnel)).setChecked(true);
        ((RadioButton) tunnels.findViewById(R.id.two_stop)).setChecked(true);
        tunnels.findViewById(R.id.ok_button).performClick();
        // Runs the work posted by the dialog's OK before the next dialog is opened.
        ShadowLooper.idleMainLooper();
        pa.findViewById(R.id.remindDriver).performClick();
        AlertDialog remarks = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) remarks.findViewById(R.id.safeDrive)).setChecked(true);
        ((CheckBox) remarks.findViewById(R.id.greenTaxi)).setChecked(true);
        remarks.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3", text(pa, R.id.remark_count));
        ((EditText) pa.findViewById(R.id.special_request)).setText("Two bags");
        ((CheckBox) pa.findViewById(R.id.callTaxiSpecial)).setChecked(true);
        ((CheckBox) pa.findViewById(R.id.cbEPayment)).setChecked(true);
        pa.findViewById(R.id.callTaxi).performClick();
        settle();

        // The first ride submitted is stored under id "1".
        Map<String, Object> ride = server.rides.get("1");
        assertEquals("1 Man Kwong Street, Central", ride.get("pickUpName"));
        assertEquals("Airport", ride.get("dropName"));
        // The tunnel field combines the tunnel and the stops chosen in the dialog, while
        // numberStops carries the stops alone.
        assertEquals("Cross-Harbour Tunnel, 2 stops", ride.get("tunnel"));
        assertEquals("2 stops", ride.get("numberStops"));
        assertEquals("Y", ride.get("safeDrive"));
        // Among the remark boxes only safeDrive and greenTaxi were ticked. They arrive as
        // safeDrive and ntCar "Y", and needReceipt stays "N".
        assertEquals("Y", ride.get("ntCar"));
        assertEquals("N", ride.get("needReceipt"));
        assertEquals("Two bags", ride.get("specialRequest"));
        // Ticking callTaxiSpecial sends optionID "2", and ticking cbEPayment sends the payment
        // list below.
        assertEquals("2", ride.get("optionID"));
        assertEquals("Octopus,PayMe,FPS", ride.get("ePayment"));
        assertEquals("1", ride.get("billingRuleID"));
        // This mobile was never typed in the test, yet it is sent as otherMobile.
        assertEquals("61234567", ride.get("otherMobile"));
        assertTrue(text(pa, R.id.status).startsWith(pa.getString(R.string.status_0_waiting)));
    }

    /** A ride the signed-in passenger booked earlier, stored on the stand-in. */
    private Map<String, Object> bookedEarlier(String scheduleDate) {
        // The ride runs from FakeGeocoder.MONG_KOK to FakeGeocoder.AIRPORT, with a tunnel and stop
        // choice that the recall must bring back.
        Map<String, String> f = rideForm(FakeGeocoder.MONG_KOK, FakeGeocoder.AIRPORT);
        f.put("tunnel_selection", "Western Harbour Tunnel");
        f.put("number_of_stops", "3 stops");
        f.put("scheduleDate", scheduleDate);
        f.put("selectedBR", "1");
        // Of the nine flags, only hasPet is "Y".
        for (String flag : new String[]{"safeDrive", "needReceipt", "hasWheelChair", "hasPet", "hasManyLuggage", "engSpeak", "nonSmokingCar", "canWaitAWhile", "ntCar"}) {
            f.put(flag, flag.equals("hasPet") ? "Y" : "N");
        }
        server.answer("passenger/submitTaxiRequest", f);
        // Returns the newest ride, whose id is the map size after this answer; for the first ride,
        // size 1 gives id "1".
        return server.rides.get(String.valueOf(server.rides.size()));
    }

    @Test
    public void recallFillsBothEndsTunnelStopsAndRemarksAndGetsTheFare() {
        PassengerActivity3 pa = openBookingScreen();
        bookedEarlier("");
        pa.findViewById(R.id.recall).performClick();
        settle();
        AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
        ListView rides = (ListView) history.findViewById(R.id.recent_trips);
        // Builds the first row of the history list from its adapter and clicks that row's
        // recallTrip button.
        rides.getAdapter().getView(0, null, rides).findViewById(R.id.recallTrip).performClick();
        settle();

        assertEquals("Mong Kok", text(pa, R.id.pickUpLoc));
        assertEquals("Airport", text(pa, R.id.dropLoc));
        assertEquals("Western Harbour Tunnel", text(pa, R.id.tunnel_selected));
        assertEquals("3 stops", text(pa, R.id.stop_selected));
        // The recalled remarks show a count of 2.
        assertEquals("2", text(pa, R.id.remark_count));
        // Recall also fetches a fare, whose text includes a distance in km.
        assertTrue(text(pa, R.id.fareRemark).contains("km"));
    }

    @Test
    public void aScheduledOrderChosenFromTheListOpensOnTheBookingScreen() {
        PassengerActivity3 pa = openBookingScreen();
        // A spoken sentence naming both ends fills the pick-up with Central.
        speak(pa, "Central去Airport");
        assertEquals("Central", text(pa, R.id.pickUpLoc));

        pa.findViewById(R.id.scheduleBtn).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the picker with its positive button keeps the time it shows.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String when = text(pa, R.id.scheduleDateTimeVal);
        // The time shows a four-digit year, two-digit month, day and hour, and a minute ending in
        // 0.
        assertTrue(when, when.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d0"));
        pa.findViewById(R.id.callTaxi).performClick();
        settle();
        // The shown time is sent unchanged as scheduleDate.
        assertEquals(when, server.rides.get("1").get("scheduleDate"));
        assertEquals("22.308", server.rides.get("1").get("dropLat"));

        foreground(ScheduleOrder.class);
        ActivityController<ScheduleOrder> listScreen = Robolectric.buildActivity(ScheduleOrder.class).setup();
        ScheduleOrder list = listScreen.get();
        settle();
        ListView rides = list.findViewById(R.id.recent_trips);
        // Clicking selectTrip on the first row's view starts the booking screen with an Intent for
        // that order.
        rides.getAdapter().getView(0, null, rides).findViewById(R.id.selectTrip).performClick();
        Intent chosen = shadowOf(list).getNextStartedActivity();

        foreground(PassengerActivity3.class);
        // Built from that Intent, the new booking screen fills both ends and the pick-up in the
        // status panel.
        PassengerActivity3 again = Robolectric.buildActivity(PassengerActivity3.class, chosen).setup().get();
        settle();
        assertEquals("Central", text(again, R.id.pickUpLoc));
        assertEquals("Airport", text(again, R.id.dropLoc));
        assertEquals("Central", text(again, R.id.pickUpLoc_status));

        // A ride cancelled meanwhile leaves the list when it is shown again.
        server.rides.get("1").put("status", "5");
        // Pausing and resuming the list screen reloads it. The ride now at status "5" is left out,
        // leaving zero rows.
        listScreen.pause().resume();
        settle();
        assertEquals(0, rides.getAdapter().getCount());
    }

    @Test
    public void submitSendsNothingWithoutBothEndsOrWithABadContactMobile() {
        PassengerActivity3 pa = openBookingScreen();
        pa.findViewById(R.id.callTaxi).performClick();
        // With no drop-off set, the click only shows a toast asking for the end point, and
        // callTaxi stays enabled for another try.
        assertEquals(pa.getString(R.string.enter) + " " + pa.getString(R.string.endPoint), ShadowToast.getTextOfLatestToast());
        assertTrue(pa.findViewById(R.id.callTaxi).isEnabled());

        choosePlace(pa, R.id.dropLoc, "Airport");
        ((EditText) pa.findViewById(R.id.otherMobile)).setText("12345");
        pa.findViewById(R.id.callTaxi).performClick();
        assertEquals(pa.getString(R.string.mobile_format_incorrect), ShadowToast.getTextOfLatestToast());
        // settle() runs anything the two clicks queued, so the empty rides map shows nothing was
        // sent.
        settle();
        assertTrue(server.rides.isEmpty());
    }

    @Test
    public void theDiscountButtonSendsItsRuleWithTheOtherPaymentsAndOption8() {
        PassengerActivity3 pa = openBookingScreen();
        choosePlace(pa, R.id.dropLoc, "Mong Kok");
        // With a Mong Kok drop-off, the second button reads Discount taxi.
        assertEquals("Discount taxi", text(pa, R.id.callTaxi2));
        ((CheckBox) pa.findViewById(R.id.callTaxiSGS)).setChecked(true);
        ((CheckBox) pa.findViewById(R.id.cbEPayment3)).setChecked(true);
        pa.findViewById(R.id.tunnel_choice).performClick();
        AlertDialog tunnels = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) tunnels.findViewById(R.id.any_habour_tunnel)).performClick();
        tunnels.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        pa.findViewById(R.id.callTaxi2).performClick();
        settle();

        Map<String, Object> ride = server.rides.get("1");
        // The second button sends billingRuleID "2" where callTaxi sends "1", together with
        // optionID "8" and optionRmk "Shared".
        assertEquals("2", ride.get("billingRuleID"));
        assertEquals("8", ride.get("optionID"));
        assertEquals("Shared", ride.get("optionRmk"));
        assertEquals("AlipayHK,WeChat Pay", ride.get("ePayment"));
        assertEquals("Any tunnel", ride.get("tunnel"));
        // No stop count was chosen, so numberStops is sent empty.
        assertEquals("", ride.get("numberStops"));
    }
}
