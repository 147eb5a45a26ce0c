/*
 * Checks that Login and the booking screen open, and that each navigation-drawer item on the
 * booking screen starts the expected screen. Each started screen is then built from its Intent,
 * settled and torn down.
 */
package vroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import vroom.HostTest;
import vroom.activity.passenger.AccountActivity;
import vroom.activity.passenger.DashboardActivity;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.util.UserInfo;

public class SmokeTest extends HostTest {
    @Test
    @SuppressWarnings("unchecked")
    public void launcherAndBookingScreenOpenAndTheDrawerReachesEachScreen() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNotNull(login.findViewById(R.id.loginBtn));

        // UserInfo is filled in directly, so the booking screen opens as a signed-in passenger
        // without going through Login.
        UserInfo.setId("1");
        UserInfo.setPhonenumber("91234567");
        UserInfo.setMobilePrefix("852");
        PassengerActivity3 pa = Robolectric.buildActivity(PassengerActivity3.class).setup().get();
        settle();
        assertNotNull(pa.findViewById(R.id.pickUpLoc_status));
        Menu menu = pa.navigationView.getMenu();
        // Listed in menu order: drawer item i must start targets[i], so reordering the menu means
        // reordering this array.
        Class<?>[] targets = {PassengerActivity3.class, ScheduleOrder.class, DashboardActivity.class, Receipt.class,
                PromotionActivity.class, AccountActivity.class, ContactUs.class, AboutUs.class};
        for (int i = 0; i < targets.length; i++) {
            // Clearing first makes the next read return only the Intent this item starts.
            shadowOf(pa).clearNextStartedActivities();
            pa.navigationView.getMenu().performIdentifierAction(menu.getItem(i).getItemId(), 0);
            Intent next = shadowOf(pa).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            ActivityController<?> c = Robolectric.buildActivity((Class<android.app.Activity>) targets[i], next).setup();
            settle();
            // Each screen is paused, stopped and destroyed before the next item is tried.
            c.pause().stop().destroy();
        }
    }
}
