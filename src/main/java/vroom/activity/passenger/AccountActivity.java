/*
 * Shows the account settings screen: a toolbar with an up button above a ViewPager. The pager's
 * adapter supplies a single AccountFragment page. onCreate builds the layout, toolbar and pager,
 * then opens the BOBOTAXI_P preferences into sh.
 */
package vroom.activity.passenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import javax.ws.rs.client.Client;

import vroom.activity.BaseActivity3;
import vroom.activity.fragment.AccountFragment;
import vroom.bobotaxi.passenger.R;

public class AccountActivity extends BaseActivity3 {
    public static Client my_client2;
    public SharedPreferences sh;
    static FragmentManager fragmentManager;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        con=this;
        setContentView(R.layout.driver_activity_layout);
        preInit();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.account_setting));
        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // This is a static field, so it outlives this activity and refers to the manager of
        // whichever instance was created last.
        fragmentManager = getSupportFragmentManager();
        GooglePlusFragmentPageAdapter pager =
                new GooglePlusFragmentPageAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pager);
        sh = getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE);
    }



    /**
     * Declared static so it holds no reference to the activity.
     */
    private static class GooglePlusFragmentPageAdapter extends FragmentPagerAdapter {

        public GooglePlusFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Only position 0 has a page. Any other position returns null, which the pager never asks
         * for while getCount returns 1.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return AccountFragment.newInstance();
                default:
                    return null;
            }
        }

        /**
         * This count must match the cases in getItem. Raising it without adding a case hands the
         * pager a null fragment for the new page.
         */
        @Override
        public int getCount() {
            return 1;
        }


    }



}
