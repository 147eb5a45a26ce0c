package vroom;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;

import server.StubServer;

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
