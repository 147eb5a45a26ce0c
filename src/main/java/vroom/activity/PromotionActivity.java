/*
 * Shows the passenger adverts in a pager with a tab indicator. The adapter is built over the empty
 * advs list before the request starts. When the response arrives, its list is appended to that
 * same list and the adapter is notified to redraw the pages.
 */
package vroom.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vroom.activity.adapters.PhotoViewAdapter;
import vroom.bobotaxi.passenger.R;
import vroom.config.App;
import vroom.data.ResponseObject;
import vroom.data.adv.Adv;
import vroom.util.Utils;

/**
 * The current adverts (adv/get) in a pager; a tap on one opens its AdvDetail.
 */
public class PromotionActivity extends BaseActivity {
    /**
     * This list is passed to the adapter in onCreate; the response only appends to it and then
     * notifies the adapter.
     */
    private final List<Adv> advs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = this;
        preInit();

        setContentView(R.layout.promotion_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.nav_promotion));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final ViewPager photoViewPager = (ViewPager) findViewById(R.id.photoViewPager);
        final PhotoViewAdapter adapter = new PhotoViewAdapter(getSupportFragmentManager(), advs);
        // setupWithViewPager with autoRefresh true rebuilds the tabs when the adapter changes, so
        // the indicator dots follow the loaded adverts.
        photoViewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(photoViewPager, true);

        ((App) getApplication()).getApiService2().get("passenger").enqueue(new Callback<ResponseObject>() {
            @Override
            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                ResponseObject ro = response.body();
                if (ro == null) {
                    Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_SHORT).show();
                } else if (!ro.getDataList().equalsIgnoreCase("null")) {
                    advs.addAll(BaseActivity3.fromJsonList(ro.getDataList(), Adv.class));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResponseObject> call, Throwable t) {
                // A network present means the server failed; otherwise the no-internet dialog is
                // shown.
                if (Utils.isConnectingToInternet(con))
                    Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_SHORT).show();
                else
                    Utils.showNoInternetDialog(con);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
