/*
 * Shows a static about-us screen: it applies the night-mode setting through preInit, inflates the
 * layout, and installs a toolbar whose up button runs the normal back behaviour.
 */
package vroom.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import vroom.bobotaxi.passenger.R;

public class AboutUs extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // con must be set before preInit, which reads the configuration through it.
        con = this;
        preInit();

        setContentView(R.layout.about_us_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.nav_about_us));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
