/*
 * Checks the advert carousel that the booking screen shows, once a passenger is signed in, as a
 * dialog fragment tagged "theme". The tests cover its two linked pagers, the advert modification
 * time it saves in BOBOTAXI_P, its close countdown, and the detail screen a tapped advert opens.
 * Each test starts from openBookingScreen, which signs in against the stub server and settles, so
 * the adverts are already loaded when the dialog is read.
 */
package vroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import vroom.HostTest;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;

public class AdvertTest extends HostTest {

    @Test
    public void theCarouselShowsBothAdvertsInStepAndClosesAfterItsCountdown() {
        PassengerActivity3 pa = openBookingScreen();
        DialogFragment adverts = (DialogFragment) pa.getSupportFragmentManager().findFragmentByTag("theme");
        View dialog = adverts.getView();
        ViewPager full = dialog.findViewById(R.id.photoViewPager);
        ViewPager preview = dialog.findViewById(R.id.photoPreviewPager);
        assertEquals(2, full.getAdapter().getCount());
        assertEquals("2026-12-10 09:00:00", pa.getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE).getString("lastAdvModDate", null));

        // The two pagers follow each other both ways: moving the full-size one moves the preview,
        // and moving the preview moves the full-size one back.
        full.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, preview.getCurrentItem());
        preview.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, full.getCurrentItem());
        ImageView image = full.getChildAt(0).findViewById(R.id.photoView);
        // A non-null bitmap shows the advert picture was fetched and decoded, not just laid out.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        View close = dialog.findViewById(R.id.closeAdv);
        assertFalse(close.isEnabled());
        // This advances the paused looper's clock by five seconds, so the countdown's delayed
        // steps run and the close button becomes usable before it is clicked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        close.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(adverts.isAdded());
    }

    @Test
    public void aTapOnAnAdvertShowsItsDetail() {
        PassengerActivity3 pa = openBookingScreen();
        DialogFragment adverts = (DialogFragment) pa.getSupportFragmentManager().findFragmentByTag("theme");
        ViewPager full = adverts.getView().findViewById(R.id.photoViewPager);
        full.getChildAt(0).findViewById(R.id.photoView).performClick();
        Intent detail = shadowOf(pa).getNextStartedActivity();
        assertEquals("a1", detail.getStringExtra("advID"));

        // Robolectric only records started intents, so the detail screen is built here from the
        // recorded one; settle waits for it to fetch the advert.
        AdvDetail screen = Robolectric.buildActivity(AdvDetail.class, detail).setup().get();
        settle();
        assertEquals("FPS week", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Pay by FPS and save $5.", text(screen, R.id.description));
        assertEquals("Until month end", text(screen, R.id.remark));
        assertEquals("2026-12-01", text(screen, R.id.addDate));
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.photoViewPager)).getAdapter().getCount());

        // A touch outside closes the carousel before its countdown has run out.
        adverts.getDialog().cancel();
        // Idling lets the cancelled dialog's dismissal run, after which the fragment is no longer
        // added.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(adverts.isAdded());
    }
}
