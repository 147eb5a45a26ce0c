package vroom.config;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.yariksoffice.lingver.Lingver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vroom.util.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSeedsTheLanguageAndAppliesTheSystemOne() {
        App app = (App) RuntimeEnvironment.getApplication();

        assertEquals(app, App.getInstance());
        assertEquals(0, SPUtils.getInstance("setting").getInt("user_language"));
        assertEquals("en", Lingver.getInstance().getLanguage());
    }
}
