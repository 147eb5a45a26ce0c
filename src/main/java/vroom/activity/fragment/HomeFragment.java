/*
 * Runs the passenger's booking screen. Pickup and drop points come from Places autocomplete,
 * speech input or the device position, a fare is quoted once both have coordinates, and a request
 * with its options is submitted and followed until it ends. Each server call is an AsyncTask that
 * posts form data with the client from BaseFragment, parses a ResponseObject with Gson and updates
 * views in onPostExecute on the main thread. Request state sits in static fields such as dr,
 * taxiReqID, target_Date, bShowDialog and bGetTaxiRequestList, which the tasks, timers and dialogs
 * all read and write. waitingState starts the five-second Enabler poll and the one-second
 * MyTimerTask countdown, and pendingState stops both and forgets the assigned driver.
 * updateRightPanel binds the drawer's status views, and it must run before any task that writes
 * tStatus.
 */
package vroom.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.json.JSONArray;

import vroom.activity.base.BaseFragment;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.config.App;
import vroom.data.Driver;
import vroom.data.DriverRequest;
import vroom.data.ResponseObject;
import vroom.data.rule.BillingRule;
import vroom.helper.ProperListView;
import vroom.util.GlobalVariable;
import vroom.util.JSONParser;
import vroom.util.UserInfo;
import vroom.util.Utils;

/**
 * Receives the map through OnMapReadyCallback. onMapReady hands over the GoogleMap once
 * getMapAsync completes, and until then googleMap stays null, so marker updates go through
 * initilizeMap instead of drawing.
 */
public class HomeFragment extends BaseFragment implements OnMapReadyCallback{


    private static final String TAG = "PassengerActivity3";
    /**
     * Request code for the location permission request; onRequestPermissionsResult reacts only to
     * this code.
     */
    private static final int ALL_PERMISSIONS_RESULT = 1011;
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_INTERVAL = 5000;

    /**
     * Static, so every instance shares it. onMapReady's touch listener uses it so that drags on
     * the map are not taken by the scroll view around it.
     */
    static ScrollView mScrollView;
    /**
     * True while a request is active. The Enabler runnable reposts itself only while this is set;
     * waitingState sets it and pendingState clears it.
     */
    static boolean bGetTaxiRequestList = false;
    /**
     * Set by onSearchCalled before autocomplete opens. The GetLastRide started by onResume on the
     * way back then skips updateRightPanel once, so the drawer does not pop open over the form,
     * and it clears the flag.
     */
    static boolean serachLocation = false;
    /**
     * Prevents stacked dialogs. It is set when the rating or discount dialog is shown and cleared
     * when it is dismissed, and the polling code opens the rating dialog only while it is false.
     */
    static boolean bShowDialog = false;

    Context con;
    ArrayAdapter<String> dataAdapter2;
    /**
     * Moment at which the waiting countdown reaches zero, set 90 seconds after a request is
     * submitted or resubmitted. MyTimerTask restores it from preferences when it is null.
     */
    static Date target_Date ;
    static long milliLeft;
    /**
     * Current ride request, static and shared. SubmitTaxiRequest and GetLastRide assign it,
     * updateRightPanel renders it and pendingState clears it. LoadHistory, PassengerConfirm and
     * GetRidesUpdate declare their own dr fields, which hide this one inside those tasks.
     */
    static DriverRequest dr;
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * Billing rules loaded by GetRate. Each rule is shown on one call button, and any rule with a
     * rate below 1 lets updateFareRemark show the discounted price.
     */
    private ArrayList<BillingRule> billRules = new ArrayList<>();
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    /**
     * Countdown timer and its task. waitingState cancels any earlier pair before it schedules a
     * new one, so only one countdown runs at a time.
     */
    private MyTimerTask myTimerTask;
    private Timer myTimer;
    /**
     * Period of MyTimerTask in milliseconds, and also the extra delay before each countdown update
     * is posted to the main thread.
     */
    private long countDownTime = 1000;
    /**
     * Rate from the latest GetRidesUpdate. The rating dialog shows it unless it is null, empty or
     * "0.00".
     */
    String rate;

    Button callTaxi ;

    RadioGroup serviceFee;
    CheckBox greenTaxi,safeDrive,needReceipt,hasWheelChair,hasPet,hasManyLuggage,engSpeak;
    Spinner taxi_type,tunnel_selection,number_of_stops,ePayment;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    TextView pickUpView,dropView;
    TextView tunnel_selected;

    EditText tSpecialRequest;

    EditText tDriverMobile,tStatus,tTaxiLicenseNo,tDriverLoc,comment,tDistance,tDuration;

    Handler handler;
    private final int REQ_CODE =100;
    /**
     * locType records which field the pending autocomplete result fills. An empty pickUpName or
     * dropName makes callTaxiPressed refuse to submit.
     */
    String locType,pickUpName = "",dropName = "";
    String pickUpAddr,dropAddr;

    /**
     * Speech request codes differ from AUTOCOMPLETE_REQUEST_CODE, so onActivityResult can route
     * each result. The pickup code has the same value as REQ_CODE.
     */
    static final int REQ_CODE_SPEECH_INPUT_PICK = 100;
    static final int REQ_CODE_SPEECH_INPUT_DROP = 200;

    /**
     * Sent by UpdateTrip as cancelOrder. callTaxiPressed resets it for each new request, and the
     * YES button of the cancel dialog sets it before UpdateTrip starts.
     */
    private boolean bCancelOrder = false;

    Button cancel_order;

    ProperListView rideList;
    ListAdapter adapter;

    RatingBar rb;
    private AlertDialog alertDialog;
    AlertDialog resubmitDialog;
    AlertDialog cancelDialog;
    AlertDialog historyDialog;
    AlertDialog tunnelChoiceDialog;

    /**
     * Id of the active request, sent by UpdateTrip, PassengerConfirm, ReActivateTaxiRequest and
     * GetRidesUpdate. A successful PassengerConfirm empties it; pendingState leaves it unchanged.
     */
    static String taxiReqID = "";
    private static final int AUTOCOMPLETE_REQUEST_CODE = 22;
    ArrayList<Location> locationResults = new ArrayList<>();
    ArrayList<Location> filteredLocationResults = new ArrayList<>();

    /**
     * Last position passed to updateMarker. GetFare and SubmitTaxiRequest send it as userLat and
     * userLng.
     */
    Double userLat = 0.0 , userLng = 0.0;
    /**
     * Coordinates are kept as decimal strings. A fare lookup starts only when all four are
     * non-null and none equals "0.0".
     */
    String pickUpID, dropID , pickUpLat , pickUpLng, dropLat , dropLng;
    /**
     * Holds the two call buttons in the order onCreateView adds them. updateInterface fills them
     * by index from billRules.
     */
    ArrayList<Button> buttonList = new ArrayList<Button>();
    /**
     * Tag of the call button pressed last, meaning the billing-rule id that updateInterface set.
     * It is sent as selectedBR, and the discount-removal button overwrites it with "1".
     */
    String selectedBR = "";
    /**
     * Latest position from updatePickUp. onMapReady centres the first marker here, so it is 0,0
     * until a reading arrives.
     */
    double pLatitude = 0.0;
    double pLongitude = 0.0;
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }
    private GoogleMap googleMap;
    /**
     * Marker for the assigned driver, drawn with assignedMarkerIcon. It is given no title, so
     * removeMarkers never takes it away; pendingState removes it and sets it back to null.
     */
    Marker driverMarker;
    /**
     * Markers added for drivers. removeMarkers walks this list to clear nearby-driver markers
     * before each redraw.
     */
    ArrayList<Marker> mapMarker = new ArrayList<>();
    /**
     * Maps each nearby-driver marker to its Driver. GetLocations replaces it with an empty map at
     * the start of every run.
     */
    HashMap<Marker, Driver> markers;
    private BitmapDescriptor smallMarkerIcon;
    private BitmapDescriptor assignedMarkerIcon;
    private Location location;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    /**
     * Marker at the passenger's own position. onMapReady or updateMarker creates it, and later
     * readings only move it.
     */
    private Marker marker;
    LatLng pickUpLatLng,dropLatLng;

    View v;
    PassengerActivity3 parentActivity;
    private SharedPreferences sh;
    ProgressDialog pDialog;
    SearchView search;
    ListView searchResults;
    Typeface type;
    int error = 0;

    /**
     * Assigned driver's id and coordinates as text, empty while no driver is known. The
     * driver-location click parses the coordinates only when both are non-empty.
     */
    private String sDriverID = "";
    private String sDriverLat = "";
    private String sDriverLng = "";

    /**
     * Loads the app's private preferences, which hold the saved countdown deadline, then asks for
     * the map and loads the billing rules. The Handler is created on the main thread, so runnables
     * posted to it may update views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = getActivity().getApplicationContext();
        handler = new Handler();

        sh = getActivity().getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE);

        // Does nothing until the child map fragment can be found; updateMarker calls it again
        // while googleMap is still null.
        initilizeMap();
        new GetRate().execute();
    }

    /**
     * Refreshes the last ride and the billing rules whenever the screen comes back, including the
     * return from the autocomplete and speech activities. handler is replaced here, and later
     * start_timers and stop_timers use the new one.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        new GetLastRide().execute();
        new GetRate().execute();
        if(pickUpLat != null
                && pickUpLng != null
                && dropLat != null
                && dropLng != null
                && !pickUpLat.equalsIgnoreCase("0.0")
                && !pickUpLng.equalsIgnoreCase("0.0")
                && !dropLat.equalsIgnoreCase("0.0")
                && !dropLng.equalsIgnoreCase("0.0")){
        }

    }

    /**
     * Opens full-screen Places autocomplete limited to the country code HK and asks only for id,
     * name, address and coordinates. type tells onActivityResult which field the chosen place
     * fills.
     */
    public void onSearchCalled(String type) {
        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .setCountry("HK")
                .build(getActivity());
        // Both values are set before launch, so the result handler knows the target field and the
        // next GetLastRide knows the user is coming back from a search.
        locType = type;
        serachLocation = true;
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    /**
     * Handles three kinds of result: an autocomplete place, and a speech transcript for pickup or
     * for drop, which is geocoded to coordinates. Whatever the request code or result, it ends by
     * fetching a fare once both points have usable coordinates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try{
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    // Place fields are applied only when coordinates came back; a place without
                    // them leaves the earlier pickup or drop as it was.
                    if(place.getLatLng()!= null) {

                        // Any locType other than "pickUp", compared without case, fills the drop
                        // fields.
                        if (locType.equalsIgnoreCase("pickUp")) {
                            pickUpView.setText(place.getName());
                            pickUpName = place.getName();
                            pickUpID = place.getId();
                            pickUpAddr = place.getAddress();
                            pickUpLatLng = place.getLatLng();
                            if (pickUpLatLng != null) {
                                // Coordinates are stored as text, for example latitude 22.3
                                // becomes "22.3", which is the form the fare and submit requests
                                // send.
                                pickUpLat = String.valueOf(pickUpLatLng.latitude);
                                pickUpLng = String.valueOf(pickUpLatLng.longitude);
                            }
                        } else {
                            dropView.setText(place.getName());
                            dropName = place.getName();
                            dropID = place.getId();
                            dropAddr = place.getAddress();
                            dropLatLng = place.getLatLng();

                            if (dropLatLng != null) {
                                dropLat = String.valueOf(dropLatLng.latitude);
                                dropLng = String.valueOf(dropLatLng.longitude);
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // RESULT_ERROR carries a Status whose message is shown. A cancelled search matches
                // neither branch and goes straight to the fare check below.
                Status status = Autocomplete.getStatusFromIntent(data);
                Toast.makeText(getActivity(),"Error: " +status.getStatusMessage(),Toast.LENGTH_LONG).show();
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {

            if (requestCode == REQ_CODE_SPEECH_INPUT_PICK) {
                if (resultCode == Activity.RESULT_OK && null != data) {

                    // EXTRA_RESULTS lists candidate transcripts, best match first; only the first
                    // one becomes the place name.
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    pickUpView.setText(result.get(0));
                    pickUpName = result.get(0);

                    try {

                        // Geocodes the spoken name to at most one address. An empty list makes
                        // get(0) throw inside the try, and the catch only logs it, so the name
                        // changes while the old pickup coordinates stay.
                        List<Address> listGeoCoder = PassengerActivity3.coder.getFromLocationName(pickUpName, 1);
                        if (listGeoCoder != null) {
                            Address location = listGeoCoder.get(0);
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            pickUpLat = (latitude + "");
                            pickUpLng = (longitude + "");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else if (requestCode == REQ_CODE_SPEECH_INPUT_DROP) {
                if (resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    dropView.setText(result.get(0));
                    dropName = result.get(0);
                    try {
                        // Same geocoding for the drop; on failure dropName holds the spoken text
                        // while dropLat and dropLng keep their earlier values.
                        List<Address> listGeoCoder = PassengerActivity3.coder.getFromLocationName(dropName, 1);
                        if (listGeoCoder != null) {
                            Address location = listGeoCoder.get(0);
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            dropLat = (latitude + "");
                            dropLng = (longitude + "");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after every result, cancelled ones included. With pickup "22.3", "114.2" and
        // dropLat still null, no fare is fetched; a coordinate equal to "0.0" counts as unset,
        // which matches the 0,0 reading that updatePickUp ignores.
        if(pickUpLat != null
                && pickUpLng != null
                && dropLat != null
                && dropLng != null
                && !pickUpLat.equalsIgnoreCase("0.0")
                && !pickUpLng.equalsIgnoreCase("0.0")
                && !dropLat.equalsIgnoreCase("0.0")
                && !dropLng.equalsIgnoreCase("0.0")){

            new GetFare().execute();
        }
    }

    /**
     * Returns the permissions from wantedPermissions that are not yet granted, in their given
     * order; an empty result means all are held.
     */
    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Checks against the application context stored in onCreate, so it works only after onCreate
     * has run.
     */
    private boolean hasPermission(String permission) {
        return (ActivityCompat.checkSelfPermission(con, permission) == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * Inflates the booking form, wires every control and builds the spinners, each with a hint in
     * position 0. parentActivity is taken here and used later by updateRightPanel and the state
     * methods, and the pickup is seeded from the shared GPS reading when one exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_home, container, false);
        tSpecialRequest   = (EditText)v.findViewById(R.id.special_request);
        parentActivity = (PassengerActivity3) getActivity();
        callTaxi = (Button)v.findViewById(R.id.callTaxi);
        callTaxiMemberPrice = (Button)v.findViewById(R.id.callTaxiMember);
        mScrollView = (ScrollView) v.findViewById(R.id.scrollMap);

        tunnel_selected = (TextView)v.findViewById(R.id.tunnel_selected);

        tunnel_choice = (ImageView) v.findViewById(R.id.tunnel_choice);
        tunnel_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTunnelChoiceDialog();
            }
        });
        // Order matters: updateInterface gives billing rule 0 to the first button and rule 1 to
        // the second.
        buttonList.add(callTaxi);
        buttonList.add(callTaxiMemberPrice);

        // A press disables both buttons before the request goes out, so a second tap cannot send a
        // duplicate. callTaxiPressed re-enables them when validation fails, and pendingState does
        // so after a failed submit.
        for(Button b : buttonList){
            if(b!=null) {
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for(Button b : buttonList){
                            b.setEnabled(false);
                        }
                        // The tag is the billing-rule id set by updateInterface; it is kept in
                        // selectedBR for SubmitTaxiRequest and for later resubmits.
                        callTaxiPressed((String) b.getTag());
                        selectedBR = (String)b.getTag();
                    }
                });
            }
        }

        View advanceOption = v.findViewById(R.id.advanceOption);

        safeDrive = (CheckBox) v.findViewById(R.id.safeDrive);
        greenTaxi = (CheckBox) v.findViewById(R.id.greenTaxi);
        needReceipt = (CheckBox)v.findViewById(R.id.needReceipt);
        hasWheelChair = (CheckBox)v.findViewById(R.id.hasWheelChair);
        hasPet = (CheckBox)v.findViewById(R.id.hasPet);
        hasManyLuggage = (CheckBox)v.findViewById(R.id.hasManyLuggage);
        engSpeak = (CheckBox)v.findViewById(R.id.engSpeak);
        fareRemark = (TextView) v.findViewById(R.id.fareRemark);

        // Shows or hides the advanced options. Hidden options keep their values, and
        // SubmitTaxiRequest still sends them.
        Switch toggleAdvanceOption = (Switch)v.findViewById(R.id.toggleAdvanceOption);
        toggleAdvanceOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    advanceOption.setVisibility(View.VISIBLE);
                }else{
                    advanceOption.setVisibility(View.GONE);
                }
            }
        });
        // Scheduling switch. Turned on, it opens a picker limited to the next two days in
        // 10-minute steps; turned off, it clears both schedule views, so an empty scheduleDate is
        // sent.
        Switch toggleScheduleButton = (Switch)v.findViewById(R.id.toggleScheduleButton);

        scheduleDateTime = (TextView)v.findViewById(R.id.scheduleDateTime);
        scheduleDateTimeVal = (TextView)v.findViewById(R.id.scheduleDateTimeVal);

        ImageButton btnSpeakPickUp = (ImageButton)v.findViewById(R.id.btnSpeakPickUp);

        btnSpeakPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput("Pick");
            }
        });

        // Loads past rides from the server first; the history dialog opens only when that request
        // succeeds.
        tripHistory = (Button)v.findViewById(R.id.recall);
        tripHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadHistory().execute();
            }
        });

        if(toggleScheduleButton!=null) {
            toggleScheduleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked == true) {
                        Date dateNow = new Date();

                        // maxDate is now plus two calendar days; together with mustBeOnFuture and
                        // minDateRange it bounds the selectable window.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateNow);
                        calendar.add(Calendar.DATE, 2);
                        Date maxDate = calendar.getTime();

                        new SingleDateAndTimePickerDialog.Builder(parentActivity)
                                .curved()
                                .minutesStep(10)
                                .title(getString(R.string.schedule_up_to))
                                .mustBeOnFuture()
                                .minDateRange(dateNow)
                                .maxDateRange(maxDate)
                                .backgroundColor(Color.WHITE)
                                .mainColor(getResources().getColor(R.color.colorPrimary))
                                .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                                    @Override
                                    public void onDisplayed(SingleDateAndTimePicker picker) {
                                    }
                                })
                                .title(getString(R.string.schedule))
                                .listener(new SingleDateAndTimePickerDialog.Listener() {
                                    @Override
                                    public void onDateSelected(Date date) {

                                        // The visible text leaves out the date for today, for
                                        // example 14:30, and otherwise puts day and month before
                                        // the time. The second view keeps a full yyyy-MM-dd HH:mm
                                        // value, which SubmitTaxiRequest sends as scheduleDate.
                                        SimpleDateFormat sdf;
                                        if(DateUtils.isToday(date.getTime())){
                                            sdf = new SimpleDateFormat("HH:mm");
                                        }else{
                                            sdf = new SimpleDateFormat("dd/MM HH:mm");
                                        }
                                        scheduleDateTime.setText(sdf.format(date));

                                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                        scheduleDateTimeVal.setText(sdf2.format(date));

                                    }
                                }).display();
                    } else {
                        scheduleDateTime.setText("");
                        scheduleDateTimeVal.setText("");
                    }
                }
            });
        }

        // Payment spinner. Position 0 is the hint, so SubmitTaxiRequest adds ePayment only when
        // another item is chosen, and it sends the item's text.
        ePayment = (Spinner)v.findViewById(R.id.ePayment);
        List<String> listEpayment = new ArrayList<String>();
        listEpayment.add(getString(R.string.ePayment));
        listEpayment.add(getString(R.string.by_payme));
        listEpayment.add(getString(R.string.by_alipay));
        listEpayment.add(getString(R.string.by_wechat_pay));
        listEpayment.add(getString(R.string.by_wechat_pay));


        // The three spinner adapters built here behave the same way: position 0 cannot be picked
        // and is drawn grey in the drop-down, and getIndex falls back to it when a stored value
        // matches nothing.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, listEpayment){

            // Disable item at position 0 ie Hint
            // Hint position is usually 0

            @Override
            public boolean isEnabled(int position){
                if(position == 0)
                {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                }
                else
                {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        ePayment.setAdapter(dataAdapter);


        // Taxi type list in the same hint-first layout. The chosen text, not its position, is sent
        // as taxi_type, and preLoadDr matches that text back through getIndex.
        taxi_type = (Spinner)v.findViewById(R.id.taxi_type);
        List<String> listTaxiType = new ArrayList<String>();
        listTaxiType.add(getString(R.string.taxi_type));
        listTaxiType.add(getString(R.string.red_taxi));
        listTaxiType.add(getString(R.string.green_taxi));
        listTaxiType.add(getString(R.string.blue_taxi));


        dataAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, listTaxiType){

            // Disable item at position 0 ie Hint
            // Hint position is usually 0

            @Override
            public boolean isEnabled(int position){
                if(position == 0)
                {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                }
                else
                {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        taxi_type.setAdapter(dataAdapter);

        // Stop count list, sent as the chosen text under number_of_stops unless the hint is still
        // selected.
        number_of_stops = (Spinner)v.findViewById(R.id.number_of_stops);
        List<String> stopSelection = new ArrayList<String>();
        stopSelection.add(getString(R.string.stop_loc));
        stopSelection.add(getString(R.string.one_stop));
        stopSelection.add(getString(R.string.two_stop));
        stopSelection.add(getString(R.string.three_stop));
        stopSelection.add(getString(R.string.four_stop));

        dataAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, stopSelection){

            // Disable item at position 0 ie Hint
            // Hint position is usually 0

            @Override
            public boolean isEnabled(int position){
                if(position == 0)
                {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                }
                else
                {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        number_of_stops.setAdapter(dataAdapter);



        // Tapping either location field opens autocomplete; the string passed decides which field
        // the result fills.
        pickUpView = (TextView)v.findViewById(R.id.pickUpLoc);
        pickUpView.setOnClickListener(view -> {
            onSearchCalled("pickUp");
        });

        dropView = (TextView)v.findViewById(R.id.dropLoc);
        dropView.setOnClickListener(view -> {
            onSearchCalled("drop");
        });
        // The pickup is seeded from PassengerActivity3.gps when it exists; updatePickUp ignores a
        // 0,0 reading.
        if(PassengerActivity3.gps!=null){
            updatePickUp(PassengerActivity3.gps.getLatitude(),PassengerActivity3.gps.getLongitude());
        }

        return v;
    }
    /**
     * Enables or disables every call button together; both loops expect the list to hold no null
     * entries.
     */
    private void enableButton(){
        for(Button b : buttonList){
            b.setEnabled(true);
        }
    }
    private void disableButton(){
        for(Button b : buttonList){
            b.setEnabled(false);
        }
    }
    /**
     * Checks that both places have names, then prepares the status drawer and submits.
     * updateRightPanel runs before the task because it binds tStatus, which SubmitTaxiRequest
     * writes in onPreExecute.
     */
    private void callTaxiPressed(String tag) {
        if(pickUpName.isEmpty()){
            // A duration of 1 equals Toast.LENGTH_LONG. The buttons are enabled again because the
            // click handler disabled them.
            Toast.makeText(getActivity(),getString(R.string.enter)+" "+getString(R.string.startPoint),1).show();
            enableButton();
            return;
        }
        if(dropName.isEmpty()){
            Toast.makeText(getActivity(),getString(R.string.enter)+" "+getString(R.string.endPoint),1).show();
            enableButton();
            return;
        }
        // Clearing the flag keeps a later UpdateTrip, such as one sent by a service-fee change,
        // from also cancelling the new request.
        bCancelOrder = false;
        if(cancel_order!=null){
            cancel_order.setEnabled(true);
        }

        updateRightPanel();
        disableButton();
        new SubmitTaxiRequest().execute();
    }

    /**
     * Restores a request passed in the activity's "scheduleOrder" extra, filling the form and the
     * status drawer from it; without that extra nothing changes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dr = (DriverRequest) parentActivity.getIntent().getSerializableExtra("scheduleOrder");
        if(dr!=null) {
            taxiReqID = dr.getId();
            preLoadDr(dr);
            updateRightPanel();
        }
    }

    /**
     * Binds the status drawer's views from the first header of the activity's status view,
     * attaches their listeners and renders dr. Status "0" or "1" opens the drawer and starts
     * waiting, "2" may offer the rating dialog and returns to pending, "4" opens the drawer and
     * returns to pending, and "3" or "5" only change the text. Without dr it just opens the
     * drawer; every call rebinds the view fields.
     */
    public void updateRightPanel(){
        View headerView = parentActivity.statusView.getHeaderView(0);

        if(headerView!=null) {
            EditText pickUpView = (EditText) headerView.findViewById(R.id.pickUpLoc_status);
            pickUpView.setFocusable(false);
            if (pickUpView != null) {
                pickUpView.setText(pickUpName);
                pickUpView.setInputType(InputType.TYPE_NULL);
            }

            EditText dropView = (EditText) headerView.findViewById(R.id.dropLoc_status);
            dropView.setFocusable(false);
            if (dropView != null) {
                dropView.setText(dropName);
                dropView.setInputType(InputType.TYPE_NULL);
            }

            // Driver mobile: a tap opens the dialer with the number as a tel: URI but does not
            // place the call, and an empty field does nothing.
            tDriverMobile = (EditText) headerView.findViewById(R.id.driverMobile_status);
            tDriverMobile.setFocusable(false);
            tDriverMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!tDriverMobile.getText().toString().isEmpty()) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + tDriverMobile.getText().toString()));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(callIntent);
                    }
                }
            });

            // Driver location: a tap highlights the assigned driver and, when both coordinates
            // parse to non-zero values, animates the camera there at zoom 14.
            tDriverLoc = (EditText)headerView.findViewById(R.id.driver_location);
            tDriverLoc.setFocusable(false);
            tDriverLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightDriverLoc();
                    if( !sDriverLat.isEmpty() && !sDriverLng.isEmpty()){
                        Double lat = Double.parseDouble(sDriverLat);
                        Double lng = Double.parseDouble(sDriverLng);
                        if(lat != 0.0 && lng != 0.0 ){
                            LatLng location = new LatLng(lat, lng);
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    location, 14));
                        }
                    }
                }
            });

            tTaxiLicenseNo = (EditText) headerView.findViewById(R.id.taxi_license_no);
            tTaxiLicenseNo.setInputType(InputType.TYPE_NULL);
            tTaxiLicenseNo.setFocusable(false);

            tStatus = (EditText) headerView.findViewById(R.id.status);
            tStatus.setInputType(InputType.TYPE_NULL);
            tStatus.setFocusable(false);

            tDistance = (EditText) headerView.findViewById(R.id.distance_status);
            tDistance.setInputType(InputType.TYPE_NULL);
            tDistance.setFocusable(false);

            tDuration = (EditText) headerView.findViewById(R.id.duration_status);
            tDuration.setInputType(InputType.TYPE_NULL);
            tDuration.setFocusable(false);

            // A change of service fee posts UpdateTrip straight away through ToggleListener.
            serviceFee = (RadioGroup) headerView.findViewById(R.id.serviceFee);
            serviceFee.setOnCheckedChangeListener(ToggleListener);

            cancel_order = (Button) headerView.findViewById(R.id.cancel_order);

            if (cancel_order != null) {
                cancel_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCancelDialog();
                    }
                });
            }
            if (dr != null) {


                // Values from dr replace the names set above only when they are present.
                if(dr.getPickUpName()!=null){
                    pickUpView.setText(dr.getPickUpName());
                }
                if(dr.getDropName()!=null){
                    dropView.setText(dr.getDropName());
                }

                if (dr.getDriverMobile() != null) {
                    tDriverMobile.setText(dr.getDriverMobile());
                }

                if (dr.getDriverLoc() != null) {
                    tDriverLoc.setText(dr.getDriverLoc());
                }

                if (dr.getTaxiLicenseNo() != null) {
                    tTaxiLicenseNo.setText(dr.getTaxiLicenseNo());
                }

                if (dr.getDistance() != null) {
                    tDistance.setText(dr.getDistance());
                }
                if (dr.getDuration() != null) {
                    tDuration.setText(dr.getDuration());
                }

                if (dr.getDriverLat() != null) {
                    sDriverLat = dr.getDriverLat();
                }

                if (dr.getDriverLng() != null) {
                    sDriverLng = dr.getDriverLng();
                }

                // Status codes arrive as strings and are compared without case; an unknown code
                // leaves the status text and the state as they were.
                String status = dr.getStatus();
                if (status != null) {

                    if (status.equalsIgnoreCase("0")) {
                        tStatus.setText(getString(R.string.status_0_waiting));
                        if (dr.getDriverLoc() != null) {
                            tDriverLoc.setText(dr.getDriverLoc());
                        }
                        parentActivity.drawer.openDrawer(Gravity.RIGHT);
                        waitingState();
                    } else if (status.equalsIgnoreCase("1")) {
                        tStatus.setText(getString(R.string.status_1_order_accepted));
                        parentActivity.drawer.openDrawer(Gravity.RIGHT);
                        waitingState();
                    } else if (status.equalsIgnoreCase("2")) {
                        if (tStatus != null) {
                            tStatus.setText(getString(R.string.status_2_order_completed));
                        }
                        // The rating dialog appears only when the completed ride has neither a
                        // rating nor a comment and no dialog is already up.
                        if (dr.getRating() == null && dr.getComment() == null && !bShowDialog) {
                            showCustomDialog();
                        }

                        pendingState();
                    } else if (status.equalsIgnoreCase("3")) {
                        if (tStatus != null) {
                            tStatus.setText(getString(R.string.status_3_order_deleted));
                        }
                    } else if (status.equalsIgnoreCase("4")) {
                        tStatus.setText(getString(R.string.status_4_order_timeout));
                        parentActivity.drawer.openDrawer(Gravity.RIGHT);
                        pendingState();
                    } else if (status.equalsIgnoreCase("5")) {
                        tStatus.setText(getString(R.string.status_5_passenger_cancel));
                    }


                }
            }else{
                parentActivity.drawer.openDrawer(Gravity.RIGHT);
            }
        }
    }


    /**
     * Launches the speech recognizer in free-form mode with the device language. "PICK" and
     * "DROP", in any case, pick the request code and any other type launches nothing; with no
     * recognizer available, the ActivityNotFoundException becomes a short toast.
     */
    private void promptSpeechInput(String type) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            if(type.equalsIgnoreCase("PICK")) {
                startActivityForResult(intent, REQ_CODE_SPEECH_INPUT_PICK);
            }else if(type.equalsIgnoreCase("DROP")){
                startActivityForResult(intent, REQ_CODE_SPEECH_INPUT_DROP);
            }
        } catch (ActivityNotFoundException a) {
            Toast.makeText(con,
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears handler work posted for run, then detaches the map fragment found in the activity's
     * fragment manager. commitAllowingStateLoss keeps the commit from throwing when the activity
     * has already saved its state.
     */
    @Override
    public void onDestroyView() {
        if(handler!=null){
            handler.removeCallbacksAndMessages(run);
        }
        Fragment mapFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null)
            getActivity().getSupportFragmentManager().beginTransaction()
                    .detach(mapFragment).commitAllowingStateLoss();

        super.onDestroyView();
    }


    /**
     * Same effect as stop_timers: removes any pending Enabler post, so polling stops.
     */
    public void stopHandler(){
        if(handler!=null){
            handler.removeCallbacks(Enabler);
        }
    }

    /**
     * Returns true only when Google Play services report SUCCESS. For an error the user can
     * resolve, it also builds the error dialog for PLAY_SERVICES_RESOLUTION_REQUEST.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity().getApplicationContext());

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
            }

            return false;
        }

        return true;
    }

    /**
     * Records the reading, moves the user marker and reverse-geocodes the position on the calling
     * thread. A reading with either coordinate at 0 is ignored, and the address fills the pickup
     * only while pickUpName is empty, so a place the user chose is not replaced by later readings.
     */
    public void updatePickUp(double lat , double lng){
        pLatitude = lat;
        pLongitude = lng;

        if(pLatitude!=0 && pLongitude!=0) {
            updateMarker(pLatitude, pLongitude);

            List<Address> addressList = null;
            try {
                // Asks for one address. An IOException leaves the list null, and the pickup stays
                // unchanged.
                addressList = PassengerActivity3.coder.getFromLocation(pLatitude, pLongitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);

                if (this.pickUpName.isEmpty()) {
                    this.pickUpView.setText(address.getAddressLine(0));
                    this.pickUpName = address.getAddressLine(0);
                    this.pickUpLat = lat + "";
                    this.pickUpLng = lng + "";
                }
            }
        }
    }

    /**
     * Stores the position for the fare and submit requests, then either requests the map, moves
     * the existing marker or adds the first one. While the map is still loading, onMapReady later
     * places the marker at pLatitude and pLongitude, not at these values.
     */
    public void updateMarker(double lat , double lng) {
        userLat = lat;
        userLng = lng;
        if(googleMap == null){
            initilizeMap();
        }else if(marker!=null){
            marker.setPosition(new LatLng(lat,lng));
        }else {
            marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
        }
    }


    /**
     * Starts the asynchronous map load; getMapAsync later calls onMapReady on this fragment.
     * Nothing happens when the fragment is not added, the map is already ready or the child map
     * fragment is missing.
     */
    private void initilizeMap() {
        if (!isAdded()) return;
        if(googleMap == null) {
            SupportMapFragment mapFrag = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            if (mapFrag != null) {
                mapFrag.getMapAsync(this);
            }
        }

    }

    /**
     * Keeps the map, places the user marker at the last pickup reading with zoom 15 and builds the
     * two 100 by 100 driver icons. Without either location permission it returns before the
     * my-location layer, padding, touch handling, marker reset and first driver load, and the
     * marker collections stay as they were.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        LatLng myPosition = new LatLng(pLatitude, pLongitude);
        marker = googleMap.addMarker(new MarkerOptions().position(myPosition));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 15f));
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Icons are scaled without filtering; smallMarkerIcon marks nearby drivers and
        // assignedMarkerIcon marks the assigned one.
        Bitmap smallMarker = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_s), 100, 100, false);
        smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

        Bitmap assignedMarker = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_s_circle), 100, 100, false);
        assignedMarkerIcon = BitmapDescriptorFactory.fromBitmap(assignedMarker);


        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        // 400 pixels of bottom padding move the map's controls and camera centre up from the
        // bottom edge.
        googleMap.setPadding(10, 10, 10, 400);


        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Keep the scroll view from stealing map gestures.
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        // Empties both marker collections before the first GetLocations fills them.
        markers = new HashMap<Marker, Driver>();
        mapMarker = new ArrayList<Marker>();
        // Load the nearby drivers.
        new GetLocations().execute();
    }


    /**
     * For ALL_PERMISSIONS_RESULT it collects each permission in permissionsToRequest that is still
     * missing. If the system asks for a rationale for the first missing one, a dialog requests the
     * whole missing set again; with nothing missing it connects googleApiClient when one exists.
     * Missing permissions with no rationale change nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case ALL_PERMISSIONS_RESULT:
                for (String perm : permissionsToRequest) {
                    if (!hasPermission(perm)) {
                        permissionsRejected.add(perm);
                    }
                }

                if (permissionsRejected.size() > 0) {


                    if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                        new androidx.appcompat.app.AlertDialog.Builder(getActivity().getApplicationContext()).
                                setMessage("These permissions are mandatory to get your location. You need to allow them.").
                                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), ALL_PERMISSIONS_RESULT);
                                    }
                                }).setNegativeButton("Cancel", null).create().show();

                        return;
                    }

                } else {
                    if (googleApiClient != null) {
                        googleApiClient.connect();
                    }
                }

                break;
        }
    }


    /**
     * Draws or moves the assigned driver's marker, but only once the driver-location text is
     * filled in. The first time, it removes that driver's nearby marker, found by a title equal to
     * sDriverID, and adds one with the assigned icon when coordinates and the map exist. Later
     * calls move that marker, so sDriverLat and sDriverLng must parse as numbers.
     */
    public void highlightDriverLoc(){
        if(!tDriverLoc.getText().toString().isEmpty()) {
            if (driverMarker == null && mapMarker != null) {
                for (Marker marker : mapMarker) {
                    if (marker.getTitle() != null && marker.getTitle().equalsIgnoreCase(sDriverID)) {
                        marker.remove();
                    }
                }
                MarkerOptions markerOptions = new MarkerOptions();

                if (!sDriverLat.isEmpty() && !sDriverLng.isEmpty()) {
                    markerOptions.position(new LatLng(Double.parseDouble(sDriverLat), Double.parseDouble(sDriverLng)));
                    markerOptions.icon(assignedMarkerIcon);

                    if (googleMap != null) {
                        driverMarker = googleMap.addMarker(markerOptions);
                        mapMarker.add(driverMarker);
                    }
                }
            }else{
                driverMarker.setPosition(new LatLng(Double.parseDouble(sDriverLat), Double.parseDouble(sDriverLng)));
            }
        }
    }

    /**
     * Builds the fare text from the server's "normal" and "discount" values; a missing or zero
     * value adds no line. The discount line needs some billing rule with a rate below 1, but the
     * saving is added whenever both prices are non-zero.
     */
    private void updateFareRemark(HashMap<String, String> hmFare){

        Double normalPrice = 0.0;
        Double discountPrice = 0.0;
        String msg = "";

        if(hmFare.get("normal")!= null){
            normalPrice = Double.parseDouble(hmFare.get("normal"));
            if( normalPrice != 0.0) {
                msg += getResources().getString(R.string.estFare)+" "+getResources().getString(R.string.normalPrice) + ": $" + normalPrice + "\n";
            }
        }
        if(hmFare.get("discount")!= null){
            discountPrice = Double.parseDouble(hmFare.get("discount"));

            boolean hasDiscount = false;
            for(BillingRule br : billRules){
                if(br.getRate() < 1){
                    hasDiscount = true;
                    break;
                }
            }

            if( hasDiscount && (discountPrice != 0.0)) {
                msg += getResources().getString(R.string.discountPrice) + ": $" + discountPrice ;
            }
        }
        // For normal 100.3 and discount 90.1 the difference times ten may come out as 101.99999;
        // Math.round makes it 102, and dividing by 10.0 shows 10.2.
        if( (normalPrice != 0.0) && (discountPrice != 0.0) ) {
            Double diff = Math.round((normalPrice - discountPrice) * 10.0) / 10.0;
            msg += " ("+ getResources().getString(R.string.saveMoney) +": $" + diff +") ";
        }
        fareRemark.setText(msg);
    }

    /**
     * Gives billing rule i to call button i, with the rule id as tag, the Chinese or English name
     * by device language, and the plain background for rate 1.0 or the alternate one otherwise.
     * With null only the first button shows, and with one rule the second is hidden. More rules
     * than the two buttons make get(i) throw IndexOutOfBoundsException.
     */
    private void updateInterface(ArrayList<BillingRule> billRules) {
        boolean isChinese = false;
        // Language codes starting with "zh" or "cn" count as Chinese.
        if(     Locale.getDefault().getLanguage().startsWith("zh")
                ||  Locale.getDefault().getLanguage().startsWith("cn")
                )
        {
            isChinese = true;
        }

        if(billRules == null) {
            buttonList.get(0).setVisibility(View.VISIBLE);
            buttonList.get(0).setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.my_button));
            buttonList.get(1).setVisibility(View.GONE);


        } else {
            int i = 0;

            for(BillingRule br : billRules){
                Button b = buttonList.get(i);
                b.setTag(br.getId());
                b.setVisibility(View.VISIBLE);
                if(isChinese) {
                    b.setText(br.getPrice_name_chi());
                }else{
                    b.setText(br.getPrice_name_eng());
                }
                if (br.getRate() == 1.0) {
                    b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.my_button));
                }else{
                    b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.my_button2));
                }

                i++;
            }
            if(billRules.size() == 1){
            buttonList.get(1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Treats every child of the radio group as a ToggleButton and checks only the one whose id is
     * checkedId, so the group acts as a single choice. Each change sends UpdateTrip with the new
     * fee; a child that is not a ToggleButton throws ClassCastException.
     */
    public final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Handle RadioButton press event

            for(int index = 0; index < group.getChildCount(); index++) {
                ToggleButton view = (ToggleButton) group.getChildAt(index);
                view.setChecked(view.getId() == checkedId);
            }
            new UpdateTrip().execute();
     }
    };

    /**
     * Enters the waiting state: shows the spinner, locks the form and the history button, keeps
     * cancel enabled, and starts polling after five seconds through start_timers. The countdown
     * restarts at once with a one-second period, after any earlier countdown is cancelled.
     */
    private void waitingState() {
        if(parentActivity.findViewById(R.id.spin_kit)!=null) {
            parentActivity.findViewById(R.id.spin_kit).setVisibility(View.VISIBLE);
        }
        bGetTaxiRequestList = true;

        tunnel_choice.setEnabled(false);
        cancel_order.setEnabled(true);
        tripHistory.setEnabled(false);
        disableButton();

        pickUpView.setFocusable(false);
        dropView.setFocusable(false);
        tSpecialRequest.setFocusable(false);
        // Called on every entry, so entering this state twice queues two Enabler chains.
        start_timers();
        if(myTimerTask!=null){
            myTimerTask.cancel();
            myTimer.cancel();
        }
        myTimer = new Timer();
        myTimerTask = new MyTimerTask();
        myTimer.schedule(myTimerTask, 0, countDownTime);

    }

    /**
     * Returns to the editable form: hides the spinner, stops polling and the countdown, re-enables
     * controls, and forgets the assigned driver and dr. Clearing bGetTaxiRequestList also keeps an
     * Enabler run that is already in progress from posting itself again.
     */
    private void pendingState(){
        parentActivity.findViewById(R.id.spin_kit).setVisibility(View.INVISIBLE);
        bGetTaxiRequestList = false;

        tunnel_choice.setEnabled(true);

        cancel_order.setEnabled(false);

        pickUpView.setFocusable(true);
        dropView.setFocusable(true);
        tripHistory.setEnabled(true);

        tSpecialRequest.setFocusableInTouchMode(true);
        tSpecialRequest.setFocusable(true);
        enableButton();

        if(myTimerTask!=null){
            myTimerTask.cancel();
        }
        if(myTimer!=null){
            myTimer.cancel();
        }

        sDriverID = "";
        sDriverLat = "";
        sDriverLng = "";
        // dr is cleared here, but taxiReqID stays, so the resubmit and rating paths can still name
        // the request.
        dr = null;
        if(driverMarker!=null) {
            driverMarker.remove();
            driverMarker = null;
        }
        stop_timers();
    }

    /**
     * Used both for the first poll after waitingState and between later polls.
     */
    private long EnabledAfter = 5 * 1000; // 5 seconds
    Runnable run;

    /**
     * Queues one Enabler run after EnabledAfter; from then on the runnable reposts itself.
     */
    public void start_timers() {
        if(handler!=null) {
            handler.postDelayed(Enabler, EnabledAfter);
        }
    }

    /**
     * Removes pending Enabler posts; with bGetTaxiRequestList false, nothing posts it again.
     */
    public void stop_timers() {
        if(handler!=null) {
            handler.removeCallbacks(Enabler);
        }
    }

    // Polls the ride status and driver locations while a request is active.
    private Runnable Enabler = new Runnable() {
        // Each tick starts a status poll and a nearby-driver refresh, then reposts itself while a
        // request is active and the fragment's own error field is not 1. The tasks keep separate
        // error fields that do not affect this, and the repost does not wait for the tasks to
        // finish.
        @Override
        public void run() {

            new GetRidesUpdate().execute();
            new GetLocations().execute();

            if(error != 1) {
                if (bGetTaxiRequestList == true) {
                    if (handler != null) {
                        handler.postDelayed(Enabler, EnabledAfter);
                    }
                }
            }
        }
    };

    /**
     * Builds the trip-complete dialog with a rating bar and comment box; the rate row shows only
     * for a non-empty rate other than "0.00". Every dismissal, by the submit button or by a touch
     * outside, sends PassengerConfirm with the rating and comment. Payment shortcuts appear only
     * when their apps are installed.
     */
    private void showCustomDialog() {
        ViewGroup viewGroup = v.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.complete_trip_dialog, viewGroup, false);
        rb = (RatingBar) dialogView.findViewById(R.id.rating);
        comment = (EditText) dialogView.findViewById(R.id.comment);

        dialogView.findViewById(R.id.rateTitle).setVisibility(View.GONE);
        dialogView.findViewById(R.id.rateRemark).setVisibility(View.GONE);
        dialogView.findViewById(R.id.rate).setVisibility(View.GONE);
            Log.i("BBT","rate = "+rate);
        if(rate!=null && !rate.isEmpty() && !rate.equalsIgnoreCase("0.00")) {
            TextView tRate  = (TextView)dialogView.findViewById(R.id.rate);
            tRate.setText(rate);
            tRate.setEnabled(false);

            dialogView.findViewById(R.id.rateRemark).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.rateTitle).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.rate).setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                    bShowDialog = false;
                    // rb and comment are fields, so they point at the views of the dialog built
                    // most recently.
                    new PassengerConfirm().execute(rb.getRating()+"",comment.getText().toString());
            }
        });

        Button buttonByFPSPay = (Button) dialogView.findViewById(R.id.buttonByFPSPay);
        // The button starts the installed app through its launch intent, found by package name;
        // without that package the button is hidden.
        if(isPackageExisted("com.tencent.mm")){
            buttonByFPSPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    startActivity(LaunchIntent);
                }
            });
        }else{
            buttonByFPSPay.setVisibility(View.GONE);
        }

        Button buttonByAlipay = (Button) dialogView.findViewById(R.id.buttonByAlipay);
        if(isPackageExisted("hk.alipay.wallet")){
            buttonByAlipay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("hk.alipay.wallet");
                    startActivity(LaunchIntent);
                }
            });
        }else{
            buttonByAlipay.setVisibility(View.GONE);
        }

        Button submit_comment = (Button) dialogView.findViewById(R.id.submit_comment);

        if (submit_comment != null) {
            submit_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    bShowDialog = false;
                }
            });
        }

        // A freshly created dialog is not showing, so this shows it and sets bShowDialog, which
        // the polling code checks before calling here again.
        if(!alertDialog.isShowing()){
            alertDialog.show();
            bShowDialog = true;
        }

    }

    /**
     * Lists the tunnel options. Tapping one copies its text into tunnel_selected, which
     * SubmitTaxiRequest sends as tunnel_selection, and closes the dialog; tunnelChoiceDialog is
     * assigned before it is shown, so both handlers find it.
     */
    private void showTunnelChoiceDialog() {
        ViewGroup viewGroup = v.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.tunnel_list, viewGroup, false);

        Button closeDialog = (Button) dialogView.findViewById(R.id.closeDialog);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tunnelChoiceDialog.dismiss();
            }
        });

        ListView tunnelList = (ListView) dialogView.findViewById(R.id.tunnel_list);

        List<String> listTipsDetail = new ArrayList<String>();
        listTipsDetail.add(getString(R.string.cross_harbour_tunnel));
        listTipsDetail.add(getString(R.string.western_harbour_tunnel));
        listTipsDetail.add(getString(R.string.eastern_harbour_tunnel));
        listTipsDetail.add(getString(R.string.harbour_charge_once));

        dataAdapter2 = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, listTipsDetail){

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        tunnelList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String)parent.getItemAtPosition(position);
                tunnel_selected.setText(selectedItem);
                tunnelChoiceDialog.dismiss();
            }
        });
        tunnelList.setAdapter(dataAdapter2);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        tunnelChoiceDialog = builder.create();
        tunnelChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bShowDialog = false;
            }
        });
        tunnelChoiceDialog.show();

    }

    /**
     * YES marks the order cancelled, shows the passenger-cancel status, stops polling and unlocks
     * the form through pendingState, then posts UpdateTrip.
     */
    private void showCancelDialog() {

        ViewGroup viewGroup = v.findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.cancel));
        builder.setMessage(getString(R.string.are_you_sure_cancel));
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before UpdateTrip starts, so the request carries
                // cancelOrder=true.
                bCancelOrder = true;
                tStatus.setText(getString(R.string.status_5_passenger_cancel));

                pendingState();
                new UpdateTrip().execute();
                cancelDialog.dismiss();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog.dismiss();
            }
        });
        cancelDialog = builder.create();
        cancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bShowDialog = false;
            }
        });
        cancelDialog.show();
    }

    /**
     * Offered when a request times out. Continue resubmits with the current selectedBR, and remove
     * first sets selectedBR to "1". Both restart the 90-second deadline and save it, so
     * MyTimerTask can restore it.
     */
    private void showReSubmitDiscountDialog() {
        ViewGroup viewGroup = v.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.discount_trip, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bShowDialog = false;
            }
        });
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);

        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }

        Button discountContinue = (Button) dialogView.findViewById(R.id.discountContinue);
        if (discountContinue != null) {
            discountContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ReActivateTaxiRequest().execute();
                    alertDialog.dismiss();

                    // setSeconds past 59 carries over into minutes, so 90 seconds ahead works from
                    // any starting second.
                    target_Date = new Date();
                    target_Date.setSeconds(target_Date.getSeconds() + 90);
                    saveTargetDate(target_Date);
                }
            });
        }


        Button discountRemove = (Button) dialogView.findViewById(R.id.discountRemove);

        if (discountRemove != null) {
            discountRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Assigned before ReActivateTaxiRequest starts, so the resubmit carries the
                    // new value.
                    selectedBR = "1";
                    new ReActivateTaxiRequest().execute();
                    alertDialog.dismiss();

                    target_Date = new Date();
                    target_Date.setSeconds(target_Date.getSeconds() + 90);
                    saveTargetDate(target_Date);
                }
            });
        }

        if(!alertDialog.isShowing()){
            alertDialog.show();
            bShowDialog = true;
        }
    }

    /**
     * Stores the deadline as Date.toString text, which MyTimerTask parses back with the
     * Date(String) constructor; commit writes synchronously before returning.
     */
    private void saveTargetDate(Date d){
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("lastTargetDate", d.toString());
        editor.commit();
    }

    /**
     * Returns null when the preferences are not loaded and an empty string when no deadline was
     * saved. MyTimerTask calls isEmpty on the result, so it relies on onCreate having set sh.
     */
    private String getTargetDate() {
        if(sh==null){
            return null;
        }else{
            return sh.getString("lastTargetDate", "");
        }
    }

    /**
     * Yes/no resubmit prompt. YES reactivates the request and starts a fresh 90-second deadline,
     * as the discount dialog does, but leaves selectedBR unchanged.
     */
    private void showReSubmitDialog() {

        ViewGroup viewGroup = v.findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.re_submit_order));
        builder.setMessage(getString(R.string.are_you_sure_to_resubmit));
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new ReActivateTaxiRequest().execute();
                resubmitDialog.dismiss();
                bShowDialog = false;

                target_Date = new Date();
                target_Date.setSeconds(target_Date.getSeconds() + 90);
                saveTargetDate(target_Date);
            }
        });


        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resubmitDialog.dismiss();
                bShowDialog = false;
            }
        });
        resubmitDialog = builder.create();
        resubmitDialog.show();
    }

    private void closeHistoryDialog(){
        if(historyDialog!=null){
            historyDialog.dismiss();
        }
    }

    /**
     * Shows the rides loaded by LoadHistory, or the no-record note when the map is empty. GetFare,
     * SubmitTaxiRequest and ReActivateTaxiRequest replace rides with an empty map, so history
     * loaded before them is gone.
     */
    private void showHistoryDialog() {

        ViewGroup viewGroup = v.findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.history_trip_dialog, viewGroup, false);
        rideList = (ProperListView) dialogView.findViewById(R.id.recent_trips);

        Button closeDialog = (Button) dialogView.findViewById(R.id.closeDialog);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyDialog.dismiss();
            }
        });

        TextView noRecordView = (TextView) dialogView.findViewById(R.id.noRecodRmk);

        builder.setView(dialogView);

        if (rides.size() > 0) {
            rideList.setVisibility(View.VISIBLE);
            noRecordView.setVisibility(View.GONE);

            adapter = new ListAdapter();
            rideList.setAdapter(adapter);
        } else {
            rideList.setVisibility(View.GONE);
            noRecordView.setVisibility(View.VISIBLE);

        }
        historyDialog = builder.create();
        historyDialog.show();
        historyDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Maps the checked button to a fee of 0, 20 or 50. With nothing checked,
     * getCheckedRadioButtonId returns -1 and the fee is 0; serviceFee is bound in
     * updateRightPanel, which must run first.
     */
    public int getServiceFee(){
        int radioButtonID = serviceFee.getCheckedRadioButtonId();


        if( radioButtonID == R.id.btnServiceFee_0 ){
            return 0;
        }else if( radioButtonID == R.id.btnServiceFee_20 ){
            return 20;
        }else if( radioButtonID == R.id.btnServiceFee_50 ){
            return 50;
        }
        return 0;
    }

    /**
     * Rides keyed by request id. LinkedHashMap keeps insertion order, which ListAdapter uses as
     * list order; a repeated id replaces the value but keeps its first position.
     */
    LinkedHashMap<String, DriverRequest> rides = new LinkedHashMap<>();
    LinkedHashMap<String, Boolean> ridesStatus = new LinkedHashMap<>();

    /**
     * Adapter over rides in insertion order. Each row shows pickup to drop, and its recall button
     * reloads that request into the form by the id stored in its tag.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rides.size();
        }

        @Override
        public Object getItem(int position) {
            return getElementByIndex(rides, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on each call, and getElementByIndex copies the key set
            // each time, so each row costs time in proportion to the number of rides.
            View view = getLayoutInflater().inflate(R.layout.recent_rides_detail, parent, false);

            TextView detail = (TextView) view.findViewById(R.id.detail);
            TextView point = (TextView) view.findViewById(R.id.point);
            TextView distance = (TextView) view.findViewById(R.id.distance);

            DriverRequest p = (DriverRequest) getElementByIndex(rides, position);

            if(detail != null){

                String priceName = p.getPickUpName() +  "  " + getString(R.string.to)  + "  " + p.getDropName() ;

                if(p.getBillingRuleID()!=null){
                    for(int i=0;i<billRules.size();i++){
                        BillingRule br = billRules.get(i);
                        if(p.getBillingRuleID().equalsIgnoreCase(br.getName())){
                            String ruleName = App.defaultLang.startsWith("zh")?br.getPrice_name_chi():br.getPrice_name_eng() ;
                        }
                    }
                }

                if(p != null )
                detail.setText(priceName);
            }
            Button recall = (Button) view.findViewById(R.id.recallTrip);
            recall.setTag(p.getId());

            recall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeHistoryDialog();

                    // The tag holds the request id, so the lookup finds this row's request however
                    // the positions change.
                    String tag = (String) recall.getTag();
                    DriverRequest dr = rides.get(tag);
                    if(dr!=null) {
                        preLoadDr(dr);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Fetches the passenger's ride history behind a non-cancellable progress dialog and adds each
     * ride to rides by id. Any exception, including a response with no status, sets error, and the
     * user then gets a server-down or no-internet message instead of the dialog.
     */
    class LoadHistory extends AsyncTask<String, String, String> {
        String s = "";
        DriverRequest dr;

        int error = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            // Set progressbar message
            pDialog.setMessage(getString(R.string.processing));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            // Show progressbar
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                MultivaluedMap<String, String> formData = new MultivaluedHashMap<>();
                formData.add("passengerID", UserInfo.getId());

                // As in every task here, getCrediential() runs just before the client is used; the
                // call is a form POST to API/passenger/getRidesHistory.
                getCrediential();
                Response response = my_client.target(GlobalVariable.API)
                        .path("passenger")
                        .path("getRidesHistory")
                        .request("application/json")
                        .method("POST",
                                Entity.form(formData));
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response.readEntity(String.class), ResponseObject.class);

                if (responseObject.getStatus().equalsIgnoreCase("success")) {
                    List<DriverRequest> list = BaseFragment.fromJsonList(responseObject.getDataList(), DriverRequest.class);
                    if (list != null) {
                        DriverRequest p;

                        for (int i = 0; i < list.size(); i++) {
                            p = list.get(i);
                            rides.put(p.getId(), p);
                        }
                    }
                }

            } catch (Exception e) {
                error = 1;
                e.printStackTrace();

            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            if (error == 1) {
                if (Utils.isConnectingToInternet(con)) {
                    Toast.makeText(con, "Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.showNoInternetDialog(con);
                }
                return;
            }

            showHistoryDialog();

        }
    }

    /**
     * Loads billing rules and rebuilds the call buttons from them. billRules is replaced with an
     * empty list before the request, so after a failure no rules are left and updateInterface is
     * skipped.
     */
    class GetRate extends AsyncTask<String, String, String> {
        String s = "";
        int error = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                billRules = new ArrayList<>();
                MultivaluedMap<String, String> formData = new MultivaluedHashMap<>();
                formData.add("passengerID", UserInfo.getId());
                getCrediential();
                Response response = my_client.target(GlobalVariable.API)
                        .path("passenger")
                        .path("getRate")
                        .request("application/json")
                        .method("POST",
                                Entity.form(formData));
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response.readEntity(String.class), ResponseObject.class);

                if (responseObject != null && responseObject.getStatus().equalsIgnoreCase("success")) {
                    if (responseObject.getDataList() != null) {


                        List<BillingRule> list = BaseFragment.fromJsonList(responseObject.getDataList(), BillingRule.class);

                        if (list != null) {
                            for(int i=0;i<list.size();i++){

                                BillingRule p = list.get(i);
                                billRules.add(p);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = 1;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(error==1){
                if (Utils.isConnectingToInternet(con)) {
                    Toast.makeText(con, "Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                }else{
                    Utils.showNoInternetDialog(con);
                }
            }else{
                updateInterface(billRules);
            }
        }
    }

    /**
     * Fetches the passenger's latest request into the shared static dr, since this task has no dr
     * field of its own. On success it keeps the id, reloads rates unless the status is "1",
     * renders the drawer unless the user is coming back from a place search, and then clears that
     * flag.
     */
    class GetLastRide extends AsyncTask<String, String, String> {
        String s = "";
        int error = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                MultivaluedMap<String, String> formData = new MultivaluedHashMap<>();
                formData.add("passengerID", UserInfo.getId());
                getCrediential();
                Response response = my_client.target(GlobalVariable.API)
                        .path("passenger")
                        .path("getLastRide")
                        .request("application/json")
                        .method("POST",
                                Entity.form(formData));
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response.readEntity(String.class), ResponseObject.class);

                if (responseObject != null && responseObject.getData() != null) {
                    dr = gson.fromJson(responseObject.getData(), DriverRequest.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = 1;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (error == 1) {
                if (Utils.isConnectingToInternet(getContext())) {
                    Toast.makeText(getContext(), "GetRidesUpdate > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.showNoInternetDialog(getContext());
                }
                return;
            }

            // Without a last ride, dr keeps its previous value and nothing is redrawn.
            if (dr != null) {
                taxiReqID = dr.getId();
                if (!dr.getStatus().equalsIgnoreCase("1")) {
                    new GetRate().execute();
                }
                if (!serachLocation) {
                    updateRightPanel();
                }
                serachLocation = false;
            }
        }
    }

    /**
     * Quotes the fare for the current route. Gson parses the message into a raw HashMap, so the
     * "normal" and "discount" values keep their JSON types, and updateFareRemark reads them as
     * strings. On Fail, code "010" or "015" shows the inactive or locked text, other codes show
     * nothing, and an empty code falls back to the network check.
     */
    class GetFare extends AsyncTask<String, String, String> {
        String errMsg = "";
        String errorCode = "";
        int error = 0;
        ProgressDialog pDialog;
        HashMap<String,String> hmFare = new HashMap<String,String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting rides here drops loaded history, which the history dialog reads.
            rides = new LinkedHashMap<>();
            error = 0;
        }

        @Override
        protected String doInBackground(String... args) {

            MultivaluedMap<String,String> formData = new MultivaluedHashMap();
            formData.add("userID",UserInfo.getId());
            formData.add("userName",UserInfo.getName());
            formData.add("userMobile",UserInfo.getPhonenumber());
            formData.add("userLat",userLat+"");
            formData.add("userLng",userLng+"");
            formData.add("pickUpID",pickUpID);
            formData.add("pickUpName",pickUpName);
            formData.add("pickUpAddr",pickUpAddr);
            formData.add("pickUpLat",pickUpLat);
            formData.add("pickUpLng",pickUpLng);
            formData.add("dropID",dropID);
            formData.add("dropName",dropName);
            formData.add("dropAddr",dropAddr);
            formData.add("dropLat",dropLat);
            formData.add("dropLng",dropLng);

            try{
                getCrediential();

                Response response = my_client.target(GlobalVariable.API)
                        .path("passenger")
                        .path("getFare")
                        .request("application/json")
                        .method("POST",
                                Entity.form(formData));

                Gson gson = new Gson();
                String s = response.readEntity(String.class);

                ResponseObject responseObject = gson.fromJson(s, ResponseObject.class);

                if(responseObject!=null) {
                    if (responseObject.getStatus().equalsIgnoreCase("Fail")) {
                        error = 1;
                        errMsg = responseObject.getMessage();
                        errorCode = responseObject.getErrorCode();
                    } else if (responseObject.getStatus().equalsIgnoreCase("Success")) {
                        // hmFare.getClass() is HashMap, so Gson gets no key or value types and
                        // reads numbers as Double.
                        hmFare = gson.fromJson(responseObject.getMessage(), hmFare.getClass());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = 1;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (error == 1) {
                // A code other than "010" or "015" ends the task with no message.
                if (!errorCode.isEmpty()) {
                    if (errorCode.equalsIgnoreCase("010")) {
                        tStatus.setText(getString(R.string.error)+ ": " + getString(R.string.user_inactive));
                        Toast.makeText(getContext(), getString(R.string.error)+ ": " + getString(R.string.user_inactive), Toast.LENGTH_LONG).show();
                    }
                    if (errorCode.equalsIgnoreCase("015")) {
                        tStatus.setText(getString(R.string.error)+ ": " + getString(R.string.user_locked));
                        Toast.makeText(getContext(), getString(R.string.error)+ ": " + getString(R.string.user_locked), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (Utils.isConnectingToInternet(getContext())) {
                        Toast.makeText(getContext(), "GetFare > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.showNoInternetDialog(getContext());
                    }
                }

                return;
            }
            updateFareRemark(hmFare);
        }
    }

    /**
     * Posts the full request: route, user position, options, billing rule, schedule and special
     * request. onPreExecute shows the waiting text, clears rides and dr and sets the deadline 90
     * seconds ahead, so no earlier request is rendered if this one fails.
     */
    class SubmitTaxiRequest extends AsyncTask<String, String, String> {

        String errMsg = "";
        String errorCode = "";
        int error = 0;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // tStatus must already be bound by updateRightPanel, which callTaxiPressed runs first.
            tStatus.setText(getString(R.string.status_0_waiting));
            rides = new LinkedHashMap<>();
            dr = null;

            target_Date = new Date();
            target_Date.setSeconds(target_Date.getSeconds() + 90);
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                MultivaluedMap<String,String> formData = new MultivaluedHashMap();
                formData.add("userID",UserInfo.getId());
                formData.add("userName",UserInfo.getName());
                formData.add("userMobile",UserInfo.getPhonenumber());
                formData.add("userLat",userLat+"");
                formData.add("userLng",userLng+"");
                formData.add("pickUpID",pickUpID);
                formData.add("pickUpName",pickUpName);
                formData.add("pickUpAddr",pickUpAddr);
                formData.add("pickUpLat",pickUpLat);
                formData.add("pickUpLng",pickUpLng);
                formData.add("dropID",dropID);
                formData.add("dropName",dropName);
                formData.add("dropAddr",dropAddr);
                formData.add("dropLat",dropLat);
                formData.add("dropLng",dropLng);
                formData.add("specialRequest",tSpecialRequest.getText().toString());

                formData.add("serviceFee",getServiceFee()+"");
                // Checkbox options go as "Y" or "N", the form preLoadDr reads back.
                formData.add("greenTaxi",    (greenTaxi.isChecked()?"Y":"N") );
                formData.add("safeDrive",    (safeDrive.isChecked()?"Y":"N") );
                formData.add("needReceipt",(needReceipt.isChecked()?"Y":"N"));
                formData.add("hasWheelChair",(hasWheelChair.isChecked()?"Y":"N"));
                formData.add("hasPet",    (hasPet.isChecked()?"Y":"N"));
                formData.add("hasManyLuggage",    (hasManyLuggage.isChecked()?"Y":"N"));
                formData.add("engSpeak",    (engSpeak.isChecked()?"Y":"N"));
                formData.add("selectedBR", selectedBR);


                // Hint positions are left out, so the server gets no taxi_type, number_of_stops or
                // ePayment field when none was chosen.
                if(taxi_type.getSelectedItemPosition()!=0) {
                    formData.add("taxi_type", taxi_type.getSelectedItem().toString());
                }

                formData.add("tunnel_selection",tunnel_selected.getText().toString());

                if(number_of_stops.getSelectedItemPosition()!=0) {
                    formData.add("number_of_stops", number_of_stops.getSelectedItem().toString());
                }

                if(ePayment.getSelectedItemPosition()!=0){
                    formData.add("ePayment", ePayment.getSelectedItem().toString());
                }

                // MultivaluedMap.add appends, so needReceipt carries two values: the Y/N form
                // added above and this true/false form.
                formData.add("needReceipt", needReceipt.isChecked()+"");
                formData.add("scheduleDate", scheduleDateTimeVal.getText()+"");

                getCrediential();

                Response response = my_client.target(GlobalVariable.API)
                        .path("passenger")
                        .path("submitTaxiRequest")
                        .request("application/json")
                        .method("POST",
                                Entity.form(formData));

                Gson gson = new Gson();
                String s = response.readEntity(String.class);

                ResponseObject responseObject = gson.fromJson(s, ResponseObject.class);

                if(responseObject!=null) {
                    if (responseObject.getStatus().equalsIgnoreCase("Fail")) {
                        error = 1;
                        errMsg = responseObject.getMessage();
                        errorCode = responseObject.getErrorCode();
                    } else if (responseObject.getStatus().equalsIgnoreCase("Success")) {
                        // Success returns the new request with its id and any driver coordinates;
                        // a null result here throws on getId, and the catch turns that into an
                        // error.
                        dr = gson.fromJson(responseObject.getData(), DriverRequest.class);
                        taxiReqID = dr.getId();
                        sDriverLat = dr.getDriverLat();
                        sDriverLng = dr.getDriverLng();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = 1;
            }

            // Also covers a null response object and any status other than Success or Fail.
            if(dr == null){
                error = 1;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (error == 1) {
                // pendingState re-enables the call buttons disabled on click.
                pendingState();
                if (!errorCode.isEmpty()) {
                    if (errorCode.equalsIgnoreCase("010")) {
                        tStatus.setText(getString(R.string.error)+ ": " + getString(R.string.user_inactive));
                        Toast.makeText(getContext(), getString(R.string.error)+ ": " + getString(R.string.user_inactive), Toast.LENGTH_LONG).show();
                    }
                    if (errorCode.equalsIgnoreCase("015")) {
                        tStatus.setText(getString(R.string.error)+ ": " + getString(R.string.user_locked));
                        Toast.makeText(getContext(), getString(R.string.error)+ ": " + getString(R.string.user_locked), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (Utils.isConnectingToInternet(getContext())) {
                        Toast.makeText(getContext(), "SubmitTaxiRequest > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.showNoInternetDialog(getContext());
                    }
                }

                return;
            }


            // updateRightPanel renders the returned request; status "0" or "1" there starts
            // waitingState and polling.
            updateRightPanel();
        }


    }

    /**
     * Sends the request id, current service fee and cancellation flag. Only failure reaches the
     * user, as a server-down or no-internet message.
     */
    class UpdateTrip extends AsyncTask<String, String, String> {
        String s = "";
        int error = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                MultivaluedMap<String,String> formData = new MultivaluedHashMap();
                formData.add("id",taxiReqID);
                formData.add("serviceFee",getServiceFee()+"");
                formData.add("cancelOrder",bCancelOrder+"");

                getCrediential();
                Response response = my_client.target(GlobalVariable.API)
                        .path("passenger")
                        .path("updateTrip")
                        .request("application/json")
                        .method("POST",
                                Entity.form(formData));

                Gson gson = new Gson();

                ResponseObject responseObject = gson.fromJson(response.readEntity(String.class), ResponseObject.class);

                // A response without status throws here and is treated like a failure.
                if(responseObject.getStatus().equalsIgnoreCase("fail")){
                    error =1;
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = 1;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            if(error == 1){
                if(Utils.isConnectingToInternet(con)) {
                    Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_SHORT).show();
                }else{
                    Utils.showNoInternetDialog(con);
                }
                return;
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Sends the rating and comment given as the first two arguments for taxiReqID; exactly those
     * two arguments are required.
     */
    class PassengerConfirm extends AsyncTask<String, String, String> {
        String s = "";
        int error = 0;
        DriverRequest dr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                MultivaluedMap<String,String> formData = new MultivaluedHashMap();
                formData.add("id",taxiReqID);
                formData.add("rating",args[0]);
                formData.add("comment",args[1]);

                getCrediential();

                Response response = my_client.target(GlobalVariable.API)
                        .path("passenger")
                        .path("confirmTrip")
                        .request("application/json")
                        .method("POST",
                                Entity.form(formData));

                Gson gson = new Gson();

                ResponseObject responseObject = gson.fromJson(response.readEntity(String.class), ResponseObject.class);

                if (responseObject != null) {
                    dr = gson.fromJson( responseObject.getData(), DriverRequest.class);
                }

            } catch (Exception e) {
                error = 1;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (error == 1) {
                if (Utils.isConnectingToInternet(getContext())) {
                    Toast.makeText(getContext(), "GetRidesUpdate > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.showNoInternetDialog(getContext());
                }
                return;
            }
            // Emptying the id means later polls and updates no longer name the finished ride.
            taxiReqID = "";
        }
    }

    /**
     * Asks the server to reopen request taxiReqID with selectedBR. Success re-enters waitingState,
     * which restarts polling and the countdown; failure returns to pendingState with the same
     * messages as SubmitTaxiRequest.
     */
    class ReActivateTaxiRequest extends AsyncTask<String, String, String> {
        String errMsg = "";
        String errorCode = "";

        int error = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Resets the text to the bare waiting message, so the countdown suffix starts fresh.
            tStatus.setText(getString(R.string.status_0_waiting));
            rides = new LinkedHashMap<>();

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                MultivaluedMap<String,String> formData = new MultivaluedHashMap();
                formData.add("selectedBR", selectedBR);
                formData.add("userID", UserInfo.getId());
                formData.add("id", taxiReqID);

                getCrediential();

                Response response = my_client.target(GlobalVariable.API)
                        .path("passenger")
                        .path("reActivateTaxiRequest")
                        .request("application/json")
                        .method("POST",
                                Entity.form(formData));

                Gson gson = new Gson();

                ResponseObject responseObject = gson.fromJson(response.readEntity(String.class), ResponseObject.class);

                if(responseObject!=null) {
                    if (responseObject.getStatus().equalsIgnoreCase("Fail")) {
                        error = 1;
                        errMsg = responseObject.getMessage();
                        errorCode = responseObject.getErrorCode();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = 1;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (error == 1) {
                pendingState();
                if (!errorCode.isEmpty()) {
                    if (errorCode.equalsIgnoreCase("010")) {
                        tStatus.setText(getString(R.string.error)+ ": " + getString(R.string.user_inactive));
                        Toast.makeText(getContext(), getString(R.string.error)+ ": " + getString(R.string.user_inactive), Toast.LENGTH_LONG).show();
                    }
                    if (errorCode.equalsIgnoreCase("015")) {
                        tStatus.setText(getString(R.string.error)+ ": " + getString(R.string.user_locked));
                        Toast.makeText(getContext(), getString(R.string.error)+ ": " + getString(R.string.user_locked), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (Utils.isConnectingToInternet(getContext())) {
                        Toast.makeText(getContext(), "ReActivateTaxiRequest > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.showNoInternetDialog(getContext());
                    }
                }
                return;
            }
            // waitingState cancels the old countdown before starting a new one against the
            // deadline the dialog just saved.
            waitingState();
        }
    }

    /**
     * One poll of the active request, started by Enabler. It copies driver details and rate into
     * the drawer, draws the driver marker the first time, and acts on the status: "1" only changes
     * text, while "2", "3", "4" and "5" end waiting through pendingState. An exception leaves dr
     * null, so onPostExecute does nothing.
     */
    class GetRidesUpdate extends AsyncTask<String, String, String> {
        DriverRequest dr;
        int error = 0;

        String s = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            s = "";
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                MultivaluedMap<String,String> formData = new MultivaluedHashMap();
                formData.add("id", taxiReqID);
                getCrediential();
                Response response = my_client.target(GlobalVariable.API)
                        .path("passenger")
                        .path("getRideUpdate")
                        .request("application/json")
                        .method("POST",
                                Entity.form(formData));

                Gson gson = new Gson();
                // s keeps the raw body of this poll.
                ResponseObject responseObject = gson.fromJson(s = response.readEntity(String.class), ResponseObject.class);

                if (responseObject != null) {
                    dr = gson.fromJson(responseObject.getData(), DriverRequest.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (error == 1) {
                if (Utils.isConnectingToInternet(getContext())) {
                    Toast.makeText(getContext(), "GetRidesUpdate > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.showNoInternetDialog(getContext());
                }
                return;
            }

            if (dr != null) {
                tDriverMobile.setText(dr.getDriverMobile());
                tTaxiLicenseNo.setText(dr.getTaxiLicenseNo());
                tDriverLoc.setText(dr.getDriverLoc());
                sDriverID =  dr.getDriverID();
                sDriverLat =  dr.getDriverLat();
                sDriverLng =  dr.getDriverLng();
                rate = dr.getRate();

                // The marker is created once; later position changes are drawn when
                // highlightDriverLoc runs from the driver-location click.
                if (driverMarker == null) {
                    highlightDriverLoc();
                }

                String status = dr.getStatus();
                // The waiting text is kept when already present, so the " (N s)" suffix that
                // MyTimerTask adds survives each poll.
                if (status.equalsIgnoreCase("0")) {

                    if (!tStatus.getText().toString().startsWith(getString(R.string.status_0_waiting))) {
                        tStatus.setText(getString(R.string.status_0_waiting));
                    }

                } else if (status.equalsIgnoreCase("1")) {
                    tStatus.setText(getString(R.string.status_1_order_accepted));
                } else if (status.equalsIgnoreCase("2")) {
                    tStatus.setText(getString(R.string.status_2_order_completed));
                    if(!bShowDialog){
                        showCustomDialog();
                    }
                    pendingState();
                } else if (status.equalsIgnoreCase("3")) {
                    tStatus.setText(getString(R.string.status_3_order_deleted));
                    pendingState();
                } else if (status.equalsIgnoreCase("4")) {

                    tStatus.setText(getString(R.string.status_4_order_timeout));
                    // The discount dialog is shown before pendingState clears dr; its buttons use
                    // taxiReqID, which pendingState keeps.
                    showReSubmitDiscountDialog();
                    pendingState();
                } else if (status.equalsIgnoreCase("5")) {
                    tStatus.setText(getString(R.string.status_5_passenger_cancel));
                    pendingState();
                }
            }
        }
    }


    class LocationSearchTask extends AsyncTask<String, Void, String> {

        ProgressDialog pd;
        JSONArray locationList;
        JSONParser jParser;
        String textSearch;
        String url = new String();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            locationList = new JSONArray();
            jParser = new JSONParser();

            // The progress dialog cannot be cancelled by the user; onPostExecute dismisses it on
            // both branches.
            pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setMessage("Searching...");
            pd.getWindow().setGravity(Gravity.CENTER);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {


            url = "http://lawgo.example/lawgo/products/user/" + 1 + "/search/" + params[0];
            String result = getLocationList(url);

            textSearch = params[0];
            return result;
        }

        public String getLocationList(String url) {
            MultivaluedMap<String, String> formData = new MultivaluedHashMap();
            formData.add("id", UserInfo.getEmail());
            getCrediential();
            Response response = my_client.target(GlobalVariable.API)
                    .path("location")
                    .path("search")
                    .request("application/json")
                    .method("POST",
                            Entity.form(formData));

            Gson gson = new Gson();
            ResponseObject responseObject = gson.fromJson(response.readEntity(String.class), ResponseObject.class);

            return "OK";


        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
            if (s.equalsIgnoreCase("Exception Caught")) {
                Toast.makeText(getActivity(), "Unable to connect to server,please try later", Toast.LENGTH_LONG).show();
                pd.dismiss();
            } else {
                filterLocationArray(textSearch);
                searchResults.setAdapter(new SearchResultsAdapter(con, filteredLocationResults));
                pd.dismiss();
            }
        }

        public void filterLocationArray(String query) {
            filteredLocationResults.clear();
            for (int i = 0; i < locationResults.size(); i++) {
            }

        }

    }

    /**
     * Adapter for location search rows; the row count is fixed from the list size at construction.
     */
    class SearchResultsAdapter extends BaseAdapter {
        private ArrayList<vroom.data.Location> locationDetails = new ArrayList<>();
        private LayoutInflater layoutInflater;
        int count;
        Context con;

        public SearchResultsAdapter(Context con, ArrayList<Location> locationDetails) {
            layoutInflater = LayoutInflater.from(con);
            // count is read once, so later changes to the list passed in are not reflected.
            this.count = locationDetails.size();
            this.con = con;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return locationDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and finds the child views only once, keeping them in a ViewHolder
         * stored as the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final vroom.data.Location entry = locationDetails.get(position);

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listtwo_searchresults, null);
                holder = new ViewHolder();

                holder.location_name = (TextView) convertView.findViewById(R.id.location_name);
                holder.location_latitude = (TextView) convertView.findViewById(R.id.location_latitude);
                holder.location_longtitude = (TextView) convertView.findViewById(R.id.location_longtitude);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

                holder.location_name.setText(entry.getName());
                holder.location_latitude.setText(entry.getLatitude());
                holder.location_longtitude.setText(entry.getLongitude());

            return convertView;
        }

        class ViewHolder {
            TextView location_name;
            TextView location_latitude;
            TextView location_longtitude;

        }

    }

    /**
     * Returns the value at a position in the map's iteration order, which for LinkedHashMap is
     * insertion order: with rides A, B and C, index 1 gives B. The key set is copied to an array
     * on each call, and an index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
     */
    public Object getElementByIndex(LinkedHashMap<?, ?> map, int index)
    {

        //considering this to be a set
        return map.get(map.keySet().toArray()[index]);

    }

    // Counts down the seconds left until the request times out.
    private class MyTimerTask extends TimerTask {
        /**
         * Created in waitingState on the main thread, so this Handler posts to the main looper and
         * mTaskDetail may update views.
         */
        private Handler mHandler = new Handler();

        /**
         * Runs on the Timer thread every countDownTime and only posts the update to the main
         * thread, delayed by another countDownTime.
         */
        @Override
        public void run() {
            mHandler.postDelayed(mTaskDetail, countDownTime);
        }


        /**
         * Restores the deadline when needed, then shows the seconds left while the status still
         * begins with the waiting text. With the deadline 90 s ahead, diff is -90000 ms and
         * seconds is 90; division truncates toward zero, so 500 ms past the deadline gives 0 and
         * the task is cancelled.
         */
        private Runnable mTaskDetail = new Runnable() {

            @Override
            public void run() {

                // A null deadline, as after the fragment is recreated, is restored from the saved
                // text; text that will not parse gets a fresh 90 seconds, as does a request with
                // no saved deadline. With neither a saved value nor dr, it stays null.
                if(target_Date == null) {
                    if (!getTargetDate().isEmpty()) {
                       try{
                            target_Date = new Date(getTargetDate());
                       }catch (Exception ex){
                           target_Date = new Date();
                           target_Date.setSeconds(target_Date.getSeconds() + 90);
                       }
                    } else {
                        if (dr != null) {
                            target_Date = new Date();
                            target_Date.setSeconds(target_Date.getSeconds() + 90);
                        }
                    }
                }
                Date curDate = new Date();
                long diff = curDate.getTime() - target_Date.getTime();
                int seconds = (int) (diff / 1000 * -1);
                if(seconds <= 0) {
                    // This calls MyTimerTask.cancel, so the Timer runs no more ticks; updates
                    // already posted still run, and the text still shows this last value.
                    cancel();
                }
                if (tStatus.getText().toString().startsWith(getString(R.string.status_0_waiting))) {
                    tStatus.setText(getString(R.string.status_0_waiting) + " (" + seconds + " s)");

                }
            }

        };

        /**
         * Stops the timer task but returns false whatever TimerTask.cancel reported.
         */
        @Override
        public boolean cancel(){
            super.cancel();
            return false;
        }
    }

    /**
     * Returns true when the package manager knows the package, because getPackageInfo throws
     * NameNotFoundException otherwise.
     */
    public boolean isPackageExisted(String targetPackage){
        PackageManager pm= getActivity().getPackageManager();
        try {
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    ImageView tunnel_choice;
    private TextView fareRemark,scheduleDateTime,scheduleDateTimeVal;
    Button callTaxiMemberPrice;
    private Button tripHistory;

    /**
     * Finds the spinner position whose text equals value without regard to case; a stored taxi
     * type equal to item 2's text returns 2. An empty value or no match gives 0, the hint, and
     * value must not be null.
     */
    private int getIndex(Spinner spinner, String value){
        if(value.isEmpty()) return 0;
        for(int i = 0; i< spinner.getCount(); i++){
            if(spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Copies a stored request into the form, including places, coordinates, tunnel, spinner
     * choices and checkbox options, then fetches a fare when the coordinates are complete. The Y/N
     * getters must return non-null strings, since equalsIgnoreCase is called on each of them.
     */
    public void preLoadDr(DriverRequest dr){
        pickUpView.setText(dr.getPickUpName());
        pickUpName = dr.getPickUpName();
        pickUpLat = dr.getPickUpLat();
        pickUpLng = dr.getPickUpLng();
        dropView.setText(dr.getDropName());
        dropName = dr.getDropName();
        dropLat = dr.getDropLat();
        dropLng = dr.getDropLng();

        tunnel_selected.setText(dr.getTunnel());
        // Spinner items are matched by their text, so a stored value that matches no current item
        // falls back to the hint.
        ePayment.setSelection(getIndex(ePayment,dr.getePayment()));
        taxi_type.setSelection(getIndex(taxi_type,dr.getTaxiType()));
        number_of_stops.setSelection(getIndex(number_of_stops,dr.getNumberStops()));

        if(dr.getNeedReceipt()){
            needReceipt.setChecked(true);
        }else{
            needReceipt.setChecked(false);
        }

        if(dr.getSafeDrive().equalsIgnoreCase("Y")){
            safeDrive.setChecked(true);
        }else{
            safeDrive.setChecked(false);
        }

        if(dr.getNeedReceipt()){
            needReceipt.setChecked(true);
        }else{
            needReceipt.setChecked(false);
        }

        if(dr.getHasWheelChair().equalsIgnoreCase("Y")){
            hasWheelChair.setChecked(true);
        }else{
            hasWheelChair.setChecked(false);
        }

        if(dr.getHasPet().equalsIgnoreCase("Y")){
            hasPet.setChecked(true);
        }else{
            hasPet.setChecked(false);
        }

        if(dr.getHasManyLuggage().equalsIgnoreCase("Y")){
            hasManyLuggage.setChecked(true);
        }else{
            hasManyLuggage.setChecked(false);
        }

        if(dr.getEngSpeak().equalsIgnoreCase("Y")){
            engSpeak.setChecked(true);
        }else{
            engSpeak.setChecked(false);
        }

        // Uses the same completeness rule as onActivityResult, so a request stored with "0.0"
        // coordinates gets no fare.
        if(pickUpLat != null
                && pickUpLng != null
                && dropLat != null
                && dropLng != null
                && !pickUpLat.equalsIgnoreCase("0.0")
                && !pickUpLng.equalsIgnoreCase("0.0")
                && !dropLat.equalsIgnoreCase("0.0")
                && !dropLng.equalsIgnoreCase("0.0")){

            new GetFare().execute();
        }
    }

    /**
     * Loads nearby drivers through my_client2 and redraws their markers, skipping the assigned
     * driver, whose marker highlightDriverLoc owns. Each marker's title is its driver id, so
     * removeMarkers and highlightDriverLoc can find it. A Fail status or a list that will not
     * parse leaves the old markers on the map and shows an error.
     */
    class GetLocations extends AsyncTask<String, String, String> {
        String toastText = "Internet Problem";
        ProgressDialog pDialog ;
        int error = 0;
        List<Driver> drivers = new ArrayList<Driver>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            drivers = new ArrayList<>();
            // The map from marker to driver is emptied before the request, so after a failure it
            // is empty even though old markers are still drawn.
            markers = new HashMap<Marker, Driver>();
        }

        @Override
        protected String doInBackground(String... args) {

            try{
                MultivaluedMap<String, String> formData = new MultivaluedHashMap();
                formData.add("id", UserInfo.getEmail());
                getCrediential();
                Response response = my_client2.target(GlobalVariable.API)
                        .path("driverLocation")
                        .path("getDriverLoc")
                        .request("application/json")
                        .method("POST",
                                Entity.form(formData));

                Gson gson = new Gson();
                String s = response.readEntity(String.class);
                ResponseObject responseObject = gson.fromJson(s, ResponseObject.class);

                if (responseObject != null) {
                    if (responseObject.getStatus().equalsIgnoreCase("Fail")) {
                        error = 1;
                    } else {
                        try {
                            if (responseObject.getDataList() != null) {
                                drivers = BaseFragment.fromJsonList( responseObject.getDataList(), Driver.class);
                            }
                        } catch (Exception ex) {
                            error = 1;
                        }
                    }
                }

            } catch (Exception e) {
                error = 1;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (error == 1) {

                if (Utils.isConnectingToInternet(con)) {
                    Toast.makeText(con, "GetLocations > Server is down. Please try again", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.showNoInternetDialog(con);
                }
                return;
            }

            removeMarkers();

            MarkerOptions markerOptions ;

            for (int i = 0; i < drivers.size(); i++) {
                // Assumes every driver has a non-null id.
                if(drivers.get(i).getId().equals(sDriverID)){
                    continue;
                }
                markerOptions = new MarkerOptions();
                // Coordinates arrive as text and must parse as doubles.
                markerOptions.position(new LatLng(Double.parseDouble(drivers.get(i).getLatitude()), Double.parseDouble(drivers.get(i).getLongitude())));
                markerOptions.icon(smallMarkerIcon);

                // While the map is not ready, drivers are neither drawn nor recorded in markers.
                if(googleMap!=null) {
                    Marker marker = googleMap.addMarker(markerOptions);
                    marker.setTitle(drivers.get(i).getId());
                    mapMarker.add(marker);
                    markers.put(marker,drivers.get(i));
                }
            }
        }
    }

    /**
     * Removes each titled marker in mapMarker whose title differs from the assigned driver's id.
     * The untitled assigned-driver marker is kept, a null sDriverID skips everything, and removed
     * markers stay in the list.
     */
    private void removeMarkers(){
        if(mapMarker!=null) {
            for (Marker m : mapMarker) {
                if (m == null || m.getTitle() == null || sDriverID == null) {
                    continue;
                }
                if (!m.getTitle().equalsIgnoreCase(sDriverID)) {
                    m.remove();
                }
            }
        }
    }

}
