/*
 * Robolectric checks of App's start-up: App registers itself as App.getInstance(), stores 0 under
 * user_language in the setting preferences and keeps Lingver on the system language, and a
 * language picked in AccountActivity's list is applied again when onCreate runs anew.
 */
package vroom.config;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.yariksoffice.lingver.Lingver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vroom.activity.passenger.AccountActivity;
import vroom.bobotaxi.passenger.R;
import vroom.util.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSeedsTheLanguageAndAppliesTheSystemOne() {
        // Robolectric has already created this App and run its onCreate before the test body
        // starts.
        App app = (App) RuntimeEnvironment.getApplication();

        assertEquals(app, App.getInstance());
        assertEquals(0, SPUtils.getInstance("setting").getInt("user_language"));
        assertEquals("en", Lingver.getInstance().getLanguage());
    }

    @Test
    public void theLanguageChosenInAccountIsKeptAtTheNextStart() {
        App app = (App) RuntimeEnvironment.getApplication();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) account.getSupportFragmentManager().getFragments().get(0);
        ((ListPreference) settings.findPreference("myListPreference")).callChangeListener("zh");

        // A second onCreate acts as the next launch, so the choice must come back from the stored
        // preferences.
        app.onCreate();
        assertEquals("zh", Lingver.getInstance().getLanguage());
        assertEquals("登入", app.getString(R.string.login));
    }
}
