package vroom;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import server.StubServer;
import vroom.activity.Login;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.config.App;
import vroom.util.UserInfo;

/**
 * The host's part: Retrofit posts its callbacks to the main looper only where it takes the JVM for
 * Android's, as on a device. Each test gets a fresh stand-in server; the app is pointed at it.
 * AsyncTasks run one at a time, as on a device, on a worker that counts them, so that settle knows
 * when they are done and fails where one crashed. A test ends by letting the app's calls come back
 * and stopping the countdowns its screens started, so that nothing of it reaches the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    private static int port;
    private static final AtomicInteger tasks = new AtomicInteger();
    /** What an AsyncTask threw, which on a device would have ended the app. */
    private static volatile RuntimeException crash;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AsyncTask worker");
        t.setDaemon(true);
        return t;
    });
    protected StubServer server;
    private final List<Activity> screens = new ArrayList<>();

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
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            worker.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    crash = e;
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { screens.add(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    /** Lets the app's calls come back, stops every countdown timer its screens hold, then the server. */
    @After
    public void stopServer() throws IllegalAccessException {
        try {
            settle();
            for (Activity screen : screens) {
                for (Class<?> c = screen.getClass(); c.getName().startsWith("vroom."); c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (f.getType() == Timer.class) {
                            f.setAccessible(true);
                            Timer timer = (Timer) f.get(screen);
                            if (timer != null) timer.cancel();
                        }
                    }
                }
            }
        } finally {
            server.stop();
        }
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
        RuntimeEnvironment.getApplication().getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE).edit().putString("loginemail", "61234567")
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

    /**
     * Runs what the main looper holds until every call the app started (its server calls, its
     * AsyncTasks and its own threads) has come back and been handled.
     */
    protected static void settle() {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            ShadowLooper.idleMainLooper();
            if (crash != null) {
                RuntimeException e = crash;
                crash = null;
                throw new AssertionError("an AsyncTask crashed the app", e);
            }
            if (busy() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("the app's calls did not come back within 60 s");
            }
            sleep(5);
        }
    }

    /**
     * Settles until the condition holds: for what the app does on a timer, or on a client that
     * settle does not count.
     */
    protected static void settleUntil(BooleanSupplier done) {
        settle();
        while (!done.getAsBoolean()) {
            sleep(50);
            settle();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static int busy() {
        App app = (App) RuntimeEnvironment.getApplication();
        int n = tasks.get() + calls(app.getApiService()) + calls(app.getApiService2());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("vroom.")) n++;
        }
        return n;
    }

    /** The calls a Retrofit service has running or queued, read from its OkHttp dispatcher. */
    private static int calls(Object service) {
        try {
            Object handler = Proxy.getInvocationHandler(service);
            Field retrofit = handler.getClass().getDeclaredField("this$0");
            retrofit.setAccessible(true);
            Dispatcher d = ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
            return d.runningCallsCount() + d.queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
