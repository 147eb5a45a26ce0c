package vroom;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: Retrofit posts its callbacks to the main looper only where it takes the JVM for
 * Android's, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    @BeforeClass
    public static void android() {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
