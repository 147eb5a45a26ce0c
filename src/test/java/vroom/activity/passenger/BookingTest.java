package vroom.activity.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import vroom.FakeGeocoder;
import vroom.HostTest;
import vroom.bobotaxi.passenger.R;

@Config(shadows = FakeGeocoder.class)
public class BookingTest extends HostTest {

    /** Taps a place field and picks what the Places search finds for the text. */
    private void choosePlace(PassengerActivity3 pa, int field, String text) {
        pa.findViewById(field).performClick();
        ShadowActivity.IntentForResult search = shadowOf(pa).getNextStartedActivityForResult();
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        EditText query = (EditText) screen.getChildAt(0);
        query.setText(text);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) screen.getChildAt(1);
        list.performItemClick(null, 0, 0);
        shadowOf(pa).receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        settle();
    }

    @Test
    public void bookATaxiWithBothEndsFareOptionsAndSubmit() {
        PassengerActivity3 pa = openBookingScreen();
        assertEquals("1 Man Kwong Street, Central", ((TextView) pa.findViewById(R.id.pickUpLoc)).getText().toString());
        assertEquals("Call a taxi", ((TextView) pa.findViewById(R.id.callTaxi)).getText().toString());

        choosePlace(pa, R.id.dropLoc, "Airport");
        assertEquals("Airport", ((TextView) pa.findViewById(R.id.dropLoc)).getText().toString());
        String fare = ((TextView) pa.findViewById(R.id.fareRemark)).getText().toString();
        assertTrue(fare, fare.startsWith("25.1km") && fare.contains("Normal price: $265.0"));

        pa.findViewById(R.id.tunnel_choice).performClick();
        AlertDialog tunnels = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) tunnels.findViewById(R.id.cross_harbour_tunnel)).setChecked(true);
        ((RadioButton) tunnels.findViewById(R.id.two_stop)).setChecked(true);
        tunnels.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        pa.findViewById(R.id.remindDriver).performClick();
        AlertDialog remarks = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) remarks.findViewById(R.id.safeDrive)).setChecked(true);
        ((CheckBox) remarks.findViewById(R.id.greenTaxi)).setChecked(true);
        remarks.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3", ((TextView) pa.findViewById(R.id.remark_count)).getText().toString());
        ((EditText) pa.findViewById(R.id.special_request)).setText("Two bags");
        ((CheckBox) pa.findViewById(R.id.callTaxiSpecial)).setChecked(true);
        ((CheckBox) pa.findViewById(R.id.cbEPayment)).setChecked(true);
        pa.findViewById(R.id.callTaxi).performClick();
        settle();

        Map<String, Object> ride = server.rides.get("1");
        assertEquals("1 Man Kwong Street, Central", ride.get("pickUpName"));
        assertEquals("Airport", ride.get("dropName"));
        assertEquals("Cross-Harbour Tunnel, 2 stops", ride.get("tunnel"));
        assertEquals("2 stops", ride.get("numberStops"));
        assertEquals("Y", ride.get("safeDrive"));
        assertEquals("Y", ride.get("ntCar"));
        assertEquals("N", ride.get("needReceipt"));
        assertEquals("Two bags", ride.get("specialRequest"));
        assertEquals("2", ride.get("optionID"));
        assertEquals("Octopus,PayMe,FPS", ride.get("ePayment"));
        assertEquals("1", ride.get("billingRuleID"));
        assertEquals("61234567", ride.get("otherMobile"));
        assertTrue(((TextView) pa.findViewById(R.id.status)).getText().toString().startsWith(pa.getString(R.string.status_0_waiting)));
    }
}
