/*
 * Shows one advertisement whose ID arrives in the launching intent as advID. GetAd fetches it
 * asynchronously through the app's Retrofit service and stores the parsed Adv and its attachment
 * list in fields. It then calls showAdvDetail, which fills the text views and feeds a photo pager
 * whose tab dots are linked in onCreate. Network and server failures end in a toast or a
 * no-internet dialog and leave the screen unfilled.
 */
package vroom.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vroom.activity.adapters.PhotoViewAdapter;
import vroom.activity.interface2.AdvService;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.config.App;
import vroom.data.ResponseObject;
import vroom.data.adv.Adv;
import vroom.util.Utils;

public class AdvDetail extends BaseActivity {
    AdvService advService;
    TextView title,description,remark,addDate;
    ViewPager photoViewPager;
    Adv adv;
    String advID = "";
    SharedPreferences sh;
    Context con;
    /**
     * Raw comma-separated attachment list from the response; aryAdvList is its split form and is
     * set before showAdvDetail reads it.
     */
    String advList = "";
    String[] aryAdvList;
    Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con =this;
        sh = getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE);
        setContentView(R.layout.adv_detail);
        title = (TextView)findViewById(R.id.title);
        description = (TextView)findViewById(R.id.description);
        remark = (TextView)findViewById(R.id.remark);
        addDate = (TextView)findViewById(R.id.addDate);

        photoViewPager = (ViewPager)findViewById(R.id.photoViewPager);
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        // The true argument makes the tabs refresh when showAdvDetail later sets the adapter.
        tabLayout.setupWithViewPager(photoViewPager, true);
        Intent oIntent = getIntent();
        // May be null if the extra is missing; it is passed as it is to getDetail.
        advID = oIntent.getStringExtra("advID");
        // GetAd only starts the request; the toolbar below is set up before any result arrives,
        // and showAdvDetail sets its title later.
        GetAd();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // Setting this listener after setSupportActionBar makes a navigation tap run this handler
        // instead of the onSupportNavigateUp path.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                onBackPressed();
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    public void GetAd(){
        advService = ((App)getApplication()).getApiService2();
        Call<ResponseObject> response = advService.getDetail(this.advID);
        // enqueue runs the request off the UI thread; on Android Retrofit delivers both callbacks
        // on the main thread, so they may touch views directly.
        response.enqueue(new Callback<ResponseObject>() {
            @Override
            public void onResponse(@NonNull Call<ResponseObject> call, @NonNull Response<ResponseObject> response) {
                try {
                    // Stores into the ro field inherited from BaseActivity; a null body throws at
                    // the next line and is only printed by the catch.
                    ro      = response.body();
                    if(ro.getStatus().equalsIgnoreCase("fail"))
                    {
                        // A fail that carries an error code shows nothing; only a fail without one
                        // shows the generic error, or the no-internet dialog when offline.
                        if(ro.getErrorCode().isEmpty()){
                            if(Utils.isConnectingToInternet(con)){
                                Toast.makeText(con,getString(R.string.error), Toast.LENGTH_LONG).show();
                            }else{
                                Utils.showNoInternetDialog(con);
                            }
                        }
                    }else {
                        adv = gson.fromJson(ro.getData(), Adv.class);
                        advList = ro.getData2();
                        // data2 is a comma-separated attachment list, e.g. "a,b" adds two pages.
                        // A missing list adds none.
                        aryAdvList = advList == null ? new String[0] : advList.split(",");
                        // A null Adv leaves the screen as laid out, with no pages.
                        if (adv != null) {
                            showAdvDetail();
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseObject> call, @NonNull Throwable t) {
                Log.d("BBT onFailure",t.toString());
                // Transport failures such as no connection or a timeout end here rather than in
                // onResponse.
                Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
            }
        });
    }
    public void showAdvDetail(){
        // Requires adv and aryAdvList set by GetAd, and is called only from its callback.
        mToolbar.setTitle(adv.getName());
        description.setText(adv.getDescription());
        remark.setText(adv.getRemark());
        if(adv.getAddDate() != null) {
            // Only values longer than 10 characters are cut to their first 10. Shorter ones are
            // shown whole.
            if (adv.getAddDate().length() > 10) {
                addDate.setText(adv.getAddDate().substring(0, 10));
            } else {
                addDate.setText(adv.getAddDate());
            }
        }
        // Page 0 is always the advertisement itself; attachments follow in list order, each
        // wrapped in an Adv that holds only the attachment.
        List<Adv> photoList = new ArrayList<Adv>();
        photoList.add(adv);
        for(int i = 0; i< aryAdvList.length; i++){
            // Skips blanks from doubled commas: "a,,b" splits into a, empty, b and yields 2
            // attachment pages, 3 in total.
            if (aryAdvList[i].isEmpty()) continue;
            Adv temp=new Adv();
            temp.setAttachment(aryAdvList[i]);
            photoList.add(temp);
        }
        // With no attachments the pager still shows the advertisement itself.
        ViewPager photoViewPager = (ViewPager) findViewById(R.id.photoViewPager);
        photoViewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(), photoList));
    }
    /**
     * Builds the same confirmation dialog as the contact screen, whose OK button starts
     * PassengerActivity3.
     */
    private void showCustomDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.complete_contact, viewGroup, false);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button contact_us_ok = alertDialog.findViewById(R.id.contact_us_ok);
        if(contact_us_ok != null){
            contact_us_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(con, PassengerActivity3.class);
                    startActivity(i);
                }
            });
        }else{
            Log.d("ContactUs","Fail to get the button");
        }
    }


}
