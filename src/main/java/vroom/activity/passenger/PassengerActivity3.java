/*
 * Runs the passenger's taxi-booking screen. It shows a map at the current position, lets the user
 * set pick-up and drop-off by Places autocomplete, by speech or by preset choices, and collects
 * tunnel, stop and remark options through dialogs. It then sends the booking to the server. Most
 * trip state lives in shared fields: the pick-up and drop names and coordinate strings, the remark
 * flags and the rule lists. Several input paths write those fields, and GetFare and
 * SubmitTaxiRequest2 read them. Each onResume runs GetRate2, then updateInterface, then
 * refreshLabel, which set up the buttons and tags that the call-taxi handlers read. GetFare runs
 * whenever both ends have non-zero coordinates, and its reply reveals the extra and e-payment
 * sections that the submit step reads.
 */
package vroom.activity.passenger;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.yariksoffice.lingver.Lingver;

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

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vroom.activity.BaseActivity3;
import vroom.activity.CustomAd;
import vroom.activity.adapters.PhotoPreviewAdapter;
import vroom.activity.adapters.PhotoViewAdapter;
import vroom.activity.base.OnSyncPageChangeListener;
import vroom.activity.fragment.WorkaroundMapFragment;
import vroom.activity.interface2.AdvService;
import vroom.bobotaxi.passenger.R;
import vroom.config.App;
import vroom.data.DriverRequest;
import vroom.data.ResponseObject;
import vroom.data.adv.Adv;
import vroom.data.rule.BillingRule;
import vroom.data.rule.OptionRule;
import vroom.helper.ProperListView;
import vroom.util.CompanyInfo;
import vroom.util.GPSTracker;
import vroom.util.GlobalVariable;
import vroom.util.KeyPairBoolData;
import vroom.util.UserInfo;
import vroom.util.Utils;

/**
 * Acts as its own Play-services connection listener, fused-location listener and map-ready
 * callback, so connecting the client, getting location fixes and loading the map all call back
 * into this instance.
 */
public class PassengerActivity3 extends BaseActivity3 implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {
	private static final String TAG = "PassengerActivity3";
	/**
	 * Request code handed to the Play-services error dialog in checkPlayServices when the problem
	 * can be resolved by the user.
	 */
	static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Request code for the bulk permission request made in onCreate; onRequestPermissionsResult
	 * acts only on this code.
	 */
	private static final int ALL_PERMISSIONS_RESULT = 1011;
	/**
	 * Both location intervals are 5000 ms, so the fused provider aims for a fix every 5 seconds
	 * and delivers them no faster than that; each fix goes through onLocationChanged to
	 * updatePickUp.
	 */
	private static final long UPDATE_INTERVAL = 5000;
	private static final long FASTEST_INTERVAL = 5000; /* 5 secs */
	/**
	 * Request code for the Places autocomplete screen; onActivityResult uses the stored locType to
	 * decide whether the chosen place fills the pick-up or the drop-off.
	 */
	private static final int AUTOCOMPLETE_REQUEST_CODE = 22;
	/**
	 * The single marker for the user's position; onMapReady or updateMarker creates it, and later
	 * fixes only move it.
	 */
	private Marker marker;

	/**
	 * Reset to 0 in onCreate and set to 1 once GetAd has shown the ad dialog.
	 */
	static int advIndex;
	/**
	 * Static so that the static advDialogFragment can hand it to its pager adapters; onCreate
	 * replaces it with an empty list and GetAd only appends to it.
	 */
	static List<Adv> photoInfos=new ArrayList<Adv>();
	View ePaymentSection;
	View announcementSection;
	private TextView scheduleDateTime;
	private TextView scheduleDateTimeDisplay;
	/**
	 * Holds the chosen schedule time as "yyyy-MM-dd HH:mm", or empty when no time is set; its text
	 * is sent as the schedule field on submit and decides what the schedule button does.
	 */
	private TextView scheduleDateTimeVal;
	AdvService advService;
	/**
	 * Built in showHistoryDialog each time rides is non-empty; it reads the shared rides map.
	 */
	ListAdapter adapter;
	/**
	 * The delayed task posted by scheduleThread; onDestroy removes it from the handler.
	 */
	Runnable run;
	View v;
	private CheckBox cbEPayment;
	private CheckBox cbEPayment3;
	private TextView announcement;
	private TextView passengerAnnouncement;
	private ImageSpan octopusImg;
	private ImageSpan weChatPayImg;
	private ImageSpan aliPayImg;
	private ImageSpan payMeImg;
	private ImageSpan fpsImg;
	/**
	 * Height in pixels of every payment icon span; the width is fixed at 90, so each icon is drawn
	 * 90 x 90.
	 */
	private int specialTxtHeight=90;
	/**
	 * Filled in onRequestPermissionsResult with each requested permission that is still not
	 * granted; its first entry decides whether the rationale dialog appears.
	 */
	private ArrayList<String> permissionsRejected = new ArrayList<>();
	/**
	 * The permissions that were not yet granted when onCreate ran; onRequestPermissionsResult
	 * re-checks exactly this set.
	 */
	private ArrayList<String> permissionsToRequest;
	private ArrayList<String> permissions = new ArrayList<>();
	private GoogleApiClient googleApiClient;
	private LocationRequest locationRequest;
	/**
	 * Static geocoder in the device locale; used for reverse geocoding the current position in
	 * updatePickUp and for forward geocoding spoken place names in onActivityResult.
	 */
	public static Geocoder coder;

	private TextView custom_title;
	private ImageView has_selection;
	private CheckBox green_taxi;
	private CheckBox blue_taxi;
	private CheckBox red_taxi;
	private CheckBox any_taxi_type;
	private CheckBox any_harbour_tunnel;
	private CheckBox cross_harbour_tunnel;
	private CheckBox western_harbour_tunnel;
	private CheckBox eastern_harbour_tunnel;
	/**
	 * Static so the map touch listener in onMapReady can reach it; that listener stops this scroll
	 * view from taking over touches that start on the map.
	 */
	private static ScrollView mScrollView;
	/**
	 * Speech results come back under separate request codes for pick-up and drop-off so
	 * onActivityResult knows which field to fill.
	 */
	static final int REQ_CODE_SPEECH_INPUT_PICK = 100;
	static final int REQ_CODE_SPEECH_INPUT_DROP = 200;
	ProperListView rideList;
	private RadioButton pickRemark2;
	private RadioButton pickRemark3;
	private RadioButton pickRemark4;
	private RadioButton pickRemark5;
	private RadioButton destRemark2;
	private RadioButton destRemark3;
	private RadioButton destRemark4;
	private RadioButton destRemark5;
	public static GPSTracker gps;
	/**
	 * Last known fix read in onConnected; onLocationChanged has a parameter of the same name, so
	 * it does not update this field.
	 */
	public static Location location;
	private static boolean searchLocation;
	private CheckBox callTaxiSpecial;
	Button callTaxi;
	Button callTaxi2;
	View extraSection;
	private CheckBox cbCustom;

	CheckBox cbNeedReceipt;
	CheckBox cbSafeDrive;
	CheckBox cbHasWheelChair;
	CheckBox cbAirportWaitLug;
	CheckBox cbAirportReadyGo;
	CheckBox cbPortReadyGo;
	CheckBox cbHasPet;
	CheckBox cbHasManyLuggage;
	CheckBox cbEngSpeak;
	CheckBox cbNonSmokingCar;
	CheckBox cbCanWaitAWhile;
	CheckBox cbGreenTaxi;
	CheckBox cbNtCar;
	CheckBox cbTunnelOneFee;
	private TextView fareRemark;
	/**
	 * Read from CompanyInfo once, when the activity object is built; a key stored later by
	 * GetRate2 does not reach this field.
	 */
	String apiKey=CompanyInfo.getGoogleAPIKey();
	LatLng pickUpLatLng;
	LatLng dropLatLng;

	ProgressDialog pDialog;
	EditText otherMobile;
	String otherMobileTxt;

	/**
	 * Last position passed to updatePickUp; onMapReady centres the first marker here, so it sits
	 * at 0,0 until a fix has arrived.
	 */
	double pLatitude=0.0;
	double pLongitude=0.0;
	/**
	 * Set when the tunnel dialog closes; when both this and hasStopSelected are false the
	 * has_selection indicator is hidden.
	 */
	boolean hasTunnelSelected=false;
	boolean hasStopSelected=false;
	int remarkCounter=0;
	/**
	 * Last position given to updateMarker; sent as the user's own location with both the fare and
	 * the booking requests.
	 */
	Double userLat=0.0;
	Double userLng=0.0;
	/**
	 * Each remark flag is copied into its checkbox when the remark dialog opens, copied back when
	 * it closes, counted by setRemarkCount and sent as "Y" or "N" on submit.
	 */
	boolean safeDrive=false;
	boolean needReceipt=false;
	boolean hasWheelChair=false;
	boolean hasPet=false;
	boolean hasManyLuggage=false;
	boolean engSpeak=false;
	boolean nonSmokingCar=false;
	boolean canWaitAWhile=false;
	boolean greenTaxi=false;
	boolean ntCar=false;
	boolean tunnelOneFee=false;
	boolean airportWaitLug=false;
	boolean airportReadyGo=false;
	boolean portReadyGo=false;

	public PassengerActivity3() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else because the toasts, dialogs and network callbacks below all use
		// con as their context.
		con=this;

		setContentView(R.layout.driver_activity_layout3);

		// Base-class setup runs before the views below are looked up.
		this.preInit();
		this.init();

		extraRemark=(TextView)findViewById(R.id.extraRemark);
		ePaymentSection=findViewById(R.id.ePaymentSection);
		announcementSection=findViewById(R.id.announcementSection);
		announcement=(TextView)findViewById(R.id.announcement);
		passengerAnnouncement=(TextView)findViewById(R.id.passengerAnnouncement);
		callTaxiSpecial = (CheckBox) findViewById(R.id.callTaxiSpecial);
		callTaxiSGS = (CheckBox) findViewById(R.id.callTaxiSGS);
		callTaxiMemberRmk = (TextView) findViewById(R.id.callTaxiMemberRmk);
		callTaxiSGSRmk = (TextView) findViewById(R.id.callTaxiSGSRmk);
		callTaxi = (Button) findViewById(R.id.callTaxi);
		callTaxi2 = (Button) findViewById(R.id.callTaxi2);
		scheduleBtn = (Button) findViewById(R.id.scheduleBtn);
		callTaxiRmk = (TextView) findViewById(R.id.callTaxiRmk);
		updateServiceFee2 = (Button) findViewById(R.id.updateServiceFee2);

		// The fare remark, passenger announcement and rolling banner are shown only when
		// CompanyInfo holds non-empty text. They are set only here, so values that GetRate2 stores
		// later appear the next time the screen is created.
		if(CompanyInfo.getFareRemark()!=null && !CompanyInfo.getFareRemark().isEmpty()){
			extraRemark.setText(CompanyInfo.getFareRemark());
			extraRemark.setVisibility(View.VISIBLE);
		}else{
			extraRemark.setVisibility(View.GONE);
		}

		if(CompanyInfo.getPassengerAnnouncement()!=null && !CompanyInfo.getPassengerAnnouncement().isEmpty()){
			passengerAnnouncement.setText(CompanyInfo.getPassengerAnnouncement());
			passengerAnnouncement.setVisibility(View.VISIBLE);
		}else{
			passengerAnnouncement.setText("");
			passengerAnnouncement.setVisibility(View.GONE);
		}

		// Each payment logo is scaled to 90 x specialTxtHeight pixels and wrapped in a
		// baseline-aligned ImageSpan; showEPaymentSection places these spans inside the e-payment
		// checkbox labels.
		Drawable octopusIcon = getResources().getDrawable(R.drawable.octopus);
		octopusIcon.setBounds(0, 0, 90, specialTxtHeight);
		octopusImg = new ImageSpan(octopusIcon, ImageSpan.ALIGN_BASELINE);

		Drawable weChatPayIcon = getResources().getDrawable(R.drawable.wechat);
		weChatPayIcon.setBounds(0, 0, 90, specialTxtHeight);
		weChatPayImg = new ImageSpan(weChatPayIcon, ImageSpan.ALIGN_BASELINE);

		Drawable aliPayIcon = getResources().getDrawable(R.drawable.alipay_sign);
		aliPayIcon.setBounds(0, 0, 90, specialTxtHeight);
		aliPayImg = new ImageSpan(aliPayIcon, ImageSpan.ALIGN_BASELINE);

		Drawable payMeIcon = getResources().getDrawable(R.drawable.payme);
		payMeIcon.setBounds(0, 0, 90, specialTxtHeight);
		payMeImg = new ImageSpan(payMeIcon, ImageSpan.ALIGN_BASELINE);

		Drawable fpsIcon = getResources().getDrawable(R.drawable.fpsicon);
		fpsIcon.setBounds(0, 0, 90, specialTxtHeight);
		fpsImg = new ImageSpan(fpsIcon, ImageSpan.ALIGN_BASELINE);

		cbEPayment = (CheckBox) findViewById(R.id.cbEPayment);
		cbEPayment3 = (CheckBox) findViewById(R.id.cbEPayment3);

		if(CompanyInfo.getRollingBanner()!=null && !CompanyInfo.getRollingBanner().isEmpty()){
			announcementSection.setVisibility(View.VISIBLE);
			announcement.setVisibility(View.VISIBLE);
			announcement.setText(CompanyInfo.getRollingBanner());
		}else{
			announcementSection.setVisibility(View.GONE);
			announcement.setVisibility(View.GONE);
			announcement.setText("");
		}

		KeyPairBoolData oct=new KeyPairBoolData();
		oct.setId(0L);
		oct.setName(getString(R.string.octopus));
		oct.setSelected(false);

		KeyPairBoolData wc=new KeyPairBoolData();
		wc.setId(1L);
		wc.setName(getString(R.string.by_alipay));
		wc.setSelected(false);

		List<KeyPairBoolData> epaymentOption=new ArrayList<KeyPairBoolData>();
		epaymentOption.add(oct);
		epaymentOption.add(wc);

		extraSection=findViewById(R.id.extraSection);

		KeyPairBoolData red=new KeyPairBoolData();
		red.setId(0L);
		red.setName(getString(R.string.red_taxi));
		red.setSelected(false);

		KeyPairBoolData green=new KeyPairBoolData();
		green.setId(1L);
		green.setName(getString(R.string.green_taxi));
		green.setSelected(false);

		KeyPairBoolData blue=new KeyPairBoolData();
		blue.setId(2L);
		blue.setName(getString(R.string.blue_taxi));
		blue.setSelected(false);

		List<KeyPairBoolData> carType=new ArrayList<KeyPairBoolData>();
		carType.add(red);
		carType.add(green);
		carType.add(blue);

		cbCustom=(CheckBox) findViewById(R.id.cbCustom);

		has_selection=(ImageView)findViewById(R.id.has_selection);
		// The ad index and ad list are static and outlive this instance, so they are reset here;
		// otherwise ads loaded by an earlier instance would be shown again.
		advIndex=0;
		photoInfos=new ArrayList<Adv>();

		final Intent intent=getIntent();

		// When GPS is off the user is only prompted to turn it on; the screen keeps loading either
		// way.
		if(!Utils.isGPSOn(this)){
			GPSTracker.showSettingsAlert(this);
		}

		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Only permissions not yet granted are requested; when all are granted no dialog appears
		// and onRequestPermissionsResult is not called.
		permissionsToRequest = permissionsToRequest(permissions);
		if (permissionsToRequest.size() > 0){
			requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
		}

		tSpecialRequest = (EditText)findViewById(R.id.special_request);

		// Both call buttons sit in buttonList so that a tap disables them together and a second
		// tap cannot start another submit; callTaxiPressed calls enableButton again when
		// validation fails.
		buttonList.add(callTaxi);
		buttonList.add(callTaxi2);

		mScrollView = (ScrollView) findViewById(R.id.scrollMap);

		stop_selected=(TextView)findViewById(R.id.stop_selected);
		tunnel_selected=(TextView)findViewById(R.id.tunnel_selected);
		tunnel_selected.setText(getString(R.string.select_tunnel));
		tunnel_choice = (ImageView) findViewById(R.id.tunnel_choice);
		tunnel_choice.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				showTunnelChoiceDialog();
			}
		});
		
		
		// The pressed button's tag becomes selectedBR, the billing rule sent with the booking;
		// updateInterface sets callTaxi2's tag to "2" or "3" from the loaded rules.
		callTaxi.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				for(Button b: buttonList){
					if(b!=null)
						b.setEnabled(false);
				}

				selectedBR=(String)callTaxi.getTag();
				callTaxiPressed();
			}
		});

		callTaxi2.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				for(Button b: buttonList){
					b.setEnabled(false);
				}

				selectedBR=(String)callTaxi2.getTag();
				callTaxiPressed();
			}
		});

		advanceOption=findViewById(R.id.advanceOption);
		fareRemark=(TextView)findViewById(R.id.fareRemark);
	    remark_count=(TextView)findViewById(R.id.remark_count);
	    remindDriver=(Button)findViewById(R.id.remindDriver);
	    remindDriver.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				showRemarkChoiceDialog();
			}
		});
	    
	    scheduleDateTimeVal=(TextView)findViewById(R.id.scheduleDateTimeVal);

	    otherMobile = (EditText)findViewById(R.id.otherMobile);
		// Pre-fill with the user's number, leaving out the local 852 prefix
		if(otherMobile!=null && UserInfo.getPhonenumber()!=null){
			if(UserInfo.getMobilePrefix().contains("852")) {
				otherMobile.setText(UserInfo.getPhonenumber());
			}else{
				// For any other prefix the prefix and number are joined with no separator, e.g.
				// prefix "+86" and number "1234" give "+861234"; checkIfValidOtherMobile later
				// requires 8 to 13 characters.
				otherMobile.setText(UserInfo.getMobilePrefix() + UserInfo.getPhonenumber());
			}
		}

		ImageButton speak = (ImageButton) findViewById(R.id.btnSpeakPickUp);
		speak.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				promptSpeechInput("Pick");
			}
		});


		tripHistory = (Button)findViewById(R.id.recall);
		tripHistory.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// LoadHistory fetches past rides in the background and opens the history dialog
				// once they arrive.
				LoadHistory lH = new LoadHistory();
				lH.execute();
			}
		});

		// Places is initialised once per process. Its result language follows the device: "en"
		// gives English, the tag "zh-cn" gives Simplified Chinese and every other locale gives
		// Traditional Chinese. Nothing is initialised while apiKey is null.
		if (! Places.isInitialized()) {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
				if (apiKey != null) {
					Places.initialize(con, apiKey, Locale.ENGLISH);
				}
			}else if(Locale.getDefault().toLanguageTag().equalsIgnoreCase("zh-cn")) {
				if (apiKey != null) {
					Places.initialize(con, apiKey, Locale.SIMPLIFIED_CHINESE);
				}
			}else{
				if (apiKey != null) {
					Places.initialize(con, apiKey, Locale.TRADITIONAL_CHINESE);
				}
			}

		}

		coder = new Geocoder(this, Locale.getDefault());
		// The client is only built here; onStart connects it, and onConnected then seeds the
		// pick-up and starts location updates.
		checkPlayServices();
		googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		// Read on the UI thread below to seed the pick-up before the fused client has connected.
		gps=new GPSTracker(this);

		// With no time set, the button opens the picker. With a time set, it asks to cancel:
		// confirming clears the stored value and resets the label, while the negative button
		// reopens the picker to choose another time.
		if(scheduleBtn!=null) {
			scheduleBtn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					closeHistoryDialog();
					String scheduleTime = scheduleDateTimeVal.getText().toString();
					if (scheduleTime == null || scheduleTime.isEmpty()) {
						showScheduleDialog();
					} else {
						if (scheduleDateTimeVal != null) {
							new AlertDialog.Builder(PassengerActivity3.this)
									.setMessage(getString(R.string.cancel_appointment_msg))
									.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											scheduleDateTimeVal.setText("");
											scheduleBtn.setText(getString(R.string.schedule));

										}
									})
									.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											showScheduleDialog();
										}
									})
									.create().show();
						}

					}
				}
			});
		}

		// Tapping either location field opens autocomplete; the string passed in is stored in
		// locType and matched case-insensitively against "pickUp" when the result comes back.
		pickUpView=(TextView)findViewById(R.id.pickUpLoc);
		pickUpView.setOnClickListener(view -> onSearchCalled("pickUp"));
		dropView=(TextView)findViewById(R.id.dropLoc);
		dropView.setOnClickListener(view -> onSearchCalled("drop"));

		// When an order is passed in, the screen loads that order instead of showing ads and the
		// last active ride.
		scheduleOrder=(DriverRequest) intent.getSerializableExtra("scheduleOrder");

		// The thread only posts back to the UI thread, so the map setup and loading run on the
		// main thread after onCreate has returned.
		Thread t = new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						initilizeMap();
						// updatePickUp ignores a zero latitude or longitude, so a GPSTracker
						// without a fix leaves the pick-up empty.
						if(gps!=null)
							updatePickUp(gps.getLatitude(), gps.getLongitude());

						// A normal open checks for new ads and restores any active ride. With an
						// order passed in, that order becomes the current request, its timer
						// starts now, preLoadDr fills the form and the right panel is refreshed.
						if(scheduleOrder==null) {
							checkIfGetAdv(); //Check if got any adv newer than last stored modify date
							getLastActiveRide();
						}else{
							dr=scheduleOrder;
							startDate=new Date();
							taxiReqID=dr.getId();
							preLoadDr(dr); //Process Re-order if there is any
							updateRightPanel();
						}
					}
				});
			}
		};
		t.start();

	}

	/**
	 * Offers times from now to two days ahead in 10-minute steps. The chosen time is shown on the
	 * button as "HH:mm" when it is today and as "dd/MM HH:mm" otherwise; scheduleDateTimeVal gets
	 * the full "yyyy-MM-dd HH:mm" value that is sent on submit.
	 */
	private void showScheduleDialog() {
		Date mineDaysFromDate = new Date();  //start from now
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mineDaysFromDate);
		calendar.add(Calendar.DATE, 2);
		Date maxDaysFromDate = calendar.getTime();

		new SingleDateAndTimePickerDialog.Builder(con)
				.minutesStep(10)
				.title(getString(R.string.schedule_up_to))
				.mustBeOnFuture()
				.minDateRange(mineDaysFromDate) //minimum selectable date
				.maxDateRange(maxDaysFromDate) //maximum selectable date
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
						SimpleDateFormat sdf;
						// For example, a time tomorrow at 14:30 shows as its day/month plus 14:30
						// on the button, while the stored value keeps the year, month, day and
						// 14:30.
						if (DateUtils.isToday(date.getTime())) {
							sdf = new SimpleDateFormat("HH:mm");
						} else {
							sdf = new SimpleDateFormat("dd/MM HH:mm");
						}
						scheduleBtn.setText(sdf.format(date));
						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						scheduleDateTimeVal.setText(sdf.format(date));
					}
				})

				.display();
	}

	/**
	 * Shows the current service fee on the update button when one is set, then checks the other
	 * mobile number, then the pick-up name, then the drop name. The first failure shows a toast
	 * and re-enables the buttons. Only when all checks pass does it enable cancelling, disable the
	 * call buttons and submit.
	 */
	private void callTaxiPressed(){
		if(serviceFeeDisplay!=null && iServiceFee!=0){
			updateServiceFee2.setText(getString(R.string.update_service_fee2)+" ($" + iServiceFee + ")");
		}

		if(! checkIfValidOtherMobile()) {
			enableButton();
		} else{

			if (pickUpName.isEmpty()){
				Toast.makeText(this, getString(R.string.enter) + " " + getString(R.string.startPoint),
						Toast.LENGTH_LONG).show();
				enableButton();
			}
			else if (dropName.isEmpty()) {
				Toast.makeText(this, getString(R.string.enter) + " " + getString(R.string.endPoint),
						Toast.LENGTH_LONG).show();
				enableButton();
			}
			else if (!checkIfValidOtherMobile()) {

				enableButton();
			} else {
				bCancelOrder = false;
				if(cancel_order!=null)
					cancel_order.setEnabled(true);
				disableButton();

				SubmitTaxiRequest2();
			}
		}

	}

	/**
	 * Resets the ride state, builds the tunnel, payment, special-request and option fields from
	 * the current UI, and sends the booking. On success it stores the new request and the waiting
	 * deadline; on failure it returns the screen to the pending state.
	 */
	public void SubmitTaxiRequest2() {
		try {
			rides = new LinkedHashMap<>();
			startDate = new Date();
			OptionRule selectedOption = null;
			dr = null;
			driverNotified = 5;

			// The placeholder label means no tunnel was chosen, so an empty tunnel is sent.
			String tunnel = tunnel_selected.getText().toString().trim();
			if (tunnel.equalsIgnoreCase(getString(R.string.select_tunnel)))
				tunnel = "";

			// Payment names are joined with commas. Octopus, PayMe and FPS follow cbEPayment, and
			// AliPay and WeChat Pay follow cbEPayment3, each only when its CompanyInfo flag is
			// "Y". For example, with Octopus and FPS enabled, cbEPayment checked and cbEPayment3
			// unchecked, the result is the Octopus name, a comma, then the FPS name.
			String ePayment = "";
			if (CompanyInfo.getShowOctopus().equalsIgnoreCase("Y") && cbEPayment.isChecked()) {
				ePayment += getString(R.string.octopus);
			}
			if (CompanyInfo.getShowPayMe().equalsIgnoreCase("Y") && cbEPayment.isChecked()) {
				if (!ePayment.isEmpty())
					ePayment += ",";
				ePayment += getString(R.string.by_payme);
			}
			if (CompanyInfo.getShowFPS().equalsIgnoreCase("Y") && cbEPayment.isChecked()) {
				if (!ePayment.isEmpty())
					ePayment += ",";
				ePayment += getString(R.string.by_fps);
			}
			if (CompanyInfo.getShowAliPay().equalsIgnoreCase("Y") && cbEPayment3.isChecked()) {
				if (!ePayment.isEmpty())
					ePayment += ",";
				ePayment += getString(R.string.alipay);
			}
			if (CompanyInfo.getShowWeChatPay().equalsIgnoreCase("Y") && cbEPayment3.isChecked()) {
				if (!ePayment.isEmpty())
					ePayment += ",";
				ePayment += getString(R.string.by_wechat_pay);
			}

			String specialRequest = tSpecialRequest.getText().toString();
			// The custom option's label is appended to the typed special request, with a space
			// only when the typed text is not empty.
			if (cbCustom.isChecked()) {
				specialRequest = specialRequest + (specialRequest.isEmpty() ? "" : " ") + cbCustom.getText();
			}

			pService = ((App) getApplication()).getApiService();
			optionIDList = "";
			String optionID = "";
			String driverLabel = "";
			// The special and SGS option tags are concatenated into optionID. With both checked
			// and tags "2" and "8", optionID becomes "28"; the second lookup then matches no rule
			// id, so selectedOption and driverLabel keep the values found for the special option.
			if (callTaxiSpecial.isChecked()) {
				optionID += callTaxiSpecial.getTag().toString();
				optionIDList += callTaxiSpecial.getTag().toString();
				if (!optionID.isEmpty()) {
					for (OptionRule or : optionRules) {
						if (or.getId().equalsIgnoreCase(optionID))
							selectedOption = or;
					}
				}
				driverLabel = selectedOption != null ? selectedOption.getDriver_label() : "";
			}
			if (callTaxiSGS.isChecked()) {
				optionID += callTaxiSGS.getTag().toString();
				optionIDList += callTaxiSGS.getTag().toString();
				if (!optionID.isEmpty()) {
					for (OptionRule or : optionRules) {
						if (or.getId().equalsIgnoreCase(optionID))
							selectedOption = or;
					}
				}
				if (selectedOption != null)
					driverLabel = selectedOption.getDriver_label();
			} else {
				// When SGS is not checked, every "8" is removed from the billing rule string
				// before it is sent.
				selectedBR = selectedBR.replace("8", "");
			}

			// The sent mobile is the trimmed prefix followed by the number; a null prefix leaves
			// the number alone.
			String mobile = (UserInfo.getMobilePrefix() != null ? UserInfo.getMobilePrefix().trim() : "")
					+ UserInfo.getPhonenumber();

			// Arguments are positional and must stay in the order of the service method. Remark
			// flags go as "Y" or "N", the schedule value is empty when no time is set, and the
			// other mobile is empty when its view is absent.
			pService.submitTaxiRequest(UserInfo.getId(),
					UserInfo.getName(),
					mobile,
					userLat,
					userLng,
					pickUpID,
					pickUpName,
					pickUpAddr,
					pickUpLat,
					pickUpLng,
					pickUpRoute,
					pickUpStreetNo,
					pickUpDistrict,
					dropID,
					dropName,
					dropAddr,
					dropLat,
					dropLng,
					dropRoute,
					dropStreetNo,
					dropDistrict,
					specialRequest,
					String.valueOf(iServiceFee),
					safeDrive ? "Y" : "N",
					needReceipt ? "Y" : "N",
					hasWheelChair ? "Y" : "N",
					hasPet ? "Y" : "N",
					hasManyLuggage ? "Y" : "N",
					engSpeak ? "Y" : "N",
					nonSmokingCar ? "Y" : "N",
					canWaitAWhile ? "Y" : "N",
					greenTaxi ? "Y" : "N",
					tunnelOneFee ? "Y" : "N",
					pickUpRemark,
					destRemark,
					selectedBR,
					tunnel,
					stop_selected.getText().toString(),
					"",
					ePayment,
					scheduleDateTimeVal.getText().toString(),
					otherMobile != null ? otherMobile.getText().toString() : "",
					optionID,
					driverLabel,
					airportWaitLug ? "Y" : "N",
					airportReadyGo ? "Y" : "N",
					portReadyGo ? "Y" : "N"
			).enqueue(new Callback<ResponseObject>() {
				@Override
				public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
					// A reply with no body puts the screen back to pending and reports the server
					// as down.
					ro=response.body();
					if(ro==null){
						pendingState();
						Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
						return;
					}

					// Error code "010" and "015" each write a message to the drawer status and
					// show a toast with the matching user_inactive or user_locked text. An empty
					// code is treated as a connection problem: a toast when online, otherwise the
					// no-internet dialog.
					if(ro.getStatus().equalsIgnoreCase("fail") && ro!=null){
						error=1;
						ro.getMessage();
						String sErrMsg=ro.getErrorCode();
						pendingState();
						if(!sErrMsg.isEmpty()){
							if(sErrMsg.equalsIgnoreCase("010")){
								//Update status on Navigation drawer
								tStatus.setText(getString(R.string.error)+": "+getString(R.string.user_inactive));
								Toast.makeText(con, getString(R.string.error)+": "+getString(R.string.user_inactive), Toast.LENGTH_LONG).show();
							}
							if(sErrMsg.equalsIgnoreCase("015")){
								//Update status on Navigation drawer
								tStatus.setText(getString(R.string.error)+": "+getString(R.string.user_locked));
								Toast.makeText(con, getString(R.string.error)+": "+getString(R.string.user_locked), Toast.LENGTH_LONG).show();
							}
						}else{
							if(Utils.isConnectingToInternet(con))
								Toast.makeText(con, "SubmitTaxiRequest > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
							else
								Utils.showNoInternetDialog(con);
						}
					}else{
						// On success the reply data is the new DriverRequest. Its id becomes
						// taxiReqID, and driver coordinates are copied only when present.
						dr=gson.fromJson(ro.getData(), DriverRequest.class);
						if(dr!=null){
							taxiReqID=dr.getId();
							if(dr.getDriverLat()!=null) sDriverLat=dr.getDriverLat();
							if(dr.getDriverLng()!=null) sDriverLng=dr.getDriverLng();
						}
						try {
							// data2 is the number of seconds to wait; if it does not parse,
							// waitingSecond keeps its previous value.
							waitingSecond=Integer.parseInt(ro.getData2());
						} catch (Exception e) {
							e.printStackTrace();
						}
						target_Date=new Date();
						// Date.setSeconds rolls over into minutes, so with waitingSecond 90 the
						// deadline becomes one minute and 30 seconds from now.
						target_Date.setSeconds(target_Date.getSeconds()+waitingSecond);
						updateRightPanel();
						tStatus.setText(getString(R.string.status_0_waiting));
					}
				}

				@Override
				public void onFailure(Call<ResponseObject> call, Throwable t) {
					Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens full-screen Places autocomplete limited to country code "HK", asking for id, name,
	 * address, coordinates and address components. locType is stored first because
	 * onActivityResult needs it to decide which end to fill.
	 */
	public void onSearchCalled(String locType) {
		// Set the fields to specify which types of place data to return.

		List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS);
		new Autocomplete.IntentBuilder(
				AutocompleteActivityMode.OVERLAY, fields);

		// Start the autocomplete intent.
		Intent fullScreen = new Autocomplete.IntentBuilder(
				AutocompleteActivityMode.FULLSCREEN, fields).setCountry("HK")
				.build(this);

		this.locType=locType;
		searchLocation=true;

		startActivityForResult(fullScreen, AUTOCOMPLETE_REQUEST_CODE);
	}

	/**
	 * Stores the position, then moves the marker and reverse geocodes up to two addresses, using
	 * the first address line of the first one. The pick-up is filled only while pickUpName is
	 * empty, so the 5-second location updates never overwrite a place the user has chosen. A zero
	 * latitude or longitude skips everything except storing, and a geocoder IOException leaves the
	 * pick-up unchanged.
	 */
	public void updatePickUp(double lat, double lng){
		pLatitude=lat;
		pLongitude=lng;
		if(pLatitude!=0 && pLongitude!=0) {
			updateMarker(pLatitude, pLongitude);

			List<Address> addresses = null;
			try {
				addresses = coder.getFromLocation(pLatitude, pLongitude, 2);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				String street = address.getAddressLine(0);  //building, street
				String district = address.getAddressLine(1);
				String area = address.getLocality(); //Island
				String edn = address.getAdminArea(); //Edn
				String country = address.getCountryName(); //'Hong Kong'
				String postalcode = address.getPostalCode(); //postalcode
				if(pickUpName.isEmpty()) {
					pickUpView.setText(street);
					this.pickUpName = street;
					this.pickUpLat=""+lat;
					this.pickUpLng=""+lng;
				}
			}
		}
	}

	/**
	 * Always records the position as the user's location. Before the map exists it only starts map
	 * loading, and onMapReady then places the marker at pLatitude and pLongitude. Once the map
	 * exists it creates or moves the single marker and recentres at zoom 15.
	 */
	public void updateMarker(double lat, double lng) {
		userLat = lat;
		userLng = lng;
		if (googleMap == null) {
			this.initilizeMap();
		} else {
			if(marker!=null)
				marker.setPosition(new LatLng(lat, lng));
			else
				marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));

			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 15));
		}
	}
	
	// Showing google speech input dialog
    private void promptSpeechInput(String target) {
        // Starts free-form recognition in the device language. The target is matched
        // case-insensitively against "PICK" and "DROP", and any other value starts nothing. A
        // device with no recognizer gets a toast instead of a crash.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
        	if(target.equalsIgnoreCase("PICK") )
        		startActivityForResult(intent, REQ_CODE_SPEECH_INPUT_PICK);
        	else if(target.equalsIgnoreCase("DROP") )
        		startActivityForResult(intent, REQ_CODE_SPEECH_INPUT_DROP);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(con,
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Calls the ad service's login for the passenger role. On a "fail" status with an empty error
	 * code it reports an invalid login or no connection, and a non-empty code is ignored. On
	 * success the message holds the newest ad modification time, which is stored when nothing is
	 * stored yet or when it is later than the stored one. GetAd then runs after any successful
	 * reply, whether or not the time changed.
	 */
	public void checkIfGetAdv(){

			advService= ((App)getApplication()).getApiService2();

			advService.login("passenger").enqueue(new Callback<ResponseObject>() {
				@Override
				public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
					try {
						ro=response.body();

						if(ro!=null){
							if(ro.getStatus().equalsIgnoreCase("fail")){
								String sErrMsg=ro.getErrorCode();
								if(sErrMsg.isEmpty()){
									if(Utils.isConnectingToInternet(con))
										Toast.makeText(con, getString(R.string.invalidLogin), Toast.LENGTH_LONG).show();
									else
										Utils.showNoInternetDialog(con);
								}
							}else{
								String dMaxMod=ro.getMessage();
								if(dMaxMod!=null && !dMaxMod.isEmpty()){
									String sLastMax=sh.getString("lastAdvModDate", "");
									SharedPreferences.Editor editor=sh.edit();
									// For example, a stored "yyyy-MM-dd 10:00:00" and a received
									// value for the same day at 11:00:00 give true, so 11:00:00 is
									// committed.
									if(sLastMax.isEmpty() || chkIfBefore(sLastMax,dMaxMod)){
										editor.putString("lastAdvModDate", dMaxMod);
										editor.commit();//Update lastModDate
									}
								}
								GetAd();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Call<ResponseObject> call, Throwable t) {
					Log.d("BBT onFailure", t.toString());
				}
			});
		}

	/**
	 * Returns true only when lastMaxMod is strictly earlier than newDate; equal times give false.
	 * If either string fails to parse, convertToDate returns null and compareTo throws; in
	 * checkIfGetAdv that exception is caught, so nothing is stored and GetAd is skipped.
	 */
	public boolean chkIfBefore(String lastMaxMod, String newDate) {
		Date date1 = convertToDate(lastMaxMod);
		Date date2 = convertToDate(newDate);
		if (date1.compareTo(date2) < 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device time zone and returns null instead of throwing
	 * when the text does not match.
	 */
	public static Date convertToDate(String input) {
		Date date = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//If not specify your SimpleDateFormat will automatically is set up as your default TimeZone.
		try {
			date = dateFormat.parse(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Keeps the order of the wanted list and returns only the permissions not yet granted; an
	 * empty result means nothing needs to be asked.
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

	private boolean hasPermission(String permission) {
		return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * Needs either fine or coarse location; with neither it returns without seeding the pick-up or
	 * starting updates. Otherwise the last known fix, when there is one, seeds the pick-up before
	 * continuous updates begin.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		if (location != null) {
			updatePickUp(location.getLatitude(), location.getLongitude());
		}

		startLocationUpdates();
	}

	/**
	 * Returns false whenever Play services is unavailable. A resolvable problem only builds the
	 * error dialog, and an unresolvable one closes the activity.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if(result != ConnectionResult.SUCCESS) {
			if(googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result,
						PLAY_SERVICES_RESOLUTION_REQUEST);
			} else {
				finish();
			}

			return false;
		}

		return true;
	}
	
	/**
	 * Connecting here pairs with the disconnect in onStop. onPause also disconnects, so location
	 * updates stop whenever the screen loses focus, and only the next onStart reconnects.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}
	
	/**
	 * Rates, options and company settings are fetched again on every resume, so button labels and
	 * visibility follow the latest server values.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		appIsClosing=false;
		bindNavigationDrawer();

		GetRate2();
	}
	
	/**
	 * Picks English or Chinese texts from the Lingver language. Billing rule "1" labels callTaxi,
	 * and rules "2" and "3" both label callTaxi2, so when both are present the later one in the
	 * list wins. Option "2" labels the special checkbox and option "8" labels the SGS checkbox. In
	 * English, the option remarks are hidden when empty; the Chinese branch only sets their text
	 * and leaves visibility as updateInterface set it.
	 */
	public void refreshLabel() {
			if(Lingver.getInstance().getLanguage().equalsIgnoreCase("en")){
				cbCustom.setText(CompanyInfo.getTxtSecOptionEng());
				callTaxiRmk.setText(CompanyInfo.getBottomRemarkEng());
				callTaxiRmk.setVisibility(View.VISIBLE);
				for (BillingRule br : billRules) {
					if(br.getId().equalsIgnoreCase("1")){
						callTaxi.setText(br.getPrice_name_eng());
					}else if(br.getId().equalsIgnoreCase("2")){
						callTaxi2.setText(br.getPrice_name_eng());
					}else if(br.getId().equalsIgnoreCase("3")){
						callTaxi2.setText(br.getPrice_name_eng());
					}
				}

				for (OptionRule or : optionRules) {
					if(or.getId().equalsIgnoreCase("2")){
						callTaxiSpecial.setText(or.getPrice_name_eng());
						callTaxiMemberRmk.setText(or.getItem_remark_eng());
						if(or.getItem_remark_eng()==null || or.getItem_remark_eng().isEmpty()) {
							callTaxiMemberRmk.setVisibility(View.GONE);
						}else{
							callTaxiMemberRmk.setText(or.getItem_remark_eng());
							callTaxiMemberRmk.setVisibility(View.VISIBLE);
						}
					}
					if(or.getId().equalsIgnoreCase("8")){
						callTaxiSGS.setText(or.getPrice_name_eng());
						if(or.getItem_remark_eng()==null || or.getItem_remark_eng().isEmpty()){
							callTaxiSGSRmk.setVisibility(View.GONE);
						}else{
							callTaxiSGSRmk.setText(or.getItem_remark_eng());
							callTaxiSGSRmk.setVisibility(View.VISIBLE);
						}
					}
				}
			}else{
				cbCustom.setText(CompanyInfo.getTxtSecOptionChi());
				callTaxiRmk.setText(CompanyInfo.getBottomRemark());
				callTaxiRmk.setVisibility(View.VISIBLE);
				for (BillingRule br : billRules) {
					if(br.getId().equalsIgnoreCase("1")){
						callTaxi.setText(br.getPrice_name_chi());
					}else if(br.getId().equalsIgnoreCase("2")){
						callTaxi2.setText(br.getPrice_name_chi());
					}else if(br.getId().equalsIgnoreCase("3")){
						callTaxi2.setText(br.getPrice_name_chi());
					}
				}

				for (OptionRule or : optionRules) {
					if(or.getId().equalsIgnoreCase("2")){
						callTaxiSpecial.setText(or.getPrice_name_chi());
						callTaxiMemberRmk.setText(or.getItem_remark_chi());
					}
					if(or.getId().equalsIgnoreCase("8")){
						callTaxiSGS.setText(or.getPrice_name_chi());
						callTaxiSGSRmk.setText(or.getItem_remark_chi());
					}
				}
			}

		// The custom option checkbox is shown only when showNTTaxi is "Y".
		if(CompanyInfo.getShowNTTaxi().equalsIgnoreCase("Y")) {
			cbCustom.setVisibility(View.VISIBLE);
		}else{
			cbCustom.setVisibility(View.GONE);
		}
	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
	}
	
	/**
	 * Shows a toast when neither location permission is granted and then goes on to request
	 * updates. It asks for high-accuracy fixes every 5 seconds with this activity as the listener,
	 * so each fix arrives in onLocationChanged.
	 */
	private void startLocationUpdates() {
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			Toast.makeText(this,
					"You need to enable permissions to display location !", Toast.LENGTH_SHORT).show();

		}

		locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(UPDATE_INTERVAL);
		locationRequest.setFastestInterval(FASTEST_INTERVAL);
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	/**
	 * The parameter hides the static location field, so each fix goes straight to updatePickUp;
	 * that moves the marker, and it fills the pick-up name only while the name is empty.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// You need to ask the user to enable the permissions
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			Toast.makeText(this,
					"You need to enable permissions to display location !", Toast.LENGTH_SHORT).show();

		}

		if(location!=null){
			updatePickUp(location.getLatitude(), location.getLongitude());
		}
	}

	/**
	 * Collects every requested permission still denied. If the system says a rationale should be
	 * shown for the first of them, a dialog offers to ask again for all denied ones. When nothing
	 * is denied, the location client is connected. When permissions are denied and no rationale is
	 * due, nothing further happens.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case ALL_PERMISSIONS_RESULT:
				for (String perm : permissionsToRequest) {
					if (!hasPermission(perm)) {
						permissionsRejected.add(perm);
					}
				}

				if (permissionsRejected.size() > 0) {

					if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
						new AlertDialog.Builder(PassengerActivity3.this).
								setMessage("These permissions are mandatory to get your location. You need to allow them.").
								setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										requestPermissions(permissionsRejected.toArray(
												new String[permissionsRejected.size()]), ALL_PERMISSIONS_RESULT);
									}
								}).
								setNegativeButton("Cancel", null).
								create().show();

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
	 * Hides the layout that directly contains the tapped view; the cast requires that parent to be
	 * a LinearLayout.
	 */
	public void Cancel(View v){
		LinearLayout lParent=(LinearLayout)v.getParent();
		lParent.setVisibility(View.GONE);
	}

	/**
	 * Posts a single task 10 seconds ahead that replaces the GPS tracker when the device is online
	 * and shows a toast otherwise; it is not reposted, so it runs once per call.
	 */
	public void scheduleThread(){
		handler=new Handler();
		run=new Runnable()
		{
			public void run()
			{
				if(Utils.isConnectingToInternet(PassengerActivity3.this)){
					gps=new GPSTracker(con);
				}else{
					Toast.makeText(con, "Internet is not active", Toast.LENGTH_SHORT).show();

				}
			}
		};
		handler.postDelayed(run, 10000);
	}
	
	  /**
	   * Stops the tracker and removes any pending scheduleThread task so it cannot run after the
	   * activity is gone.
	   */
	  @Override
	  protected void onDestroy() {
	    super.onDestroy();  
	    gps.stopUsingGPS();
	    if(handler!=null){
	    	handler.removeCallbacks(run);
	    	run=null;
	    }
	  } 

	  /**
	   * Handles three kinds of result: autocomplete places, spoken pick-up text and spoken drop
	   * text. After any result, if all four coordinate strings are non-null and none is "0.0", a
	   * fare estimate is requested.
	   */
	  @Override
	  protected void	onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
		  if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
			  if (resultCode == RESULT_OK) {
				  try {
					  Place place = Autocomplete.getPlaceFromIntent(data);
							  if (place.getLatLng() != null) {
								  String address = place.getAddress();

								  // The place fills the pick-up when locType is "pickUp" and the
								  // drop-off otherwise. District, route and street number are
								  // cleared first and then taken from the components whose types
								  // include "neighborhood", "route" and "street_number"; when
								  // several components share a type, the last one wins.
								  if (locType.equalsIgnoreCase("pickUp")) {
									  pickUpView.setText(place.getName());
									  this.pickUpName = place.getName();
									  this.pickUpID = place.getId();
									  this.pickUpAddr = place.getAddress();
									  pickUpLatLng = place.getLatLng();
									  pickUpDistrict = "";
									  pickUpRoute = "";
									  pickUpStreetNo = "";
									  List<AddressComponent> addressComponents = place.getAddressComponents().asList();

									  for (AddressComponent ac : addressComponents) {
										  if (ac.getTypes().contains("neighborhood")) {
											  pickUpDistrict = ac.getName();
										  }
										  if (ac.getTypes().contains("route")) {
											  pickUpRoute = ac.getName();
										  }
										  if (ac.getTypes().contains("street_number")) {
											  pickUpStreetNo = ac.getName();
										  }
									  }
									  // Coordinates are stored as strings because GetFare and the
									  // booking request send them as text and the fare check
									  // compares them with "0.0".
									  if (pickUpLatLng != null) {
										  this.pickUpLat = String.valueOf(pickUpLatLng.latitude);
										  this.pickUpLng = String.valueOf(pickUpLatLng.longitude);
									  }
								  } else {
									  dropView.setText(place.getName());
									  this.dropName = place.getName();
									  this.dropID = place.getId();
									  this.dropAddr = place.getAddress();
									  this.dropLatLng = place.getLatLng();

									  AddressComponents addressComponents = place.getAddressComponents();

									  dropDistrict = "";
									  dropRoute = "";
									  dropStreetNo = "";
									  List<AddressComponent> components = addressComponents.asList();
									  for (AddressComponent ac : components) {
										  if (ac.getTypes().contains("neighborhood")) {
											  dropDistrict = ac.getName();
										  }
										  if (ac.getTypes().contains("route")) {
											  dropRoute = ac.getName();
										  }
										  if (ac.getTypes().contains("street_number")) {
											  dropStreetNo = ac.getName();
										  }
									  }

									  if (dropLatLng != null) {
										  this.dropLat = String.valueOf(dropLatLng.latitude);
										  this.dropLng = String.valueOf(dropLatLng.longitude);
									  }
								  }

							  }


				  } catch (Exception ex) {
					  ex.printStackTrace();
				  }

			  }else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
				  // An autocomplete error shows its status message; a cancelled search changes
				  // nothing.
				  Status status = Autocomplete.getStatusFromIntent(data);
				  Toast.makeText(this, "Error: " + status.getStatusMessage(), Toast.LENGTH_LONG).show();
			  }

		  }


		  if (requestCode == REQ_CODE_SPEECH_INPUT_PICK){
	        	if (resultCode == RESULT_OK && null != data){
	        		ArrayList<String> result = data
	        				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	  
					// The first recognition result becomes the pick-up name, and the first
					// geocoder match gives its coordinates. If there is no match, the get(0) call
					// throws inside the try, so the name changes but the old coordinates stay.
					pickUpView.setText(result.get(0));
					this.pickUpName = result.get(0);

	        		try{
	        			List<Address> addressList = coder.getFromLocationName(this.pickUpName, 1);
	        			if(addressList != null) {
	        				Address address = addressList.get(0);
	        				double lat=address.getLatitude();
	        				double lng=address.getLongitude();
	        				this.pickUpLat=""+lat;
	        				this.pickUpLng=""+lng;
	        			}
	        		}catch(Exception ex){
	        			ex.printStackTrace();
	        		}
	        		    	
	        	}
	        }else if (requestCode == REQ_CODE_SPEECH_INPUT_DROP){
	        	if (resultCode == RESULT_OK && null != data){
	        		ArrayList<String> result = data
	        				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

					dropView.setText(result.get(0));
					this.dropName = result.get(0);	        		
	        		
	        		try{
	        			List<Address> addressList = coder.getFromLocationName(this.dropName, 1);
	        			if(addressList != null) {
	        				Address address = addressList.get(0);
	        				double lat=address.getLatitude();
	        				double lng=address.getLongitude();
	        				this.dropLat=""+lat;
	        				this.dropLng=""+lng;
	        			}
	        		}catch(Exception ex){
	        			ex.printStackTrace();
	        		}
	        		
	        	}
	        }
	        
	        // All four coordinate strings must be present and none may be exactly "0.0"; for
	        // example, a pick-up with lat "0.0" skips the fare request even when the drop-off is
	        // set.
	        if(pickUpLat!=null && pickUpLng!=null && dropLat!=null && dropLng!=null && !pickUpLat.equalsIgnoreCase("0.0") && !pickUpLng.equalsIgnoreCase("0.0") && !dropLat.equalsIgnoreCase("0.0") && !dropLng.equalsIgnoreCase("0.0")){
	        	GetFare();
	        }
	        
	        // A spoken pick-up is processed a second time: text of the form "A去B" is split at "去"
	        // into pick-up A and drop-off B, while other text fills the pick-up only. Each
	        // non-empty name is then geocoded to its first match.
	        if (requestCode == REQ_CODE_SPEECH_INPUT_PICK){
	        	if (resultCode == RESULT_OK && null != data){
	        		ArrayList<String> result = data
	        				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	        		
	        		// Spoken "A去B" is split into pick-up A and drop-off B
	        		if(result.get(0).contains("去")){
	        			String[] in=result.get(0).split("去");
	        			
	        			pickUpView.setText(in[0]);
	    				this.pickUpName = in[0];

	        			dropView.setText(in[1]);
	    				this.dropName = in[1];

	        		}else{
	        			pickUpView.setText(result.get(0));
	    				this.pickUpName = result.get(0);	        			
	        		}
	        		
	   
	        		if(!this.pickUpName.isEmpty()){
		        		try{
		        			List<Address> addressList = coder.getFromLocationName(this.pickUpName, 1);
		        			if(addressList != null) {
		        				Address address = addressList.get(0);
		        				double lat=address.getLatitude();
		        				double lng=address.getLongitude();
		        				this.pickUpLat=""+lat;
		        				this.pickUpLng=""+lng;
		        			}
		        		}catch(Exception ex){
		        			ex.printStackTrace();
		        		}
		        	} 
		
	        		if(!this.dropName.isEmpty()){
	        			try{
	        				List<Address> addressList = coder.getFromLocationName(this.dropName, 1);
	        				if(addressList != null) {
	        					Address address = addressList.get(0);
	        					double lat=address.getLatitude();
	        					double lng=address.getLongitude();
	        					this.dropLat=""+lat;
	        					this.dropLng=""+lng;
	        				}
	        			}catch(Exception ex){
	        				ex.printStackTrace();
	        			}
	        		}
		        	

	        	}
	        }
	  }

	/**
	 * Disconnecting here stops the location updates while the screen is not in front; appIsClosing
	 * tells other code the screen is going away.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}

		appIsClosing=true;
	}

	/**
	 * Fetches the passenger ads. The literal string "null" in the data list means there are none,
	 * and entries are appended to the static photoInfos. A non-empty list opens the full-screen ad
	 * dialog; a missing body reports the server as down or shows the no-internet dialog. The list
	 * is only emptied in onCreate, so a second call in the same instance adds the same ads again.
	 */
	public void GetAd() {
        try{
			advService= ((App)getApplication()).getApiService2();

			advService.get("passenger").enqueue(new Callback<ResponseObject>() {
				@Override
				public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
					ro=response.body();
					int errCode=0;

					if(ro==null){
						errCode=1;
					}else{
						if(!ro.getDataList().equalsIgnoreCase("null")) {
							List<Adv> adv_list = fromJsonList(ro.getDataList(), Adv.class);
							if (adv_list != null) {
								for (int i = 0; i < adv_list.size(); i++) {
									Adv adv = adv_list.get(i);
									photoInfos.add(adv);
								}
							}
						}
					}

					if(errCode==1){
						if(Utils.isConnectingToInternet(con))
							Toast.makeText(con, App.getInstance().getString(R.string.server_down), Toast.LENGTH_SHORT).show();
						else
							Utils.showNoInternetDialog(con);
					}else{
						if(photoInfos!=null && photoInfos.size()>0){
							DialogFragment advDialog = new advDialogFragment();
							advDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
							advDialog.show(getSupportFragmentManager(), "theme");
							advIndex=1;
						}
					}

				}

				@Override
				public void onFailure(Call<ResponseObject> call, Throwable t) {
					error=1;
				}
			});

		}catch(Exception ec){
			ec.printStackTrace();
		}
	}
	
	/**
	 * Shows the custom ad dialog and makes it cancel on an outside touch, but only if the dialog
	 * already exists when show returns.
	 */
	public void showCustomAd(){
		CustomAd ca=new CustomAd(con, "my_image.png");
	    ca.show(getSupportFragmentManager(), "Input Dialog");

	    if(ca.getDialog()!=null)
	    	ca.getDialog().setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Looks up the value at a position in insertion order by copying the key set into an array
	 * each call; an index outside 0 to size-1 throws.
	 */
	public Object getElementByIndex(LinkedHashMap hm, int index) {
		return hm.get(hm.keySet().toArray()[index]);
	}
	
	/**
	 * Lists the rides map in insertion order for the history dialog. Each row shows "pick-up to
	 * drop-off", and its button's tag holds the ride id, so a tap can find the same ride again in
	 * rides.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rides.size();
		}

		@Override
		public Object getItem(int arg0) {
			return getElementByIndex(rides, arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.recent_rides_detail, parent, false);
			TextView detail_view = (TextView) row.findViewById(R.id.detail);
			TextView point_view = (TextView) row.findViewById(R.id.point);

			TextView distance_view = (TextView) row.findViewById(R.id.distance);

			DriverRequest currentDr = (DriverRequest)getElementByIndex(rides, position);

			if (detail_view != null) {
				String detail = currentDr.getPickUpName() + "  " + getString(R.string.to) + "  " + currentDr.getDropName();

				if(currentDr.getBillingRuleID()!=null) {
					for (int i = 0; i < billRules.size(); i++) {
						BillingRule br = billRules.get(i);
						if (currentDr.getBillingRuleID().equalsIgnoreCase(br.getName())) {
							if(App.defaultLang.startsWith("zh")) {
								br.getPrice_name_chi();
							} else {
								br.getPrice_name_eng();
							}
						}
					}
				}

				if (currentDr != null)
					detail_view.setText(detail);
			}
			
			// The recall button closes the history dialog and, when the id is still in rides,
			// copies that ride into the form through preLoadDr.
			Button b = (Button) row.findViewById(R.id.recallTrip);
			b.setTag(currentDr.getId());
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeHistoryDialog();
					
					String drID = (String) v.getTag();
					DriverRequest dr=rides.get(drID);
					if(dr!=null)
						preLoadDr(dr);
				}
			});

			return row;
		}
	}

	/**
	 * Static so the fragment manager can recreate it without an outer activity instance, which is
	 * why the ads come from the static photoInfos. It shows the ads full screen, and the close
	 * button only works after a 5-second countdown.
	 */
	public static class advDialogFragment extends DialogFragment {
		Dialog advDialog;
		CountDownTimer countDown;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			return inflater.inflate(R.layout.adv_dialog, container, false);
		}

		/**
		 * An IllegalStateException from showing, for example after the activity has saved its
		 * state, is swallowed, so the ad dialog is then silently not shown.
		 */
		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			// The preview pager has 30 px side padding and clipping turned off, so neighbouring
			// previews peek in at the edges.
			ViewPager photoPreviewPager = (ViewPager) view.findViewById(R.id.photoPreviewPager);
			photoPreviewPager.setPadding(30, 0, 30, 0);
			photoPreviewPager.setClipToPadding(false);
			photoPreviewPager.setPageMargin(15);


			ViewPager photoViewPager = (ViewPager) view.findViewById(R.id.photoViewPager);
			PhotoPreviewAdapter photoPreviewAdapter = new PhotoPreviewAdapter(getChildFragmentManager(), photoInfos);
			PhotoViewAdapter photoViewAdapter = new PhotoViewAdapter(getChildFragmentManager(), photoInfos);

			TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
			tabLayout.setupWithViewPager(photoViewPager, true);

			photoPreviewPager.setAdapter(photoPreviewAdapter);
			// Each pager gets a listener that follows the other one, so swiping either pager moves
			// both to the same ad.
			photoPreviewPager.addOnPageChangeListener(new OnSyncPageChangeListener(photoViewPager, photoPreviewPager));

			photoViewPager.setAdapter(photoViewAdapter);
			// The offscreen limit keeps every page within the preview's side range loaded; for
			// example, a side preview count of 1 gives a limit of 3.
			photoViewPager.setOffscreenPageLimit(photoPreviewAdapter.getSidePreviewCount() * 2 + 1);
			photoViewPager.addOnPageChangeListener(new OnSyncPageChangeListener(photoPreviewPager, photoViewPager));

			final Button closeAdv=(Button)view.findViewById(R.id.closeAdv);
			// The close button has no click listener for 5000 ms. onTick fires about every 1000 ms
			// with the remaining time. It stops when the dialog goes, e.g. on a touch outside it.
			countDown = new CountDownTimer(5000, 1000) {

				// millisUntilFinished / 1000 truncates, so about 4900 ms left shows 4.
				public void onTick(long millisUntilFinished) {
					closeAdv.setText(getString(R.string.count_down)+": "+millisUntilFinished / 1000);
				}

				public void onFinish() {
					closeAdv.setEnabled(true);
					closeAdv.setText(getString(R.string.close));
					closeAdv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							getDialog().dismiss();
						}
					});
				}

			}.start();

		}

		/**
		 * Cancelling here stops onTick and onFinish from touching the close button after its view
		 * is gone.
		 */
		@Override
		public void onDestroyView() {
			countDown.cancel();
			super.onDestroyView();
		}

		/**
		 * The dialog has no title bar and can be dismissed by touching outside it.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			advDialog = super.onCreateDialog(savedInstanceState);

			advDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			advDialog.setCanceledOnTouchOutside(true);

			return advDialog;
		}

		@Override
		public int getTheme() {
			return R.style.FullScreenDialog;
		}
	}

	/**
	 * Fills the form from an earlier or scheduled request: both place names and coordinate
	 * strings, the tunnel and stop labels, and the remark flags stored as "Y" strings (the receipt
	 * flag is a boolean). Flags that are not read here keep their current values. It then
	 * refreshes the remark count and requests a fare when all four coordinates are usable.
	 */
	public void preLoadDr(DriverRequest dr){

		pickUpView.setText(dr.getPickUpName());
		pickUpName=dr.getPickUpName();
		pickUpLat=dr.getPickUpLat();
		pickUpLng=dr.getPickUpLng();

		dropView.setText(dr.getDropName());
		dropName=dr.getDropName();
		dropLat=dr.getDropLat();
		dropLng=dr.getDropLng();

		// The stored tunnel text is restored unless it is empty or equals the placeholder, in
		// which case the placeholder is shown.
		if(! dr.getTunnel().isEmpty() && ! dr.getTunnel().equalsIgnoreCase(getString(R.string.select_tunnel))){
		  tunnel_selected.setText(dr.getTunnel());
		}else{
			tunnel_selected.setText(getString(R.string.select_tunnel));
		}
		stop_selected.setText(dr.getNumberStops());


		if(dr.getNeedReceipt()){
			needReceipt=true;
		}else{
			needReceipt=false;
		}


		if(dr.getSafeDrive().equalsIgnoreCase("Y")){
			safeDrive=true;
		}else{
			safeDrive=false;
		}

		if(dr.getNeedReceipt()){
			needReceipt=true;
		}else{
			needReceipt=false;
		}

		if(dr.getHasWheelChair().equalsIgnoreCase("Y")){
			hasWheelChair=true;
		}else{
			hasWheelChair=false;
		}

		if(dr.getHasPet().equalsIgnoreCase("Y")){
			hasPet=true;
		}else{
			hasPet=false;
		}

		if(dr.getHasManyLuggage().equalsIgnoreCase("Y")){
			hasManyLuggage=true;
		}else{
			hasManyLuggage=false;
		}

		if(dr.getEngSpeak().equalsIgnoreCase("Y")){
			engSpeak=true;
		}else{
			engSpeak=false;
		}

		if(dr.getNonSmokingCar().equalsIgnoreCase("Y")){
			nonSmokingCar=true;
		}else{
			nonSmokingCar=false;
		}

		if(dr.getCanWaitAWhile().equalsIgnoreCase("Y")){
			canWaitAWhile=true;
		}else{
			canWaitAWhile=false;
		}

		// The request's NT-car value sets greenTaxi, which is the flag behind the green-taxi
		// remark checkbox.
		if(dr.getNtCar().equalsIgnoreCase("Y")){
			greenTaxi=true;
		}else{
			greenTaxi=false;
		}

		setRemarkCount();

		if(pickUpLat!=null && pickUpLng!=null && dropLat!=null && dropLng!=null && !pickUpLat.equalsIgnoreCase("0.0") && !pickUpLng.equalsIgnoreCase("0.0") && !dropLat.equalsIgnoreCase("0.0") && !dropLng.equalsIgnoreCase("0.0")){
			GetFare();
		}

	}

	  
	  /**
	   * Returns the position of the first item whose text matches case-insensitively. Both an
	   * empty search string and no match give 0, the same as a match on the first item.
	   */
	  private int getIndex(Spinner spinner, String myString){
	   int index = 0;

		  if(myString.isEmpty()){
		  	return index;
		  }else {
			  for (int i = 0; i < spinner.getCount(); i++) {
				  if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
					  index = i;
					  break;
				  }
			  }

			  return index;

		  }
	 }

	/**
	 * Loading is asynchronous: the map arrives later in onMapReady, and until then googleMap stays
	 * null.
	 */
	private void initilizeMap() {
		  if (googleMap == null) {
			  SupportMapFragment smp=(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			  if(smp!=null) {
				  smp.getMapAsync(this);
			  }
		  }
   }

	/**
	 * Stores the map, places the first marker at pLatitude and pLongitude at zoom 15, sets the
	 * gestures and scales both logo icons to 100 x 100 px. Without a location permission it
	 * returns early and skips the my-location layer, the padding, the scroll workaround and
	 * loading the locations.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
				this.googleMap = googleMap;
				LatLng myPosition=new LatLng(pLatitude, pLongitude);
				marker=this.googleMap.addMarker(new MarkerOptions().position(myPosition));
				this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 15));
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					this.googleMap.setMyLocationEnabled(false);
				}
				this.googleMap.getUiSettings().setZoomControlsEnabled(false);
				this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
				this.googleMap.getUiSettings().setCompassEnabled(true);
				this.googleMap.getUiSettings().setRotateGesturesEnabled(true);
				this.googleMap.getUiSettings().setZoomGesturesEnabled(true);

				smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.logo_s), 100, 100, false));
				assignedMarkerIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.logo_s_circle), 100, 100, false));

				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				this.googleMap.setMyLocationEnabled(true);
				// The 400 px bottom padding shrinks the area the map treats as visible.
				this.googleMap.setPadding(10, 10, 10, 400);
				{
					((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
							.setListener(new WorkaroundMapFragment.OnTouchListener() {
								@Override
								public void onTouch() {
									// Stops the surrounding scroll view from taking the touch, so
									// dragging on the map pans the map instead of scrolling the
									// page.
									mScrollView.requestDisallowInterceptTouchEvent(true);
								}
							});
				}
				// The marker collections are reset before GetLocations runs.
				markers = new HashMap<>();
				mapMarker = new ArrayList<>();
				new GetLocations().execute();
	}
	
   /**
    * Replaces billRules and optionRules with the server lists; the literal string "null" means an
    * empty list. data2 is a JSON object whose keys overwrite the matching CompanyInfo settings,
    * and a missing key stores null. A reply with a body always ends in updateInterface, while a
    * missing body reports the server as down or shows the no-internet dialog.
    */
   public void GetRate2(){
	   pService= ((App)getApplication()).getApiService();

		pService.getRate(UserInfo.getId()).enqueue(new Callback<ResponseObject>() {
		   @Override
		   public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
			  ro=response.body();
			  int errCode=0;

			  if(ro!=null) {
				  billRules = new ArrayList<>();
				  optionRules = new ArrayList<>();

				  if (!ro.getDataList().equalsIgnoreCase("null")) {
					  List<BillingRule> billRule_list = fromJsonList(ro.getDataList(), BillingRule.class);
					  if (billRule_list != null) {
						  for (int i = 0; i < billRule_list.size(); i++) {
							  BillingRule br = billRule_list.get(i);
							  billRules.add(br);
						  }
					  }
				  }

				  if (!ro.getDataList2().equalsIgnoreCase("null")) {
					  List<OptionRule> optionRule_list = fromJsonList(ro.getDataList2(), OptionRule.class);
					  if (optionRule_list != null) {
						  for (int i = 0; i < optionRule_list.size(); i++) {
							  OptionRule or = optionRule_list.get(i);
							  optionRules.add(or);
						  }
					  }
				  }
				  HashMap<String, String> map = gson.fromJson(ro.getData2(), HashMap.class);
				  if(map!=null) {
					  CompanyInfo.setName(map.get("name"));
					  CompanyInfo.setBankName(map.get("bankName"));
					  CompanyInfo.setBankNo(map.get("bankNo"));
					  CompanyInfo.setSupportLine(map.get("supportLine"));
					  CompanyInfo.setGoogleAPIKey(map.get("googleAPIKey"));
					  CompanyInfo.setDriverAnnouncement(map.get("driverAnnouncement"));
					  CompanyInfo.setPassengerSupport(map.get("passengerSupport"));
					  CompanyInfo.setPassengerAnnouncement(map.get("passengerAnnouncement"));
					  CompanyInfo.setRollingBanner(map.get("pRollingBanner"));
					  CompanyInfo.setFareRemark(map.get("fareRemark"));
					  CompanyInfo.setBottomRemark(map.get("bottomRemark"));
					  CompanyInfo.setBottomRemarkEng(map.get("bottomRemarkEng"));
					  CompanyInfo.setEPaymentRmkChi(map.get("ePaymentRmkChi"));
					  CompanyInfo.setEPaymentRmkEng(map.get("ePaymentRmkEng"));
					  CompanyInfo.setShowNTTaxi(map.get("showNTTaxi"));
					  CompanyInfo.setShowOctopus(map.get("showOctopus"));
					  CompanyInfo.setShowPayMe(map.get("showPayMe"));
					  CompanyInfo.setShowWeChatPay(map.get("showWeChatPay"));
					  CompanyInfo.setShowAliPay(map.get("showAliPay"));
					  CompanyInfo.setShowFPS(map.get("showFPS"));
					  CompanyInfo.setTxtSecOptionChi(map.get("txtSecOptionChi"));
					  CompanyInfo.setTxtSecOptionEng(map.get("txtSecOptionEng"));
				  }

			  }else{
				  errCode=1;
			  }

			   // check for empty result from JSON
			   if(errCode==1){
				   if(Utils.isConnectingToInternet(con))
					   Toast.makeText(con, App.getInstance().getString(R.string.server_down), Toast.LENGTH_SHORT).show();
				   else
					   Utils.showNoInternetDialog(con);
			   }else{
					updateInterface(billRules);
			   }
		   }
		   @Override
		   public void onFailure(Call<ResponseObject> call, Throwable t) {
			   error=1;
		   }
	   });
   }

	/**
	 * Sends the user and both trip ends for an estimate. Failure codes are handled as in
	 * SubmitTaxiRequest2. On success, the message JSON replaces hm and is passed with the distance
	 * in data and the duration in data2 to updateFareRemark. A network failure is ignored.
	 */
	public void GetFare(){
		pService= ((App)getApplication()).getApiService();

		pService.getFare(UserInfo.getId(),
				UserInfo.getName(),
				UserInfo.getPhonenumber(),
				userLat,
				userLng,
				pickUpID,
				pickUpName,
				pickUpAddr,
				pickUpLat,
				pickUpLng,
				dropID,
				dropName,
				dropAddr,
				dropLat,
				dropLng
		).enqueue(new Callback<ResponseObject>() {
			@Override
			public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
				ro=response.body();
				if(ro==null){
					Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
					return;
				}

				if(ro.getStatus().equalsIgnoreCase("fail")){
					String sErrMsg=ro.getErrorCode();
					if(!sErrMsg.isEmpty()){

						if(sErrMsg.equalsIgnoreCase("010")){
							//Update status on Navigation drawer
							tStatus.setText(getString(R.string.error)+": "+getString(R.string.user_inactive));
							Toast.makeText(con, getString(R.string.error)+": "+getString(R.string.user_inactive), Toast.LENGTH_LONG).show();
						}
						 if(sErrMsg.equalsIgnoreCase("015")){
							//Update status on Navigation drawer
							tStatus.setText(getString(R.string.error)+": "+getString(R.string.user_locked));
							Toast.makeText(con, getString(R.string.error)+": "+getString(R.string.user_locked), Toast.LENGTH_LONG).show();
						}
					}else{
						if(Utils.isConnectingToInternet(con))
							Toast.makeText(con, "GetFare > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
						else
							Utils.showNoInternetDialog(con);
					}
				}else{
					if(ro!=null) {
						// The parse target is the runtime class of the current hm, so hm must
						// already be non-null here.
						hm=gson.fromJson(ro.getMessage(), hm.getClass());
						updateFareRemark(hm, ro.getData(), ro.getData2());
					}
				}
				
			}
			@Override
			public void onFailure(Call<ResponseObject> call, Throwable t) {

			}
		});
	}

    /**
     * Builds one line from the distance, duration, normal price, discount price and saving. A
     * price part appears only when its key is present and its value is non-zero, and the saving
     * only when both prices are non-zero. Finally the fare line, the extra section and the
     * e-payment section are made visible.
     */
    private void updateFareRemark(HashMap<String, String> hm, String sDistance, String sDuration){
    	Double normalPrice=0.0;
    	Double discountPrice=0.0;
    	Double totalPrice=0.0;

    	String fareRemarkStr="";
        if(sDistance!=null && sDuration!=null) {
			fareRemarkStr = sDistance + getResources().getString(R.string.km)+
					" "+getResources().getString(R.string.est)+ sDuration + " " + getResources().getString(R.string.min) + " ";
		}

        if(hm.get("normal")!=null) {
			normalPrice = Double.parseDouble(hm.get("normal"));

			if(normalPrice!=0)
				fareRemarkStr += " | "+getResources().getString(R.string.est)+getResources().getString(R.string.normalPrice)+ ": $" + normalPrice;
		}

		if(hm.get("discount")!=null) {
			discountPrice = Double.parseDouble(hm.get("discount"));

			if(discountPrice!=0)
				fareRemarkStr += " | "+getResources().getString(R.string.discountPrice) + ": $" + discountPrice;

			if(normalPrice!=0 && discountPrice!=0){
				// The saving is rounded to one decimal; for example, normal 88.5 and discount
				// 80.25 give 8.25, then 82.5, which rounds to 83 and gives 8.3.
				totalPrice = normalPrice - discountPrice;
				totalPrice = (double) Math.round(totalPrice * 10) / 10;
				fareRemarkStr += " (" + getResources().getString(R.string.saveMoney) + ": $" + totalPrice + ") ";
			}
		}

        fareRemark.setText(fareRemarkStr);
        fareRemark.setVisibility(View.VISIBLE);

		extraSection.setVisibility(View.VISIBLE);

        showEPaymentSection();
	}

	/**
	 * Hides both payment checkboxes, then rebuilds their labels from icon spans. Octopus, PayMe
	 * and FPS go on cbEPayment, and WeChat Pay and AliPay go on cbEPayment3. A null Octopus flag
	 * leaves both hidden. Only the first group sets hasEPaymentOption, so the section's visibility
	 * depends on that group alone.
	 */
	private void showEPaymentSection(){
			boolean hasEPaymentOption=false;

			cbEPayment.setVisibility(View.GONE);
			cbEPayment3.setVisibility(View.GONE);

			if(CompanyInfo.getShowOctopus()!=null) {
				if (CompanyInfo.getShowOctopus().equalsIgnoreCase("Y") || CompanyInfo.getShowPayMe().equalsIgnoreCase("Y") || CompanyInfo.getShowFPS().equalsIgnoreCase("Y")) {
					hasEPaymentOption = true;
					CharSequence el = new SpannableString("  ");

					CharSequence od = new SpannableString("  ");
					CharSequence pm = new SpannableString("  ");
					CharSequence fps = new SpannableString("  ");

					el = "";
					boolean hasSelected = false;
					// Each icon covers the first of two spaces in a fresh SpannableString and is
					// appended after a separating space, so the label becomes a row of logos with
					// no text.
					if (CompanyInfo.getShowOctopus().equalsIgnoreCase("Y")) {
						((Spannable) od).setSpan(octopusImg, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						el = TextUtils.concat(el, " ", od);
						hasSelected = true;
					}
					if (CompanyInfo.getShowPayMe().equalsIgnoreCase("Y")) {
						((Spannable) pm).setSpan(payMeImg, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						el = TextUtils.concat(el, " ", pm);
						hasSelected = true;
					}

					if (CompanyInfo.getShowFPS().equalsIgnoreCase("Y")) {
						((Spannable) fps).setSpan(fpsImg, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						el = TextUtils.concat(el, " ", fps);
						hasSelected = true;
					}

					if (hasSelected) {
						cbEPayment.setText(el);
						cbEPayment.setVisibility(View.VISIBLE);
					}
				}

				if(CompanyInfo.getShowWeChatPay().equalsIgnoreCase("Y") || CompanyInfo.getShowAliPay().equalsIgnoreCase("Y")){
					CharSequence el2 = new SpannableString("  ");

					CharSequence wc = new SpannableString("  ");
					CharSequence ali = new SpannableString("  ");

					el2="";
					boolean hasSelected=false;
					if(CompanyInfo.getShowWeChatPay().equalsIgnoreCase("Y")) {
						((Spannable) wc).setSpan(weChatPayImg, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						el2 = TextUtils.concat(el2, " ", wc);
						hasSelected=true;
					}
					if(CompanyInfo.getShowAliPay().equalsIgnoreCase("Y")) {
						((Spannable) ali).setSpan(aliPayImg, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						el2 = TextUtils.concat(el2, " ", ali);
						hasSelected=true;
					}

					if(hasSelected){
						cbEPayment3.setText(el2);
						cbEPayment3.setVisibility(View.VISIBLE);
					}
				}
			}

			if(hasEPaymentOption){
				ePaymentSection.setVisibility(View.VISIBLE);
			}else{
				ePaymentSection.setVisibility(View.GONE);
			}

	}

    /**
     * Hides callTaxi2 and shows it again only for billing rule "2" or "3", tagging it with that id
     * so a tap submits that rule; if both are present, the later one in the list sets the tag. The
     * special and SGS options are shown and tagged only for option ids "2" and "8". It finishes
     * with refreshLabel so the texts match the current language.
     */
    private void updateInterface(ArrayList<BillingRule> billRules){
    	if(callTaxi2!=null)
    		callTaxi2.setVisibility(View.GONE);
    	
        if(billRules==null){
			// With no rules at all, the second button in buttonList is hidden.
			buttonList.get(1).setVisibility(View.GONE);
        }else {
            for (BillingRule br : billRules) {
                if (br.getId().equalsIgnoreCase("1")) {
                    // Rule "1" hides the bottom remark only when both its Chinese and English
                    // remarks are empty.
                    if(br.getItem_remark_chi().isEmpty() && br.getItem_remark_eng().isEmpty()) {
						callTaxiRmk.setVisibility(View.GONE);
					}else {
						callTaxiRmk.setVisibility(View.VISIBLE);
					}
                } else if (br.getId().equalsIgnoreCase("3")) {
                	callTaxi2.setTag("3");
                	if(callTaxi2!=null)
                		callTaxi2.setVisibility(View.VISIBLE);
                } else if (br.getId().equalsIgnoreCase("2")) {
                	callTaxi2.setTag("2");
                	if(callTaxi2!=null)
                		callTaxi2.setVisibility(View.VISIBLE);
                }
            }
        }
        
		PreferenceManager.getDefaultSharedPreferences(this).getString(LANGUAGE_SETTING, "");
        
        if(optionRules==null || optionRules.size()==0){
				callTaxiSGS.setVisibility(View.GONE);
				callTaxiSGSRmk.setVisibility(View.GONE);

				callTaxiSpecial.setVisibility(View.GONE);
				callTaxiMemberRmk.setVisibility(View.GONE);
				
		}else {
            for (OptionRule or : optionRules) {
                if (or.getId().equalsIgnoreCase("2")) {
					callTaxiSpecial.setTag(or.getId());
	                callTaxiSpecial.setVisibility(View.VISIBLE);
					callTaxiMemberRmk.setVisibility(View.VISIBLE);
                }else if (or.getId().equalsIgnoreCase("8")) {
					callTaxiSGS.setTag(or.getId());
                	callTaxiSGS.setVisibility(View.VISIBLE);
					callTaxiSGSRmk.setVisibility(View.VISIBLE);
                }
            }
        }

        refreshLabel();
    }
	
    /**
     * Tunnel and stop choices share one dialog. Its result becomes the tunnel_selected label,
     * which is sent as the tunnel field on submit; stop_selected gets the stop choice alone.
     */
    private void showTunnelChoiceDialog() {
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.tunnel_selection_dialog, viewGroup, false);
        
        any_harbour_tunnel =(CheckBox)dialogView.findViewById(R.id.any_habour_tunnel);
        cross_harbour_tunnel =(CheckBox)dialogView.findViewById(R.id.cross_harbour_tunnel);
        eastern_harbour_tunnel =(CheckBox)dialogView.findViewById(R.id.eastern_harbour_tunnel);
        western_harbour_tunnel =(CheckBox)dialogView.findViewById(R.id.western_harbour_tunnel);

        // Checkboxes are restored by searching the current label for each tunnel name, so the
        // label text set on the last dismiss decides what appears checked.
        String currentTunnel=""+tunnel_selected.getText();

        if(currentTunnel.contains(getString(R.string.any_harbour_tunnel))){
            any_harbour_tunnel.setChecked(true);
            cross_harbour_tunnel.setChecked(true);
            eastern_harbour_tunnel.setChecked(true);
            western_harbour_tunnel.setChecked(true);
        }else {
            if (currentTunnel.contains(getString(R.string.cross_harbour_tunnel))) {
                cross_harbour_tunnel.setChecked(true);
            }
            if (currentTunnel.contains(getString(R.string.eastern_harbour_tunnel))) {
                eastern_harbour_tunnel.setChecked(true);
            }

            if (currentTunnel.contains(getString(R.string.western_harbour_tunnel))) {
                western_harbour_tunnel.setChecked(true);
            }
        }

        RadioButton oneStop = (RadioButton)dialogView.findViewById(R.id.one_stop);
        RadioButton twoStop = (RadioButton)dialogView.findViewById(R.id.two_stop);
        RadioButton threeStop = (RadioButton)dialogView.findViewById(R.id.three_stop);
        RadioButton fourStop = (RadioButton)dialogView.findViewById(R.id.four_stop);

        // Reset selects one stop and clears every tunnel; nothing is stored until the dialog is
        // dismissed.
        Button reset_button=(Button)dialogView.findViewById(R.id.reset_button);
        reset_button.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				oneStop.setChecked(true);
				any_harbour_tunnel.setChecked(false);
				cross_harbour_tunnel.setChecked(false);
				eastern_harbour_tunnel.setChecked(false);
				western_harbour_tunnel.setChecked(false);
			}
		});
        
        // OK only dismisses; the choices are committed in the dismiss listener, so closing the
        // dialog in any other way commits them too.
        Button ok_button=(Button)dialogView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				tunnelChoiceDialog.dismiss();
			}
		});
        
        final RadioGroup rg = (RadioGroup)dialogView.findViewById(R.id.radioGroup1);

        final String sTunnel=""+stop_selected.getText();
        if(sTunnel.contains(getString(R.string.one_stop))){
            oneStop.setChecked(true);
        }else if(sTunnel.contains(getString(R.string.two_stop))){
            twoStop.setChecked(true);
        }else if(sTunnel.contains(getString(R.string.three_stop))){
            threeStop.setChecked(true);
        }else if(sTunnel.contains(getString(R.string.four_stop))){
            fourStop.setChecked(true);
        }
               
        android.app.AlertDialog.Builder alertDlg = new android.app.AlertDialog.Builder(this);
        alertDlg.setView(dialogView);

		tunnelChoiceDialog = alertDlg.create();
        tunnelChoiceDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				bShowDialog=false;
				String roads="";
				
				// "Any" overrides the single tunnels. Otherwise the checked names are joined, and
				// replaceFirst drops a leading comma; for example, eastern plus western builds
				// ",E,W" and stores "E,W".
				if(any_harbour_tunnel.isChecked()){
					tunnel_selected.setText(getString(R.string.any_harbour_tunnel));
					roads+=""+getString(R.string.any_harbour_tunnel);
				}else{
					if(cross_harbour_tunnel.isChecked()){
						roads+=""+getString(R.string.cross_harbour_tunnel);
					}
					if(eastern_harbour_tunnel.isChecked()){
                        roads+=","+getString(R.string.eastern_harbour_tunnel);
                	}
					if(western_harbour_tunnel.isChecked()){
                        roads+=","+getString(R.string.western_harbour_tunnel);
                	}
					roads=roads.replaceFirst(",","");
					
					if(!roads.isEmpty()) {
						tunnel_selected.setText(roads);
						hasTunnelSelected=true;
					}else{
						tunnel_selected.setText(getString(R.string.select_tunnel));
						hasTunnelSelected=false;
					}	
				}
				
				// Two, three or four stops append ", " plus the stop name to the text. One stop or
				// no selection leaves the text unchanged and sets hasStopSelected to false.
				switch (rg.getCheckedRadioButtonId()) {
	            case R.id.one_stop:
	            	hasStopSelected=false;
	                break;
	            case R.id.two_stop:
	            	roads+=", "+getString(R.string.two_stop);
	            	hasStopSelected=true;
	                break;
	            case R.id.three_stop:
	            	roads+=", "+getString(R.string.three_stop);
	            	hasStopSelected=true;
	                break;
	            case R.id.four_stop:
	            	roads+=", "+getString(R.string.four_stop);
	            	hasStopSelected=true;
	                break;
	            default:
	            	hasStopSelected=false;
	                break;
	            }
				// stop_selected carries the stop choice: it is sent as number_of_stops and restores the
				// radio buttons when the dialog opens again.
				RadioButton stop = (RadioButton) dialogView.findViewById(rg.getCheckedRadioButtonId());
				// When no stop is selected, the looked-up button can be null, but it is read only
				// when hasStopSelected is true.
				stop_selected.setText(hasStopSelected ? stop.getText() : "");

				// This final write replaces the tunnel label set above, so the label holds the
				// tunnels and the stops; for example, "any" with three stops becomes the
				// any-tunnel name followed by ", " and the three-stop name.
				if (roads.isEmpty()) {
					tunnel_selected.setText(getString(R.string.select_tunnel));
				} else {
					tunnel_selected.setText(roads);
				}

				if(hasTunnelSelected || hasStopSelected){
	                has_selection.setVisibility(View.VISIBLE);
	            }else{
	                has_selection.setVisibility(View.GONE);
	            }
			}
        	
        });

		tunnelChoiceDialog.show();
    }
    
    /**
     * Works like the tunnel dialog for the taxi type label. Checkboxes are restored by substring
     * match on the current label, and the choices are written back on dismiss.
     */
    private void showTaxiChoiceDialog() {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.taxi_type_selection_dialog, viewGroup, false);
        
        any_taxi_type =(CheckBox)dialogView.findViewById(R.id.any_taxi_type);
        red_taxi =(CheckBox)dialogView.findViewById(R.id.red_taxi);
        green_taxi =(CheckBox)dialogView.findViewById(R.id.green_taxi);
        blue_taxi =(CheckBox)dialogView.findViewById(R.id.blue_taxi);
                
        String currentTaxi=""+taxi_type_selected.getText();
        
        if(currentTaxi.contains(getString(R.string.any_taxi_type))){
        	any_taxi_type.setChecked(true);
        	red_taxi.setChecked(true);
        	green_taxi.setChecked(true);
            blue_taxi.setChecked(true);
        }else{
	        if(currentTaxi.contains(getString(R.string.red_taxi))){
	        	red_taxi.setChecked(true);
	        }
	        if(currentTaxi.contains(getString(R.string.green_taxi))){
	        	green_taxi.setChecked(true);
	        }
	        if(currentTaxi.contains(getString(R.string.blue_taxi))){
	        	blue_taxi.setChecked(true);
	        }
        }
               
        Button reset_button=(Button)dialogView.findViewById(R.id.reset_button);
        reset_button.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				any_taxi_type.setChecked(false);
				red_taxi.setChecked(false);
				green_taxi.setChecked(false);
				blue_taxi.setChecked(false);
			}
		});
        
        Button ok_button=(Button)dialogView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				taxiTypeDialog.dismiss();
			}
		});

        android.app.AlertDialog.Builder alertDlg = new android.app.AlertDialog.Builder(this);
        alertDlg.setView(dialogView);
       
        taxiTypeDialog = alertDlg.create();
        taxiTypeDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				bShowDialog=false;
				String taxi_type="";
				
				if(any_taxi_type.isChecked()){
					taxi_type_selected.setText(getString(R.string.any_taxi_type));
				}else {

					// Every chosen type starts with a comma, so replaceFirst removes exactly the
					// leading one; for example, red plus blue builds ",R,B" and stores "R,B". With
					// nothing chosen, the placeholder label is shown.
					if (red_taxi.isChecked()) {
						taxi_type += "," + getString(R.string.red_taxi);
					}

					if (green_taxi.isChecked()) {
						taxi_type += "," + getString(R.string.green_taxi);
					}

					if (blue_taxi.isChecked()) {
						taxi_type += "," + getString(R.string.blue_taxi);
					}

					taxi_type=taxi_type.replaceFirst(",","");

					if (!taxi_type.isEmpty()) {
						taxi_type_selected.setText(taxi_type);
					} else {
						taxi_type_selected.setText(getString(R.string.select_taxi_type));
					}
				}

			}
        	
        });

		taxiTypeDialog.show();
    }

	/**
	 * Called from the tunnel checkboxes with their tag. Only the "any_harbour_tunnel" tag acts: it
	 * checks or clears the three single tunnels. Clearing a single tunnel does not clear "any". It
	 * uses the checkbox fields from the most recently built tunnel dialog.
	 */
	public void tunnelClicked(View v)  {
		CheckBox cbTunnelChecked=(CheckBox) v;
		String selected = cbTunnelChecked.getTag()+"";

		if (selected.equalsIgnoreCase("any_harbour_tunnel")) {
			if (cbTunnelChecked.isChecked()) {
				cross_harbour_tunnel.setChecked(true);
				eastern_harbour_tunnel.setChecked(true);
				western_harbour_tunnel.setChecked(true);
			} else {

				cross_harbour_tunnel.setChecked(false);
				eastern_harbour_tunnel.setChecked(false);
				western_harbour_tunnel.setChecked(false);
			}
		}
	}
    
    /**
     * The same rule as tunnelClicked for the "any_taxi_type" tag and the red, green and blue
     * checkboxes of the latest taxi dialog.
     */
    public void taxiTypeClicked(View v)  {
    	CheckBox cbTaxiChecked=(CheckBox) v;
  	    String selected = cbTaxiChecked.getTag()+"";

		if(selected.equalsIgnoreCase("any_taxi_type")){
  	      if(cbTaxiChecked.isChecked()){
  	    	  red_taxi.setChecked(true);
  	    	  green_taxi.setChecked(true);
  	    	  blue_taxi.setChecked(true);  	    	  
  	      }else{ 	    	  
  	    	  red_taxi.setChecked(false);
  	    	  green_taxi.setChecked(false);
  	    	  blue_taxi.setChecked(false);
  	      }
  	    }
        
    }

	/**
	 * An empty field or a missing view counts as valid. Otherwise the text must be 8 to 13
	 * characters long and match the platform phone pattern. For example, "1234567" fails on length
	 * and "91234567" passes the length check. Each failure shows a toast.
	 */
	private boolean checkIfValidOtherMobile(){
		if(otherMobile!=null) {
			if (!otherMobile.getText().toString().isEmpty()) {
				String sOtherMobile = otherMobile.getText().toString();
				if (sOtherMobile == null || sOtherMobile.length() < 8 || sOtherMobile.length() > 13) {
					Toast.makeText(con, getString(R.string.mobile_format_incorrect), Toast.LENGTH_SHORT).show();
					return false;
				} else if (!Patterns.PHONE.matcher(otherMobile.getText().toString()).matches()) {
					Toast.makeText(con, getString(R.string.mobile_format_incorrect), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}else{
			Log.i("BBT", "otherMobile is null");
		}
		return true;

  }

    /**
     * Loads the remark checkboxes from the flags and writes them back when the dialog is
     * dismissed. The dismiss step also checks the other mobile number, which only shows a toast,
     * and refreshes the count badge.
     */
    private void showRemarkChoiceDialog() {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.remark_dialog, viewGroup, false);
        
        Button reset_button=(Button)dialogView.findViewById(R.id.reset_button);
        reset_button.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Reset clears twelve of the checkboxes; the tunnel-one-fee box keeps its state.
				// The badge is only recounted on dismiss.
				cbSafeDrive.setChecked(false);
				cbGreenTaxi.setChecked(false);
				cbNeedReceipt.setChecked(false);
				cbHasWheelChair.setChecked(false);
				cbHasPet.setChecked(false);
				cbHasManyLuggage.setChecked(false);
				cbEngSpeak.setChecked(false);
				cbNonSmokingCar.setChecked(false);
				cbCanWaitAWhile.setChecked(false);
				cbAirportWaitLug.setChecked(false);
				cbAirportReadyGo.setChecked(false);
				cbPortReadyGo.setChecked(false);
				remarkCounter=0;
			}
		});
        
        Button ok_button=(Button)dialogView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				remarkDialog.dismiss();
			}
		});

        android.app.AlertDialog.Builder alertDlg = new android.app.AlertDialog.Builder(this);
        
        cbSafeDrive=(CheckBox)dialogView.findViewById(R.id.safeDrive);
        cbGreenTaxi=(CheckBox)dialogView.findViewById(R.id.greenTaxi);
        cbNeedReceipt=(CheckBox)dialogView.findViewById(R.id.needReceipt);
        cbHasWheelChair=(CheckBox)dialogView.findViewById(R.id.hasWheelChair);
        cbHasPet=(CheckBox)dialogView.findViewById(R.id.hasPet);
        cbHasManyLuggage=(CheckBox)dialogView.findViewById(R.id.hasManyLuggage);
        cbEngSpeak=(CheckBox)dialogView.findViewById(R.id.engSpeak);
        cbNonSmokingCar=(CheckBox)dialogView.findViewById(R.id.nonSmokeCar);
		cbCanWaitAWhile=(CheckBox)dialogView.findViewById(R.id.canWaitAWhile);
        cbTunnelOneFee=(CheckBox)dialogView.findViewById(R.id.tunnelOneFee);
	  	cbAirportWaitLug=(CheckBox)dialogView.findViewById(R.id.airportWaitLug);
		cbAirportReadyGo=(CheckBox)dialogView.findViewById(R.id.airportReadyGo);
		cbPortReadyGo=(CheckBox)dialogView.findViewById(R.id.portReadyGo);
        
        cbSafeDrive.setChecked(safeDrive);
        cbGreenTaxi.setChecked(greenTaxi);
        cbNeedReceipt.setChecked(needReceipt);
        cbHasWheelChair.setChecked(hasWheelChair);
        cbHasPet.setChecked(hasPet);
        cbHasManyLuggage.setChecked(hasManyLuggage);
        cbEngSpeak.setChecked(engSpeak);
        cbNonSmokingCar.setChecked(nonSmokingCar);
		cbCanWaitAWhile.setChecked(canWaitAWhile);
        cbTunnelOneFee.setChecked(tunnelOneFee);
		cbAirportWaitLug.setChecked(airportWaitLug);
		cbAirportReadyGo.setChecked(airportReadyGo);
		cbPortReadyGo.setChecked(portReadyGo);
        
        alertDlg.setView(dialogView);
       
        remarkDialog = alertDlg.create();
        remarkDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				bShowDialog=false;

				safeDrive=cbSafeDrive.isChecked();
				greenTaxi=cbGreenTaxi.isChecked();
				needReceipt=cbNeedReceipt.isChecked();
				hasWheelChair=cbHasWheelChair.isChecked();
				hasPet=cbHasPet.isChecked();
				hasManyLuggage=cbHasManyLuggage.isChecked();
				engSpeak=cbEngSpeak.isChecked();
				nonSmokingCar=cbNonSmokingCar.isChecked();
				canWaitAWhile=cbCanWaitAWhile.isChecked();
                tunnelOneFee=cbTunnelOneFee.isChecked();
                otherMobileTxt=otherMobile.getText().toString();
		  	    airportWaitLug=cbAirportWaitLug.isChecked();
				airportReadyGo=cbAirportReadyGo.isChecked();
				portReadyGo=cbPortReadyGo.isChecked();

				checkIfValidOtherMobile();

				setRemarkCount();//Display current number of selection on remark

			}
        });
        
        remarkDialog.show();
    }
    
    /**
     * Counts the thirteen remark flags plus one for a non-blank other mobile, and shows the count
     * or a blank badge at zero. Because onCreate pre-fills the other mobile with the user's
     * number, safe driving plus pet with the default number shows "3".
     */
    public  void setRemarkCount(){
    	remarkCounter=0;
    	if(safeDrive)
    		remarkCounter++;
    	if(needReceipt)
    		remarkCounter++;
    	if(hasWheelChair)
    		remarkCounter++;
    	if(airportWaitLug)
			remarkCounter++;
		if(airportReadyGo)
			remarkCounter++;
		if(portReadyGo)
			remarkCounter++;
    	if(hasPet)
    		remarkCounter++;
    	if(hasManyLuggage)
    		remarkCounter++;
    	if(engSpeak)
    		remarkCounter++;
    	if(nonSmokingCar)
    		remarkCounter++;
    	if(canWaitAWhile)
    		remarkCounter++;
    	if(greenTaxi)
    		remarkCounter++;
		if(tunnelOneFee)
			remarkCounter++;
		if(otherMobile!=null && !otherMobile.getText().toString().trim().isEmpty())
			remarkCounter++;
    	
    	if(remarkCounter==0)
    		remark_count.setText("");
    	else
    		remark_count.setText(""+remarkCounter);
    }

	/**
	 * Checks the tapped button within its parent group; the parent must be a RadioGroup.
	 */
	@Override
	public void onToggle(View v) {
		RadioGroup rl=(RadioGroup)v.getParent();
		rl.check(v.getId());
	}

	/**
	 * Offers preset pick-up and drop-off choices. The radios are restored by comparing the stored
	 * remark strings with the option texts. On dismiss, each chosen preset sets the remark, the
	 * displayed name and fixed coordinate strings, and a fare is requested when both ends are
	 * usable. It reuses the remarkDialog field.
	 */
	private void showPickUpDestChoiceDialog() {
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.transport_dialog, viewGroup, false);

		android.app.AlertDialog.Builder alertDlg = new android.app.AlertDialog.Builder(this);
		final RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.radioGroup1);
		final RadioGroup rg2 = (RadioGroup) dialogView.findViewById(R.id.radioGroup2);

		destRemark2 = (RadioButton) dialogView.findViewById(R.id.destRemark2);
		destRemark3 = (RadioButton) dialogView.findViewById(R.id.destRemark3);
		destRemark4 = (RadioButton) dialogView.findViewById(R.id.destRemark4);
		destRemark5 = (RadioButton) dialogView.findViewById(R.id.destRemark5);

		pickRemark2 = (RadioButton) dialogView.findViewById(R.id.pickUpRemark2);
		pickRemark3 = (RadioButton) dialogView.findViewById(R.id.pickUpRemark3);
		pickRemark4 = (RadioButton) dialogView.findViewById(R.id.pickUpRemark4);
		pickRemark5 = (RadioButton) dialogView.findViewById(R.id.pickUpRemark5);

		if(pickUpRemark.equalsIgnoreCase(getString(R.string.pickUpRemark2))) {
			pickRemark2.setChecked(true);
		} else if(pickUpRemark.equalsIgnoreCase(getString(R.string.pickUpRemark3))) {
			pickRemark3.setChecked(true);
		} else if(pickUpRemark.equalsIgnoreCase(getString(R.string.pickUpRemark4))) {
			pickRemark4.setChecked(true);
		} else if(pickUpRemark.equalsIgnoreCase(getString(R.string.pickUpRemark5))) {
			pickRemark5.setChecked(true);
		}

		if(destRemark.equalsIgnoreCase(getString(R.string.destRemark2))) {
			destRemark2.setChecked(true);
		} else if(destRemark.equalsIgnoreCase(getString(R.string.destRemark3))) {
			destRemark3.setChecked(true);
		} else if(destRemark.equalsIgnoreCase(getString(R.string.destRemark4))) {
			destRemark4.setChecked(true);
		} else if(destRemark.equalsIgnoreCase(getString(R.string.destRemark5))) {
			destRemark5.setChecked(true);
		}

		Button reset_button=(Button)dialogView.findViewById(R.id.reset_button);
		reset_button.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				pickRemark2.setChecked(false);
				pickRemark3.setChecked(false);
				pickRemark4.setChecked(false);
				pickRemark5.setChecked(false);

				destRemark2.setChecked(false);
				destRemark3.setChecked(false);
				destRemark4.setChecked(false);
				destRemark5.setChecked(false);
			}
		});

		Button ok_button=(Button)dialogView.findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				remarkDialog.dismiss();
			}
		});

		alertDlg.setView(dialogView);

		remarkDialog = alertDlg.create();
		remarkDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				bShowDialog=false;

				switch (rg.getCheckedRadioButtonId()) {
					case R.id.pickUpRemark2:
						String pickUpRemark2=getString(R.string.pickUpRemark2);
						pickUpRemark =pickUpRemark2;
						pickUpName=getString(R.string.pickUpRemark2);
						pickUpView.setText(pickUpName);

						pickUpLat="22.3128829";
						pickUpLng="113.9309801";

						break;
					case R.id.pickUpRemark3:
						String pickUpRemark3=getString(R.string.pickUpRemark3);
						pickUpRemark =pickUpRemark3;
						pickUpName=getString(R.string.pickUpRemark3);
						pickUpView.setText(pickUpName);

						pickUpLat="22.3128829";
						pickUpLng="113.9309801";

						break;
					case R.id.pickUpRemark4:
						String pickUpRemark4=getString(R.string.pickUpRemark4);
						pickUpRemark =pickUpRemark4;
						// For options 4 and 5 the shown name comes from a different string
						// resource than the stored remark.
						pickUpName=getString(R.string.pickUpRemark41);
						pickUpView.setText(pickUpName);

						pickUpLat="22.3163951";
						pickUpLng="113.9544266";

						break;
					case R.id.pickUpRemark5:
						String pickUpRemark5=getString(R.string.pickUpRemark5);
						pickUpRemark =pickUpRemark5;
						pickUpName=getString(R.string.pickUpRemark51);
						pickUpView.setText(pickUpName);
						pickUpLat="22.5512057";
						pickUpLng="114.1514787";
						break;
					default:
						break;
				}

				switch (rg2.getCheckedRadioButtonId()) {
					case R.id.destRemark2:
						String destRemark2=getString(R.string.destRemark2);
						destRemark =destRemark2;
						dropName=getString(R.string.destRemark2);
						dropView.setText(dropName);
						dropLat="22.3128829";
						dropLng="113.9309801";
						break;
					case R.id.destRemark3:
						String destRemark3=getString(R.string.destRemark3);
						destRemark =destRemark3;
						dropName=getString(R.string.destRemark3);
						dropView.setText(dropName);
						dropLat="22.3128829";
						dropLng="113.9309801";
						break;
					case R.id.destRemark4:
						String destRemark4=getString(R.string.destRemark4);
						destRemark =destRemark4;
						dropName=getString(R.string.destRemark4);
						dropView.setText(dropName);
						dropLat="22.3163951";
						dropLng="113.9544266";
						break;
					case R.id.destRemark5:
						String destRemark5=getString(R.string.destRemark5);
						destRemark =destRemark5;
						dropName=getString(R.string.destRemark5);
						dropLat="22.5512057";
						dropLng="114.1514787";
						dropView.setText(dropName);
						break;
					default:
						break;
				}

				if(pickUpLat!=null && pickUpLng!=null && dropLat!=null && dropLng!=null && !pickUpLat.equalsIgnoreCase("0.0") && !pickUpLng.equalsIgnoreCase("0.0") && !dropLat.equalsIgnoreCase("0.0") && !dropLng.equalsIgnoreCase("0.0")){
					GetFare();
				}

			}
		});

		remarkDialog.show();
	}

    /**
     * If rides holds entries, the list is shown with a new adapter; if it is empty, the no-record
     * text is shown; if rides is null, neither view is changed. The dialog also closes on an
     * outside touch.
     */
    private void showHistoryDialog() {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        android.app.AlertDialog.Builder alertDlg = new android.app.AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.history_trip_dialog, viewGroup, false);


		rideList = (ProperListView) dialogView.findViewById(R.id.recent_trips);
		Button closeHistory = (Button) dialogView.findViewById(R.id.closeDialog);
		closeHistory.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				historyDialog.dismiss();
			}
		});

		TextView rmkTxt = (TextView) dialogView.findViewById(R.id.noRecodRmk);

        alertDlg.setView(dialogView);
        
        if (rides != null) {
			if (rides.size() > 0) {
				rideList.setVisibility(View.VISIBLE);
				rmkTxt.setVisibility(View.GONE);
				adapter = new ListAdapter();
				rideList.setAdapter(adapter);
			}else{
				rideList.setVisibility(View.GONE);
				rmkTxt.setVisibility(View.VISIBLE);
			}
		}

			historyDialog = alertDlg.create();
			historyDialog.show();
			historyDialog.setCanceledOnTouchOutside(true);

    }
    
    /**
     * Fetches the ride history off the main thread, then shows the history dialog or an error
     * toast.
     */
    class LoadHistory extends AsyncTask<String, String, String> {
        int error=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is rebuilt and shown only when pDialog already holds one.
            if (pDialog != null) {
                pDialog = new ProgressDialog(con);
                pDialog.setMessage(getString(R.string.processing));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }
        }
 
        /**
         * Posts the passenger id as form data to the passenger getRidesHistory path of
         * GlobalVariable.API. On a "success" status it adds each ride to rides by id, where a
         * repeated id replaces the earlier value. Any exception sets error to 1. A reply with
         * another status adds nothing and is not treated as an error.
         */
        @Override
        protected String doInBackground(String... args) {
            try {
                MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
                formData.add("passengerID", UserInfo.getId());

                javax.ws.rs.core.Response response = ClientBuilder.newClient(clientConfig)
                        .target(GlobalVariable.API).path("passenger").path("getRidesHistory")
                        .request("application/json").method("POST", Entity.form(formData));

                ResponseObject historyResult = new Gson().fromJson(response.readEntity(String.class), ResponseObject.class);

                if (historyResult.getStatus().equalsIgnoreCase("success")) {
                	List<DriverRequest> ride_list = fromJsonList(historyResult.getDataList(), DriverRequest.class);
                	if(ride_list!=null){
                		for(int i=0; i<ride_list.size(); i++){
                			DriverRequest r=ride_list.get(i);
							if(rides!=null) {
								rides.put(r.getId(), r);
							}
                		}
                	}
                }

            } catch (Exception e) {
            	error=1;
                e.printStackTrace();
            }
            return "";
        }
 
        /**
         * On the main thread, dismisses the progress dialog if it exists, then reports the error
         * or opens the history dialog with whatever rides now holds.
         */
        @Override
        protected void onPostExecute(String xml) {
            // do UI work here
            super.onPostExecute(xml);
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (error == 1) {
                if (Utils.isConnectingToInternet(con))
                    Toast.makeText(con, "Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                else
                    Utils.showNoInternetDialog(con);
            } else {
				showHistoryDialog();
            }
 
        }
    }
}
