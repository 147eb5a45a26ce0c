/*
 * Shows a passenger where the assigned taxi driver is on a map. The driver's coordinates, place
 * text and licence number arrive as intent extras. They are drawn once the map is ready and the
 * location client connects. While the activity is resumed, a handler queries the server every ten
 * seconds, replaces the stored coordinates and place text, and redraws the marker. It closes the
 * screen when the returned status is not "1". Each activity lifecycle callback is forwarded to the
 * MapView.
 */
package vroom.activity.passenger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import javax.ws.rs.client.Client;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vroom.activity.interface2.PassengerService;
import vroom.bobotaxi.passenger.R;
import vroom.config.App;
import vroom.data.DriverRequestLoc;
import vroom.data.ResponseObject;

public class DriverLocActivity extends AppCompatActivity  implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private  String taxiReqID;
    private  String driverID;
    private  String licenseNo;
    /**
     * Place text shown after the position label; it starts from the intent extra and is replaced
     * by each server reply.
     */
    private  String driverLoc;

    public Toolbar toolbar;

    protected Context con;
    TextView position_label;
    TextView taxi_license_label;

    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    public static Client my_client2;
    static PassengerActivity3 da;
    public static Gson gson = new Gson();

    private GoogleMap mMap;
    private MapView mMapView;
    /**
     * Coordinates are kept as strings, first from the intent and then from each poll, and are
     * parsed only in showDriverLoc. If an extra is absent, getStringExtra replaces the empty
     * default with null, and showDriverLoc's isEmpty call then throws inside its catch.
     */
    protected String sDriverLat="";
    protected String sDriverLng="";
    /**
     * Ride status from the last poll; only "1", in any letter case, keeps this screen open.
     */
    protected String status="";
    public static Location location;
    protected BitmapDescriptor assignedMarkerIcon;
    protected BitmapDescriptor smallMarkerIcon;
    boolean bFirst = false;
    GoogleApiClient  mGoogleApiClient;
    LocationRequest mLocationRequest;
    public Handler handler;
    /**
     * Delay in milliseconds between polls; 10000 gives one server query every 10 seconds, and the
     * first comes 10 seconds after resume.
     */
    private long EnabledAfter=10000;
    private Marker marker;
    protected PassengerService pService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        con=DriverLocActivity.this;
        setContentView(R.layout.driver_loc);
        Intent intent = getIntent();
        // Extra keys must match the ones the launching activity puts into the intent.
        taxiReqID = intent.getStringExtra("taxiReqID");
        driverID = intent.getStringExtra("driverID");
        licenseNo = intent.getStringExtra("licenseNo");
        driverLoc=intent.getStringExtra("driverLoc");

        sDriverLat=intent.getStringExtra("driverLat");
        sDriverLng=intent.getStringExtra("driverLng");

        Log.i("BBT","sDriverLat = "+sDriverLat);
        Log.i("BBT","sDriverLng = "+sDriverLng);

        String title = getString(R.string.driver_location);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        position_label=(TextView) findViewById(R.id.driver_location);

        // The label reads as the localized position string, " : ", then the place text, for
        // example "Position : Main Street".
        position_label.setText(getString(R.string.position)+" : "+ driverLoc);
        taxi_license_label=(TextView) findViewById(R.id.taxi_license_label);

        taxi_license_label.setText(getString(R.string.taxi_license_no_short)+" : "+licenseNo);
        taxi_license_label.setTypeface(null, Typeface.BOLD);

        Bundle mapViewBundle = null;
        // Map state is nested in its own bundle under MAPVIEW_BUNDLE_KEY, written by
        // onSaveInstanceState; on a fresh start it stays null.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        mMapView = findViewById(R.id.mapView);
        // MapView needs the activity's lifecycle calls forwarded to it: onCreate here, then
        // onStart, onResume, onPause, onStop, onDestroy and onLowMemory below.
        mMapView.onCreate(mapViewBundle);

        // onMapReady is called later; until then mMap is null and showDriverLoc draws nothing.
        mMapView.getMapAsync(this);
        // Created on the main thread, so Enabler runs there and may touch views; it must exist
        // before onResume calls start_timers.
        handler = new Handler();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses the map bundle if one is already under the key, otherwise adds a new one, so the
        // MapView always has a bundle to write into.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        mMapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // Without fine location permission no client is built, so no initial marker is drawn; the
        // driver appears only after a poll returns status "1".
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            buildGoogleApiClient();
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
        }

    }

    /**
     * Get Location from Google Service
     * */

    protected synchronized void buildGoogleApiClient() {
        // This activity receives both connection callbacks; connect() is asynchronous and ends in
        // onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // The client is only built from onMapReady, so mMap is already set here and the intent
        // coordinates can be drawn.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            showDriverLoc();
        }
    }

    /**
     * Failure is ignored; the map stays empty until a poll succeeds.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The toolbar's up arrow acts as the back button.
     */
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    public  void getRideUpdate ()
    {
        Call<ResponseObject> getRideStatus;
        // Requires the application class to be App, otherwise this cast throws.
        pService = ((App) getApplication()).getApiService();
        getRideStatus = pService.getDriverLoc(taxiReqID, driverID);

        // Retrofit on Android runs these callbacks on the main thread, which is what lets
        // onResponse set the label text.
        getRideStatus.enqueue(new Callback<ResponseObject>() {
            @Override
            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                DriverRequestLoc taxiResponseStatus;
                // The body is null for non-2xx replies, and then nothing is changed.
                ResponseObject responseObject = response.body();

                if (responseObject != null) {

                    // The response's data field is parsed again with Gson into the driver's
                    // location and status.
                    taxiResponseStatus = gson.fromJson(responseObject.getData(), DriverRequestLoc.class);

                    if (taxiResponseStatus != null) {
                        sDriverLat = taxiResponseStatus.getDriverLat();
                        sDriverLng = taxiResponseStatus.getDriverLng();
                        status=taxiResponseStatus.getStatus();
                        driverLoc=taxiResponseStatus.getDriverLoc();

                        position_label.setText(getString(R.string.position)+" : "+driverLoc);
                        // Any status other than "1" ends the screen, which also stops polling
                        // through onPause.
                        if(status.equalsIgnoreCase("1")) {
                            showDriverLoc();
                        }
                        else
                        {
                            finish();
                        }
                    }
                }
            }

            // Network errors are ignored; the next scheduled poll retries.
            @Override
            public void onFailure(Call<ResponseObject> call, Throwable t) {


            }
        });
    }

    protected void start_timers()
    {

        if (handler != null)
        {

            // Only one delayed post is made here; Enabler re-posts itself after each run.
            handler.postDelayed(Enabler, EnabledAfter);


        }
    }

    public void stop_timers()
    {

        if (handler != null)
        {
            // Removal works only because the same Runnable instance was posted, so no poll runs
            // while paused.
            handler.removeCallbacks(Enabler);
        }
    }

    /**
     * Each run sends one asynchronous query and schedules the next run EnabledAfter ms later,
     * whether or not the reply has come back.
     */
    private Runnable Enabler = new Runnable() {

        public void run()
        {

            getRideUpdate();

            if (handler != null)
            {
                handler.postDelayed(this, EnabledAfter);
            }

        }
    };

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with stop_timers in onPause.
        start_timers();
        mMapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        stop_timers();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location client is disconnected before the map is destroyed; it is null if
        // permission was never granted.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    public void showDriverLoc() {
        if (mMap != null) {

            // Clearing first leaves at most one driver marker on the map.
            mMap.clear();

            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.logo_s);
            // The logo is decoded and scaled to 100 by 100 pixels on every call.
            Bitmap smallMarker = Bitmap.createScaledBitmap(image, 100, 100, false);
            smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

            Double latitude = null;
            Double longitude = null;

            try {
                if ((!sDriverLat.isEmpty()) && (!sDriverLng.isEmpty())) {

                    latitude = Double.parseDouble(sDriverLat);
                    longitude = Double.parseDouble(sDriverLng);

                    // A zero coordinate counts as no fix. For example, "0" and "103.8" draw
                    // nothing, and the map stays cleared.
                    if (latitude != 0 && longitude != 0) {
                        LatLng ll = new LatLng(latitude, longitude);

                        MarkerOptions mo = new MarkerOptions();
                        mo.position(new LatLng(latitude, longitude));
                        mo.icon(smallMarkerIcon);
                        mMap.addMarker(mo);
                        // Zoom 15 recentres the camera on every update, so each poll moves the
                        // view back to the driver.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));

                        bFirst = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
