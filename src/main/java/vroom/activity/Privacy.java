/*
 * Shows the privacy policy layout under a toolbar whose navigation button works as Back.
 */
package vroom.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import vroom.bobotaxi.passenger.R;

/**
 * The privacy policy, a page of text like AboutUs.
 */
public class Privacy extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = this;
        preInit();

        setContentView(R.layout.privacy_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.privacy_policy));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is treated as Back, returning to whichever screen opened this one. Returning true
        // marks the event as handled.
        onBackPressed();
        return true;
    }
}
