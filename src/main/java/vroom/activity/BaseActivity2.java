/*
 * Sets up a shared activity shell: a toolbar, a one-page view pager, a left navigation drawer and
 * a right status drawer, along with a static JAX-RS client and JSON list parsing. preInit reads
 * the static con, so con has to be assigned before it is called. init needs a content view that
 * already holds toolbar, view_pager, drawer_layout, nav_view and nav_status; it wires the pager,
 * opens the "BOBOTAXI_P" preferences and then binds the drawers. getCredential rebuilds the static
 * client that web calls go through. Navigation items start other activities, and logout clears the
 * stored "loginpass" before returning to Login.
 */
package vroom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

import org.apache.http.NameValuePair;
import org.glassfish.hk2.api.Descriptor;
import org.glassfish.hk2.api.Filter;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

import vroom.activity.fragment.AccountFragment;
import vroom.activity.passenger.AccountActivity;
import vroom.activity.passenger.DashboardActivity;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.util.GsonMessageBodyHandler;
import vroom.util.UserInfo;

public class BaseActivity2 extends AppCompatActivity {

    public DrawerLayout drawer;
    public Toolbar toolbar;
    public NavigationView navigationView;
    public NavigationView statusView;

    /**
     * Static, so every instance shares one client; it stays null until getCredential runs, and
     * each call replaces it for all users of the field.
     */
    static public Client client;
    private ViewPager viewPager;
    public ClientConfig clientConfig = new ClientConfig();
    /**
     * Static context that preInit dereferences; a null value makes preInit throw.
     */
    public static Context con;
    public RadioGroup serviceFee;

    public static final String LANGUAGE_SETTING = "lang_setting";
    /**
     * One static Gson shared by all instances; fromJsonList creates its own Gson per element
     * instead.
     */
    public static Gson gson = new Gson();

    /**
     * Assigned only in init, which is why the logout handler checks it for null.
     */
    public SharedPreferences sh;

    public List<NameValuePair> params = new ArrayList<NameValuePair>();
    public Handler handler;
    public Runnable run;

    public void preInit() {

        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits. For example, a system
        // dark theme gives UI_MODE_NIGHT_YES and selects MODE_NIGHT_YES. An undefined mode falls
        // back to light. The default night mode applies process-wide, not just to this activity.
        switch (con.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }

    public void init() {
        // findViewById returns null if the layout has no such view, so init must run after
        // setContentView; a missing view_pager makes setAdapter throw.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        GooglePlusFragmentPageAdapter adapter = new GooglePlusFragmentPageAdapter(
                getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        sh = getSharedPreferences("BOBOTAXI_P", MODE_PRIVATE);
        // Runs last because the drawer toggle is built around the toolbar that was just installed
        // as the action bar.
        bindNavigationDrawer();

    }

    public void getCredential() {
        ClientConfig config = new ClientConfig();
        // Registers HTTP Basic authentication so that each request made through the client carries
        // these credentials.
        final HttpAuthenticationFeature feature = HttpAuthenticationFeature.basic("API_USERNAME", "API_PASSWORD");
        config.register(feature);
        config.register(GsonMessageBodyHandler.class);
        // The feature is registered by class, so Jersey instantiates it when the client is
        // configured.
        config.register(BaseActivity3.AndroidFriendlyFeature.class);
        client = ClientBuilder.newClient(config);
    }


    private void bindNavigationDrawer() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon, and syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list leaves menu icons in their own colours instead of tinting them; the
        // status drawer gets the same treatment.
        navigationView.setItemIconTintList(null);

        statusView = (NavigationView) findViewById(R.id.nav_status);
        statusView.setItemIconTintList(null);

        View headerView = navigationView.getHeaderView(0);
        TextView navUsername = (TextView) headerView
                .findViewById(R.id.nav_name);

        // The profile picture is replaced only when a cached bitmap exists; otherwise the layout's
        // own image stays. Glide reloads the same bitmap cropped to a circle, showing the
        // placeholder until it finishes.
        if (UserInfo.getBitmap() != null) {
            ImageView accountPicture = (ImageView) headerView
                    .findViewById(R.id.img_profile);
            accountPicture.setImageBitmap(UserInfo.getBitmap());
            RequestOptions requestOptions =
                    new RequestOptions()
                            .centerCrop()
                            .circleCrop()
                            .placeholder(R.drawable.profile_pic_place_holder);
            Glide.with(this).load(UserInfo.getBitmap()).apply(requestOptions).into(accountPicture);
        }

        navUsername.setText(UserInfo.getPhonenumber());
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each branch starts a new activity without finishing this one, so back returns
                // here. The drawer is closed afterwards whatever the item is.
                if (menuItem.getItemId() == R.id.nav_home) {
                    startActivity(new Intent(BaseActivity2.this, PassengerActivity3.class));
                } else if (menuItem.getItemId() == R.id.nav_dashboard) {
                    startActivity(new Intent(BaseActivity2.this, DashboardActivity.class));
                } else if (menuItem.getItemId() == R.id.nav_account) {
                    startActivity(new Intent(BaseActivity2.this, AccountActivity.class));
                } else if (menuItem.getItemId() == R.id.nav_about_us) {
                    startActivity(new Intent(BaseActivity2.this, AboutUs.class));
                } else if (menuItem.getItemId() == R.id.schedule_order) {
                    startActivity(new Intent(BaseActivity2.this, ScheduleOrder.class));
                } else if (menuItem.getItemId() == R.id.nav_receipt) {
                    startActivity(new Intent(BaseActivity2.this, Receipt.class));
                } else if (menuItem.getItemId() == R.id.nav_logout) {

                    // Writing null for a key removes it, and commit writes synchronously, so the
                    // saved login is gone before Login starts.
                    if (sh != null) {
                        SharedPreferences.Editor editor = sh.edit(); //editor for sharedPreference storing
                        if (editor != null) {
                            editor.putString("loginpass", null);
                            editor.commit();

                        }
                    }
                    Intent intent = new Intent(BaseActivity2.this, Login.class);
                    // If Login is already in the back stack, CLEAR_TOP finishes the activities
                    // above it rather than stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                // Returning true marks the item as handled and shows it as selected.
                return true;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's Up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Parses json as a JSON array and converts each element to objectClass. Any exception is
     * caught and printed, and the elements converted so far are returned, so the result is never
     * null. For example, "[{},{}]" gives two objects, while "{}" fails in getAsJsonArray and gives
     * an empty list.
     */
    static public <T> List<T> fromJsonList(String json, Class<T> objectClass) {

        List<T> list = new ArrayList<>();
        try {
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement jsonElements : array) {
                T obj = new Gson().fromJson(jsonElements, objectClass);
                list.add(obj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.driver_menu, menu);
        MenuItem statusItem = menu.findItem(R.id.statusMenu);
        statusItem
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The status menu item toggles the right-hand drawer that holds
                        // statusView, which only init binds.
                        if (statusView == null) return true;
                        // isShown is true while the right-hand drawer is visible, so each click
                        // flips its state. Gravity.RIGHT is the absolute right side regardless of
                        // layout direction.
                        if (statusView.isShown()) {
                            drawer.closeDrawer(Gravity.RIGHT);

                        } else {
                            drawer.openDrawer(Gravity.RIGHT);
                        }
                        return true;
                    }
                });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Supplies the pager's single page; getItem returns null for any position but 0, and getCount
     * of 1 means only position 0 is requested.
     */
    private static class GooglePlusFragmentPageAdapter extends FragmentPagerAdapter {

        public GooglePlusFragmentPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return AccountFragment.newInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 1;
        }

    } // end inner class

    /**
     * Adds a binder whose unbind filter drops Jersey's internal message providers for DataSource
     * and RenderedImage. These handle javax.activation and java.awt types that the Android runtime
     * lacks.
     */
    public static class AndroidFriendlyFeature implements Feature {

        @Override
        public boolean configure(FeatureContext context) {
            context.register(new AbstractBinder() {
                @Override
                protected void configure() {

                    // Filter out the DataSource and RenderedImage classes from org.glassfish.jersey.message.internal.
                    addUnbindFilter(new Filter() {
                        @Override
                        public boolean matches(Descriptor descriptor) {
                            // Matching uses startsWith, so any implementation class whose name
                            // begins with either prefix is unbound.
                            String implementation = descriptor.getImplementation();
                            return (
                                    implementation.startsWith("org.glassfish.jersey.message.internal.DataSource") ||
                                            implementation.startsWith("org.glassfish.jersey.message.internal.RenderedImage"));
                        }
                    });
                }
            });
            // Returning true tells Jersey the feature was enabled.
            return true;
        }
    }

}
