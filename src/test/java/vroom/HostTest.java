package vroom;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;
import vroom.activity.Login;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.util.UserInfo;

/**
 * The host's part: Retrofit posts its callbacks to the main looper only where it takes the JVM for
 * Android's, as on a device. Each test gets a fresh stand-in server; the app is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    private static int port;
    protected StubServer server;

    @BeforeClass
    public static void android() throws IOException {
        System.setProperty("java.vm.name", "Dalvik");
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            System.setProperty("bobotaxi.server", "http://127.0.0.1:" + port);
        }
    }

    @Before
    public void startServer() throws IOException {
        server = new StubServer(port);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A passenger registered on the stand-in and signed in through Login, which saves the login. */
    protected Intent signIn() {
        Map<String, String> f = new HashMap<>();
        f.put("name", "Chan");
        f.put("password", "pw1");
        f.put("email", "chan@example.com");
        f.put("mobile", "61234567");
        f.put("mobilePrefix", "852");
        server.answer("passenger/register", f);
        RuntimeEnvironment.getApplication().getSharedPreferences("BOBOTAXI_P", 0).edit().putString("loginemail", "61234567")
                .putString("loginpass", "pw1").putString("mobilePrefix", "852").commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        settle();
        return shadowOf(login).getNextStartedActivity();
    }

    /** The booking screen after sign-in, with location granted and the device at Central. */
    protected PassengerActivity3 openBookingScreen() {
        Intent home = signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.2871);
        here.setLongitude(114.1612);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        foreground(PassengerActivity3.class);
        PassengerActivity3 pa = Robolectric.buildActivity(PassengerActivity3.class, home).setup().get();
        settle();
        return pa;
    }

    /** The form the booking screen sends for a ride between two places, from the signed-in passenger. */
    protected static Map<String, String> rideForm(Address from, Address to) {
        Map<String, String> f = new HashMap<>();
        f.put("userID", UserInfo.getId());
        f.put("pickUpName", from.getFeatureName());
        f.put("pickUpLat", String.valueOf(from.getLatitude()));
        f.put("pickUpLng", String.valueOf(from.getLongitude()));
        f.put("dropName", to.getFeatureName());
        f.put("dropLat", String.valueOf(to.getLatitude()));
        f.put("dropLng", String.valueOf(to.getLongitude()));
        return f;
    }

    /** Hands the booking screen's speech request what the recognizer heard. */
    protected static void speak(PassengerActivity3 pa, String heard) {
        pa.findViewById(R.id.btnSpeakPickUp).performClick();
        Intent speech = shadowOf(pa).getNextStartedActivityForResult().intent;
        ArrayList<String> results = new ArrayList<>(Collections.singletonList(heard));
        shadowOf(pa).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Makes the screen of this class the top of the running task, as the device reports it. */
    protected static void foreground(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Runs what the main looper holds until the app's calls to the server have come back. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
