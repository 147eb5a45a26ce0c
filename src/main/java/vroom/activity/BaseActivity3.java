/*
 * Base Android activity for the passenger taxi screens: it sets up the toolbar, both navigation
 * drawers and the HTTP clients, then follows one taxi request through its server status codes.
 * getLastActiveRide, reActivateTaxiRequest and the polling Runnable Enabler load a DriverRequest
 * into dr. updateRightPanel and getRidesUpdate3 then map its status to waitingState ("0"),
 * acceptState ("1") or pendingState (completed, deleted, timed out or cancelled). While a request
 * waits, a Timer-driven countdown toward target_Date, saved in SharedPreferences, asks the server
 * to time the trip out. Meanwhile a Handler loop every five seconds polls the ride and redraws the
 * nearby drivers' markers. The fee, rating and resubmit dialogs share the single alertDialog field
 * and the static bShowDialog flag, and con, which this class never assigns, is the context for
 * their toasts.
 */
package vroom.activity;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.http.NameValuePair;
import org.glassfish.hk2.api.Descriptor;
import org.glassfish.hk2.api.Filter;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vroom.activity.interface2.PassengerService;
import vroom.activity.passenger.AccountActivity;
import vroom.activity.passenger.DashboardActivity;
import vroom.activity.passenger.DriverLocActivity;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.config.App;
import vroom.data.Driver;
import vroom.data.DriverRequest;
import vroom.data.DriverRequestLoc;
import vroom.data.ResponseObject;
import vroom.data.rule.BillingRule;
import vroom.data.rule.OptionRule;
import vroom.util.CompanyInfo;
import vroom.util.GlobalVariable;
import vroom.util.GsonMessageBodyHandler;
import vroom.util.UserInfo;
import vroom.util.Utils;

public class BaseActivity3 extends AppCompatActivity {

    /**
     * Static, so each instance's init replaces client and my_client2 with new clients built from
     * that instance's clientConfig.
     */
    public static Client client;
    public static Client my_client;
    public static Client my_client2;
    /**
     * One Gson shared by the Retrofit callbacks to turn the data text of a reply into a
     * DriverRequest; the AsyncTasks create their own.
     */
    public static Gson gson = new Gson();
    public static final String LANGUAGE_SETTING = "lang_setting";
    /**
     * Static, so it is shared across activity instances: set true when a shared dialog is shown
     * and false on its dismissal. The completion dialog is opened only while it is false, which
     * keeps a repeated poll from stacking rating dialogs.
     */
    protected static boolean bShowDialog = false;
    /**
     * True from waitingState until pendingState. The Enabler reposts itself only while this is
     * true, so clearing it ends the five-second polling after the round in progress.
     */
    protected static boolean bGetTaxiRequestList = false;
    public ToggleButton btnServiceFee_0;
    public ToggleButton btnServiceFee_20;
    public ToggleButton btnServiceFee_50;
    public Button fps;
    public Button aliPayHK;
    public Button paymeLink;
    public NavigationView navigationView, statusView;
    public SharedPreferences sh;
    public DrawerLayout drawer;
    public View serviceFeeSection;
    public RadioGroup serviceFee;
    public EditText otherServiceFee;
    protected ActionBarDrawerToggle toggle;
    /**
     * Extra fee in whole dollars attached to the request. It is taken from the server in
     * getLastActiveRide, replaced by each fee dialog and sent by reActivateTaxiRequest; zero hides
     * the fee text.
     */
    public int iServiceFee = 0;
    /**
     * Fully qualified class name compared with getActivityName in waitingState; the booking
     * controls are locked only when that screen is in front.
     */
    public String HOME_ACTIVITY = "vroom.activity.passenger.PassengerActivity3";
    public Toolbar toolbar;
    /**
     * Read by the Enabler: a value of 1 stops it from rescheduling itself. GetLocations and
     * PassengerConfirm each declare their own field of the same name.
     */
    public int error = 0;
    /**
     * Filled once in init and reused: GetLocations and PassengerConfirm build a new Client from it
     * on every run, so anything registered here applies to all of them.
     */
    public ClientConfig clientConfig = new ClientConfig();
    public List<NameValuePair> params = new ArrayList<NameValuePair>();
    protected Context con;
    /**
     * googleMap carries the nearby-driver markers and the assigned driver's highlight; googleMap2
     * is cleared and redrawn by updateDriverLoc with only the assigned driver.
     */
    public GoogleMap googleMap;
    public GoogleMap googleMap2;
    /**
     * Created in init. start_timers and stop_timers post and remove the Enabler on it and skip
     * doing so while it is still null.
     */
    public Handler handler;
    public Runnable run;
    protected View advanceOption;
    protected CheckBox callTaxiSGS;
    protected TextView callTaxiMemberRmk, callTaxiSGSRmk, callTaxiRmk;
    protected TextView extraRemark;
    /**
     * The countdown pair started by waitingState. Every state change cancels both before anything
     * new is scheduled, and waitingState builds a fresh Timer because a cancelled Timer cannot be
     * scheduled again.
     */
    protected Timer myTimer;
    protected MyTimerTask myTimerTask;
    protected String locType;
    protected AlertDialog historyDialog;
    protected AlertDialog alertDialog;
    protected ArrayList<BillingRule> billRules = new ArrayList<BillingRule>();
    protected ArrayList<OptionRule> optionRules = new ArrayList<OptionRule>();
    protected ImageView tunnel_choice;
    protected ImageView remark_choice;
    protected AlertDialog tunnelChoiceDialog;
    protected AlertDialog remarkDialog;
    protected TextView tunnel_selected;
    protected TextView remark_count;
    protected TextView stop_selected;
    protected TextView taxi_type_selected;
    /**
     * Moment at which the waiting countdown reaches zero. It is set to now plus waitingSecond
     * whenever a request is submitted again, and stored as lastTargetDate so MyTimerTask can
     * restore it when the field is null.
     */
    protected Date target_Date;
    protected PassengerService pService;
    protected ImageView spin_kit;
    protected TextView driverCallYou;
    protected EditText tDriverMobile;
    protected EditText tTaxiLicenseNo;
    protected EditText tDriverLoc;
    protected EditText tStatus;
    protected EditText comment;
    protected EditText tSpecialRequest;
    /**
     * Marker of the assigned driver on googleMap. highlightDriverLoc creates it once and moves it
     * afterwards; pendingState removes it and sets it back to null.
     */
    protected Marker driverMarker;
    private Marker marker2;
    private boolean mapInitialized = false;
    protected BitmapDescriptor assignedMarkerIcon;
    protected BitmapDescriptor smallMarkerIcon;
    View ePaymentSection1;
    Button buttonByPayMe, buttonByPayMe2;
    Button buttonByAlipay, buttonByAlipay2;
    Button buttonByFPSPay, buttonByFPSPay2;
    protected TextInputLayout serviceFeeDisplayWrap;
    protected EditText serviceFeeDisplay;
    protected EditText tDistance;
    protected EditText tDuration;
    protected RatingBar rb;
    /**
     * Copied from each polled DriverRequest; showCustomDialog shows it unless it is empty or
     * "0.00".
     */
    protected String rate;
    /**
     * dr is the latest DriverRequest from the server, replaced on every poll and set to null by
     * pendingState, so code that reads it after a state change must check it. When scheduleOrder
     * is non-null, bindNavigationDrawer does not fetch the last ride.
     */
    protected DriverRequest dr, scheduleOrder = null;
    protected DriverRequestLoc dr2 = null;
    /**
     * Body of the most recent reply, overwritten by every Retrofit callback, so it is only
     * meaningful inside the callback that just set it.
     */
    protected ResponseObject ro = null;
    protected HashMap<String, String> hm = new HashMap<String, String>();
    protected TextView ePaymentRemark;
    protected TextView ePayment_selected;
    protected ImageView gpsIcon;
    protected Button gpsButton;
    protected Button update_service_fee;
    protected Button updateServiceFee2;
    protected TextView pickUpView;
    protected String pickUpAddr;
    protected String pickUpLat;
    protected String pickUpLng;
    protected String pickUpID;
    protected TextView dropView;
    protected String dropAddr;
    protected String dropLat;
    protected String dropLng;
    protected String dropID;
    protected ImageView status_light;
    public ObjectAnimator status_light_anim;
    /**
     * Rebuilt empty by each GetLocations run, then maps every nearby-driver marker it adds to that
     * Driver.
     */
    protected HashMap<Marker, Driver> markers;
    protected Button cancel_order = null;
    protected Button remindDriver;
    protected Button scheduleBtn;
    protected Button select_20;
    protected Button select_50;
    protected Button select_100;

    protected Button tripHistory;
    protected ImageView ePayment;
    protected AlertDialog ePaymentDialog;
    protected AlertDialog taxiTypeDialog;
    /**
     * Every marker added to googleMap. removeMarkers walks it to clear nearby drivers, and
     * highlightDriverLoc adds the assigned driver's marker to it.
     */
    protected ArrayList<Marker> mapMarker = new ArrayList<Marker>();
    /**
     * Buttons switched together by enableButton and disableButton when the request enters or
     * leaves the waiting state.
     */
    protected ArrayList<Button> buttonList = new ArrayList<Button>();
    /**
     * The quick-fee buttons; updateRightPanel rebuilds the list on each call, waitingState enables
     * them and pendingState disables them.
     */
    protected ArrayList<Button> servicefeeList = new ArrayList<Button>();

    protected LinkedHashMap<String, DriverRequest> rides = new LinkedHashMap<String, DriverRequest>();

    /**
     * Id of the current request, sent by every ride call. PassengerConfirm clears it after copying
     * it into its form.
     */
    protected String taxiReqID = "";
    protected String driverID = "";
    protected String licenseNo = "";
    protected String driverLoc = "";
    /**
     * The assigned driver's id and position as text. An empty string means no position is known,
     * and every parse of the coordinates checks for that first.
     */
    protected String sDriverID = "", sDriverLat = "", sDriverLng = "";
    protected String pickUpRemark = "";
    protected String destRemark = "";
    protected String taxiTypeSelected = "";

    protected String pickUpName = "", pickUpDistrict = "", pickUpRoute = "", pickUpStreetNo = "";
    protected String dropName = "", dropDistrict = "", dropRoute = "", dropStreetNo = "";
    protected String selectedBR = ""; // Selected Billing Rule ID
    /**
     * Option ids held in one string. showReSubmitDialog tests it with contains and edits it with
     * replace, and reActivateTaxiRequest sends it as it stands.
     */
    protected String optionIDList = "";
    /**
     * When the current request was created or last reactivated; MyTimerTask counts the elapsed
     * seconds from it and expects it to be set.
     */
    protected Date startDate = null;

    /**
     * Sent as the third argument of UpdateTrip; only the cancel buttons set it to true.
     */
    protected boolean bCancelOrder = false;
    /**
     * 1000 ms, used both as the Timer period and as the delay before each countdown tick runs on
     * the handler.
     */
    protected long countDownTime = 1 * 1000;
    protected final int REQ_CODE = 100;
    /**
     * Seconds a request waits before timing out: 120 unless a successful reactivation reply
     * carries another number.
     */
    protected int waitingSecond = 120;
    /**
     * Tier set by MyTimerTask from the seconds since startDate, from 30 up to 500.
     */
    protected int driverNotified = 0;
    protected AlertDialog resubmitDialog;
    protected AlertDialog cancelDialog;

    protected boolean appIsClosing = false;
    /**
     * Filled from the comma-separated ePaymentKey of dr; an empty value hides the matching payment
     * button.
     */
    String payMeLinkKey = "";
    String fpsMobile = "";
    String alipayMobile = "";

    /**
     * Copies the system night flag into AppCompat's default mode so the theme follows the device.
     * An undefined flag, whose value is zero, takes the else branch and forces day mode. Nothing
     * happens while con is null, so con has to be assigned before this runs.
     */
    public void preInit() {
        if (con != null) {

            // Masking uiMode keeps only the night bits, dropping the UI type bits held in the same
            // integer.
            int currentNightMode = con.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            if (currentNightMode != 0) {
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        break;
                }

            } else
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * The replacement context has to be built before super.attachBaseContext, because the base
     * context can be attached only once. Every later resource lookup in the activity then uses the
     * stable density.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        DisplayMetrics metrics = newBase.getResources().getDisplayMetrics();
        Configuration configuration = newBase.getResources().getConfiguration();

        // keep a stable density regardless of the display size setting
        if (metrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            newBase = newBase.createConfigurationContext(configuration);
        }

        super.attachBaseContext(newBase);
    }

    /**
     * Looks up the toolbar in the current layout, so the content view must already be set for it
     * to become the action bar; without it that step is skipped. init also creates the Handler the
     * polling needs and builds the static Jersey clients.
     */
    public void init() {
        // Private preference file that holds loginpass and lastTargetDate; saveTargetDate and
        // getTargetDate depend on this assignment.
        sh = getSharedPreferences("BOBOTAXI_P", MODE_PRIVATE);

        getString(R.string.welcome_msg);
        toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }

        handler = new Handler();

        // Basic authentication added to every request made through clientConfig. It is registered
        // before the clients are built so they pick it up.
        HttpAuthenticationFeature feature = HttpAuthenticationFeature.basic("<username>",
                "<password>");
        clientConfig.register(feature);
        // GsonMessageBodyHandler lets Jersey read and write JSON bodies with Gson, and
        // AndroidFriendlyFeature removes providers that cannot load on Android.
        clientConfig.register(GsonMessageBodyHandler.class);
        clientConfig.register(AndroidFriendlyFeature.class);
        client = ClientBuilder.newClient(clientConfig);
        my_client2 = ClientBuilder.newClient(clientConfig);
    }

    /**
     * Needs drawer_layout, nav_view and nav_status in the layout and the toolbar from init. It
     * wires the left menu drawer and the right status panel, then loads the last ride when no
     * scheduled order is shown.
     */
    protected void bindNavigationDrawer() {
        // Drawer Menu
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer; syncState then draws the icon
        // that matches the drawer's current state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // tint the burger icon
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);

        statusView = findViewById(R.id.nav_status);
        statusView.setItemIconTintList(null);

        // First binding of the fee button, from the status view; updateRightPanel binds it again
        // from the header. With a fee of 20 the label ends in " ($20)".
        update_service_fee = (Button) statusView.findViewById(R.id.update_service_fee);
        if (update_service_fee != null) {
            update_service_fee.setText(getString(R.string.update_service_fee) + " ($" + iServiceFee + ")");
        }

        View headerView = navigationView.getHeaderView(0);
        TextView navUsername = (TextView) headerView.findViewById(R.id.nav_name);

        // Index 8 is a position in the menu, so reordering the menu changes which item shows the
        // support text.
        navigationView.getMenu().getItem(8).setTitle(CompanyInfo.getPassengerSupport());

        // The profile image is set directly and then reloaded through Glide, which crops it to a
        // circle and shows the placeholder until the load finishes.
        if (UserInfo.getBitmap() != null) {
            ImageView profileImage = (ImageView) headerView.findViewById(R.id.img_profile);
            profileImage.setImageBitmap(UserInfo.getBitmap());
            // load the profile picture as a circle
            Glide.with(this)
                    .load(UserInfo.getBitmap())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .circleCrop()
                            .placeholder(R.drawable.profile_pic_place_holder))
                    .into(profileImage);
        }

        navUsername.setText(UserInfo.getPhonenumber()); // Show user login mobile

        // Each item starts its screen on top of this one. The drawer is closed whatever was
        // chosen, and returning true marks the item as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.nav_home) {
                    startActivity(new Intent(BaseActivity3.this, PassengerActivity3.class));
                } else if (itemId == R.id.nav_dashboard) {
                    startActivity(new Intent(BaseActivity3.this, DashboardActivity.class));
                } else if (itemId == R.id.nav_account) {
                    startActivity(new Intent(BaseActivity3.this, AccountActivity.class));
                } else if (itemId == R.id.nav_promotion) {
                    startActivity(new Intent(BaseActivity3.this, PromotionActivity.class));
                } else if (itemId == R.id.nav_contact_us) {
                    startActivity(new Intent(BaseActivity3.this, ContactUs.class));
                } else if (itemId == R.id.nav_about_us) {
                    startActivity(new Intent(BaseActivity3.this, AboutUs.class));
                } else if (itemId == R.id.schedule_order) {
                    startActivity(new Intent(BaseActivity3.this, ScheduleOrder.class));
                } else if (itemId == R.id.nav_receipt) {
                    startActivity(new Intent(BaseActivity3.this, Receipt.class));
                } else if (itemId == R.id.nav_logout) {
                    // Putting null for loginpass removes that key, and commit writes it
                    // synchronously before the Login screen starts.
                    if (sh != null) {
                        SharedPreferences.Editor spe = sh.edit();
                        if (spe != null) {
                            spe.putString("loginpass", null);
                            spe.commit();
                        }
                    }

                    Intent intent = new Intent(BaseActivity3.this, Login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear the activities above the login screen
                    startActivity(intent);
                }

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.START);
                return true;

            }
        });

        // The last active ride is fetched only when no scheduled order is being shown.
        if (scheduleOrder == null) {
            getLastActiveRide();
        }

    }

    private void initTitle() {
        toolbar.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Parses the whole text as a JSON array, then converts each element to clazz. If the text is
     * not an array, the list comes back empty. If a conversion fails partway, the elements already
     * converted are kept; for example, a failure on the third element returns the first two.
     * Errors are only printed.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        List lst = new ArrayList();
        try {
            for (JsonElement jsonElement : new JsonParser().parse(json).getAsJsonArray()) {
                lst.add(new Gson().fromJson(jsonElement, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first claim on the click, so the home icon opens the left
        // drawer; every other item goes to the superclass.
        if (toggle != null) {
            if (toggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.driver_menu, menu);

        // The status icon opens the right drawer while the panel is hidden and closes it while it
        // is shown.
        final MenuItem statusMenu = menu.findItem(R.id.statusMenu);
        statusMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the booking screen binds the status panel; elsewhere the icon does nothing.
                if (statusView == null) return true;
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
     * Fetches the passenger's last ride from the server and shows it in the right panel
     * when it is still waiting or accepted.
     */
    public void getLastActiveRide() {
        // The request runs asynchronously. Retrofit delivers onResponse on the main thread, which
        // lets the callback update views and state directly.
        try {
            pService = ((App) getApplication()).getApiService();
            pService.getLastRide(UserInfo.getId()).enqueue(new Callback<ResponseObject>() {

                @Override
                public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                    // Stays true only if reading the body or parsing its data throws; those cases
                    // end in a toast or the no-internet dialog, depending on connectivity.
                    boolean error=true;
                    try {
                        ro = response.body();
                        if (ro != null) {
                            if (ro.getData() != null) {
                                // dr is replaced only when the reply carries data; a reply without
                                // data leaves the previous dr in place.
                                dr = gson.fromJson(ro.getData(), DriverRequest.class);
                            }
                        }
                        error = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = true;
                    }

                    if (error == true) {
                        if (Utils.isConnectingToInternet(con)) {
                            Toast.makeText(con, "GetRidesUpdate > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                        } else {
                            Utils.showNoInternetDialog(con);
                        }
                    } else {

                        // The ids copied here feed later calls: taxiReqID for every ride request,
                        // and driverID for showGPSMap.
                        if (dr != null) {
                            taxiReqID = dr.getId();
                            driverID = dr.getDriverID();
                            driverLoc = dr.getDriverLoc();
                            licenseNo = dr.getTaxiLicenseNo();

                            iServiceFee = dr.getServiceFee();

                            // Only a waiting ("0") or accepted ("1") ride is restored into the
                            // panel; any other status leaves it untouched.
                            if (dr.getStatus().equalsIgnoreCase("0") || dr.getStatus().equalsIgnoreCase("1")) {

                                // The server date text has to match the "yyyy-MM-dd HH:mm:ss"
                                // pattern. The reactivation time is used when present, so the
                                // elapsed count restarts after a resubmission. If parsing fails,
                                // startDate keeps its earlier value.
                                final SimpleDateFormat formatterWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                try {
                                    if (dr.getReActivateDate() == null) {
                                        startDate = formatterWithTime.parse(dr.getAddDate());
                                    } else {
                                        startDate = formatterWithTime.parse(dr.getReActivateDate());
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                updateRightPanel();

                            }
                        }
                    }
                }
                @Override
                public void onFailure(Call<ResponseObject> call, Throwable t) {
                    // A network failure here is only logged; the panel keeps its earlier state.
                    Log.i("BBT", "getLastRide Fail");
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Needs the panel widgets bound by updateRightPanel. It reads prefixed entries from
     * ePaymentKey; for example "F:123,A:456" sets fpsMobile to "123" and alipayMobile to "456" and
     * leaves payMeLinkKey as it was. Each payment button is shown only when its value is
     * non-empty.
     */
    private void showEPaymentSection() {
        if (dr != null) {
            if (!dr.getePaymentKey().isEmpty()) {
                ePaymentSection1.setVisibility(View.VISIBLE);

                String[] ePaymentKeys = dr.getePaymentKey().split(",");
                for (String ePaymentKey : ePaymentKeys) {
                    if (ePaymentKey.startsWith("P:")) {
                        payMeLinkKey = ePaymentKey.substring(2);
                    } else if (ePaymentKey.startsWith("F:")) {
                        fpsMobile = ePaymentKey.substring(2);
                    } else if (ePaymentKey.startsWith("A:")) {
                        alipayMobile = ePaymentKey.substring(2);
                    }
                }
            } else {
                ePaymentSection1.setVisibility(View.GONE);
            }

            if (payMeLinkKey.isEmpty())
                buttonByPayMe.setVisibility(View.GONE);
            else {
                buttonByPayMe.setVisibility(View.VISIBLE);
                buttonByPayMe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://" + payMeLinkKey;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
            }

            if (alipayMobile.isEmpty())
                buttonByAlipay.setVisibility(View.GONE);
            else {
                buttonByAlipay.setVisibility(View.VISIBLE);
                buttonByAlipay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The number is copied first, so the user can paste it even when the
                        // wallet app is missing and the launch below is skipped.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", alipayMobile);
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(con, getString(R.string.alipay_mobile_copy), Toast.LENGTH_SHORT).show();

                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipayhk://"));
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // setPackage limits the intent to that wallet package, and
                        // queryIntentActivities returns an empty list when no activity of it can
                        // handle the intent.
                        sendIntent.setPackage("hk.alipay.wallet");

                        // only launch when the wallet app can handle it
                        PackageManager packageManager = getPackageManager();
                        List activities = packageManager.queryIntentActivities(sendIntent, 0);
                        boolean isIntentSafe = 0 < activities.size();

                        if (isIntentSafe)
                            startActivity(sendIntent);

                    }
                });
            }

            // FPS payment app can be anything
            if (fpsMobile.isEmpty())
                buttonByFPSPay.setVisibility(View.GONE);
            else {
                buttonByFPSPay.setVisibility(View.VISIBLE);
                // FPS has no fixed app to open, so this button only copies the number and shows a
                // toast.
                buttonByFPSPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", fpsMobile);
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(con, getString(R.string.fps_mobile_copy), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * googleMap2 is cleared on every call, so it only ever shows the latest position of the
     * assigned driver.
     */
    public void updateDriverLoc() {
        if (googleMap2 != null)
            googleMap2.clear();     //clears all Markers and Polylines

        // The logo is scaled to 100×100 px without filtering and then used as the driver icon. The
        // factory works only once a map exists.
        if (googleMap2 != null)
            smallMarkerIcon = BitmapDescriptorFactory
                .fromBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_s), 100, 100, false));

        try {


            // Empty text means the position is unknown, and a latitude or longitude of exactly 0
            // is treated as missing as well. A known position gets a marker and a camera move to
            // zoom 15.
            if (!sDriverLat.isEmpty() && !sDriverLng.isEmpty()) {
                Double lat = Double.parseDouble(sDriverLat);
                Double lng = Double.parseDouble(sDriverLng);
                if (lat != 0 && lng != 0) {

                    LatLng pos = new LatLng(lat, lng);

                    if (googleMap2 != null) {
                        final MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(lat, lng));

                        markerOptions.icon(smallMarkerIcon);

                        // The marker is added to googleMap2 only when googleMap also exists.
                        if (googleMap != null) {
                            googleMap2.addMarker(markerOptions);
                            googleMap2.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15f));
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Non-numeric coordinate text makes parseDouble throw; the exception is printed and
            // the map stays cleared.
            e.printStackTrace();
        }
    }

    // update Right side window with driver information
    public void updateRightPanel() {
        // Binds the status panel's views again on every call, then fills them from dr and switches
        // state by its status. A screen without the panel has nothing to update.
        if (statusView == null) return;
        // The header of the status view holds every panel widget; when there is no header, nothing
        // is updated.
        View headerView = statusView.getHeaderView(0);

        if (headerView != null) {
            spin_kit = (ImageView) headerView.findViewById(R.id.spin_kit);
            driverCallYou = (TextView) headerView.findViewById(R.id.driverCallYou);
            // The pick-up and drop fields are read-only displays: not focusable, with TYPE_NULL so
            // no keyboard opens. They start with pickUpName and dropName, and the names from dr
            // replace them further down.
            EditText pickUpLocStatus = (EditText) headerView.findViewById(R.id.pickUpLoc_status);
            if (pickUpLocStatus != null) {
                pickUpLocStatus.setFocusable(false);
                pickUpLocStatus.setText(pickUpName);
                pickUpLocStatus.setInputType(InputType.TYPE_NULL);
            }
            EditText dropLocStatus = (EditText) headerView.findViewById(R.id.dropLoc_status);
            if (dropLocStatus != null) {
                dropLocStatus.setFocusable(false);
                dropLocStatus.setText(dropName);
                dropLocStatus.setInputType(InputType.TYPE_NULL);
            }
            // The number is read when the field is tapped. A non-empty number opens the dialer
            // pre-filled with it rather than placing a call; an empty field does nothing.
            tDriverMobile = (EditText) headerView.findViewById(R.id.driverMobile_status);
            tDriverMobile.setFocusable(false);
            tDriverMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!tDriverMobile.getText().toString().isEmpty()) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + tDriverMobile.getText().toString()));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(callIntent);

                    }
                }
            });

            // Tapping the driver location highlights the driver's marker and, when the position is
            // known and non-zero, animates googleMap to it at zoom 14.
            this.tDriverLoc = (EditText) headerView.findViewById(R.id.driver_location);
            this.tDriverLoc.setFocusable(false);
            this.tDriverLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    highlightDriverLoc();

                    if (!sDriverLat.isEmpty() && !sDriverLng.isEmpty()) {
                        Double lat = Double.parseDouble(sDriverLat);
                        Double lng = Double.parseDouble(sDriverLng);
                        if (lat != 0 && lng != 0 && googleMap != null) {

                            LatLng pos = new LatLng(lat, lng);
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 14f));
                        }

                    }
                }
            });

            this.tTaxiLicenseNo = (EditText) headerView.findViewById(R.id.taxi_license_no);
            this.tTaxiLicenseNo.setInputType(InputType.TYPE_NULL);
            this.tTaxiLicenseNo.setFocusable(false);

            this.tStatus = (EditText) headerView.findViewById(R.id.status);
            this.tStatus.setInputType(InputType.TYPE_NULL);
            this.tStatus.setFocusable(false);

            // The e-payment widgets are bound only here, so showEPaymentSection works only after
            // this method has run.
            ePaymentSection1 = headerView.findViewById(R.id.ePaymentSection1);
            buttonByPayMe = (Button) headerView.findViewById(R.id.payMeLink);
            buttonByAlipay = (Button) headerView.findViewById(R.id.alipayHK);
            buttonByFPSPay = (Button) headerView.findViewById(R.id.fps);

            serviceFeeDisplay = (EditText) headerView.findViewById(R.id.serviceFeeDisplay);
            serviceFeeDisplay.setInputType(InputType.TYPE_NULL);
            serviceFeeDisplay.setFocusable(false);


            this.tDistance = (EditText) headerView.findViewById(R.id.distance_status);
            this.tDistance.setInputType(InputType.TYPE_NULL);
            this.tDistance.setFocusable(false);

            this.tDuration = (EditText) headerView.findViewById(R.id.duration_status);
            this.tDuration.setInputType(InputType.TYPE_NULL);
            this.tDuration.setFocusable(false);

            status_light = (ImageView) headerView.findViewById(R.id.status_light);
            // The icon and the button both open the driver map through showGPSMap; acceptState
            // shows them and pendingState hides them.
            gpsIcon = (ImageView) headerView.findViewById(R.id.gpsIcon);
            gpsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGPSMap();
                }
            });

            gpsButton = (Button) headerView.findViewById(R.id.gpsButton);
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGPSMap();
                }
            });

            // The label is rewritten only for a non-zero fee; otherwise it keeps the text set by
            // bindNavigationDrawer or an earlier call.
            update_service_fee = (Button) headerView.findViewById(R.id.update_service_fee);
            if (iServiceFee != 0) {
                if (update_service_fee != null)
                    update_service_fee.setText(getString(R.string.service_fee) + " ($" + iServiceFee + ")");
            }

            if (update_service_fee != null) {
                update_service_fee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showUpdateServiceFeeDialog();
                    }
                });
            }

            // The quick-fee buttons are looked up on the whole status view, not the header. The
            // list is rebuilt on every call, so listeners always go to the current buttons.
            select_20 = (Button) statusView.findViewById(R.id.select_20);
            select_50 = (Button) statusView.findViewById(R.id.select_50);
            select_100 = (Button) statusView.findViewById(R.id.select_100);
            servicefeeList = new ArrayList<Button>();
            servicefeeList.add(select_20);
            servicefeeList.add(select_50);
            servicefeeList.add(select_100);

            for (final Button b : servicefeeList) {
                if (b != null)
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The button's tag holds its fee as text. Spaces are removed before
                            // parsing, so a tag of "20" or "2 0" both give 20, which is then
                            // offered for confirmation.
                            int fee = Integer.parseInt(((String) b.getTag()).replaceAll(" ", ""));

                            showConfirmPrompt(fee);
                        }
                    });
            }


            cancel_order = (Button) headerView.findViewById(R.id.cancel_order);
            if (cancel_order != null) {
                cancel_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCancelDialog();
                    }
                });
            }

            // Each field is overwritten only when the server sends a value, so fields without one
            // keep the text of an earlier call.
            if (dr != null) {
                // use pickup and dropoff name
                if (dr.getPickUpName() != null)
                    pickUpLocStatus.setText(dr.getPickUpName());
                if (dr.getDropName() != null)
                    dropLocStatus.setText(dr.getDropName());
                if (dr.getDriverMobile() != null)
                    tDriverMobile.setText(dr.getDriverMobile());

                if (dr.getDriverLoc() != null)
                    tDriverLoc.setText(dr.getDriverLoc());
                if (dr.getTaxiLicenseNo() != null)
                    tTaxiLicenseNo.setText(dr.getTaxiLicenseNo());

                if (dr.getDistance() != null)
                    tDistance.setText(dr.getDistance());
                if (dr.getDuration() != null)
                    tDuration.setText(dr.getDuration());

                if (dr.getDriverLat() != null)
                    this.sDriverLat = dr.getDriverLat();
                if (dr.getDriverLng() != null)
                    this.sDriverLng = dr.getDriverLng();

                // Every call with a ride starts a new flashing animation on the status light.
                startFlashing();

                String status = dr.getStatus();
                if (status != null) {
                    // "0" shows the waiting text, opens the panel and restarts the countdown and
                    // polling. "1" moves to the accepted state, "2" marks completion and resets,
                    // "3" and "5" only set their text, and "4" opens the panel and resets.
                    if (status.equalsIgnoreCase("0")) {

                        this.tStatus.setText(getString(R.string.status_0_waiting));

                        if (dr.getDriverLoc() != null)
                            tDriverLoc.setText(dr.getDriverLoc());

                        // Open Right Panel
                        drawer.openDrawer(Gravity.RIGHT);

                        waitingState();

                    } else if (status.equalsIgnoreCase("1")) {

                        this.tStatus.setText(getString(R.string.status_1_order_accepted));
                        acceptState();

                    } else if (status.equalsIgnoreCase("2")) {

                        if (this.tStatus != null)
                            this.tStatus.setText(getString(R.string.status_2_order_completed));

                        // The rating dialog opens only when the server has neither a rating nor a
                        // comment and no shared dialog is already open. It runs before
                        // pendingState, which clears dr.
                        if (dr.getRating() == null && dr.getComment() == null) {
                            if (!bShowDialog) showCustomDialog();
                        }

                        pendingState();

                    } else if (status.equalsIgnoreCase("3")) {
                        if (this.tStatus != null)
                            this.tStatus.setText(getString(R.string.status_3_order_deleted));

                    } else if (status.equalsIgnoreCase("4")) {
                        this.tStatus.setText(getString(R.string.status_4_order_timeout));

                        drawer.openDrawer(Gravity.RIGHT);
                        pendingState();

                    } else if (status.equalsIgnoreCase("5")) {
                        this.tStatus.setText(getString(R.string.status_5_passenger_cancel));

                    }
                }
            } else {
                // With no ride loaded, the panel is simply opened.
                drawer.openDrawer(Gravity.RIGHT);
            }
        }
    }

    /**
     * Asks the user to confirm a quick-fee choice. Yes stores the fee, restarts the countdown and
     * resubmits the request; No, Cancel and a tap outside only close the dialog.
     */
    private void showConfirmPrompt(final int fee) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirmation, viewGroup, false);

        String displayText = getString(R.string.confirm_serviceFee) + " $" + fee;

        final TextView confirmMsg = dialogView.findViewById(R.id.confirm_msg);
        confirmMsg.setText(displayText);

        Button yesBtn = dialogView.findViewById(R.id.yes_btn);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iServiceFee = fee;

                target_Date = new Date();
                // Date.setSeconds rolls any overflow into the minutes. At second 50 with
                // waitingSecond 120 the sum is 170, which lands two minutes and fifty seconds into
                // the following minutes, exactly 120 seconds from now. The local variable shadows
                // the field of the same name.
                int waitingSecond = target_Date.getSeconds();
                waitingSecond += BaseActivity3.this.waitingSecond;
                target_Date.setSeconds(waitingSecond);
                saveTargetDate(target_Date);

                // The request is submitted again only when the fee button is bound, that is, when
                // the status panel exists.
                if (update_service_fee != null) {
                    update_service_fee.setText(getString(R.string.service_fee) + " ($" + iServiceFee + ")");
                    reActivateTaxiRequest();
                }

                bShowDialog = false;
                alertDialog.dismiss();
            }
        });

        Button nobtn = dialogView.findViewById(R.id.no_btn);
        nobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bShowDialog = false;
                alertDialog.dismiss();
            }
        });

        Button cancelbtn = dialogView.findViewById(R.id.cancel_btn);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bShowDialog = false;
                alertDialog.dismiss();
            }
        });


        final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity3.this);
        builder.setView(dialogView);

        // alertDialog now points to this dialog. The button listeners dismiss whatever the field
        // holds at click time, so opening another shared dialog first would redirect them.
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                bShowDialog = false;
            }
        });
        alertDialog.show();
    }

    /**
     * Only opens the driver map once driverID is set, by getLastActiveRide or by the polling.
     */
    private void showGPSMap() {
        // Logs the values that decide whether the map opens.
        Log.i("BBT", "showGPSMap, driverID = " + driverID + ", driverLoc = " + driverLoc);

        if (driverID != null && !driverID.isEmpty()) {

            // Passes the request id, driver id, coordinates as text, licence number and location
            // text as extras.
            Intent intent = new Intent(this, DriverLocActivity.class);
            intent.putExtra("taxiReqID", taxiReqID);
            intent.putExtra("driverID", driverID);

            intent.putExtra("driverLat", sDriverLat);
            intent.putExtra("driverLng", sDriverLng);

            intent.putExtra("licenseNo", licenseNo);
            intent.putExtra("driverLoc", driverLoc);
            startActivity(intent);
        }
    }

    /**
     * Fades the status light between 30% and full opacity over two seconds, reversing forever.
     * Each call creates a new animator and keeps only the latest one in status_light_anim.
     */
    private void startFlashing() {
        status_light_anim = ObjectAnimator.ofFloat(status_light, "alpha", .3f, 1f);
        status_light_anim.setDuration(2000);
        status_light_anim.setRepeatMode(ObjectAnimator.REVERSE);
        status_light_anim.setRepeatCount(ObjectAnimator.INFINITE);
        status_light_anim.start();
    }
    /**
     * Cancels only the animator from the latest startFlashing; status_light_anim is null until
     * startFlashing has run.
     */
    private void stopFlashing() {
        status_light_anim.cancel();
    }

    /**
     * Opens the fee editor prefilled with the current fee. Confirm validates the text, stores the
     * fee, restarts the countdown and resubmits the request; the cancel buttons only close the
     * dialog.
     */
    public void showUpdateServiceFeeDialog() {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.service_fee, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity3.this);
        builder.setView(dialogView);


        serviceFeeSection = dialogView.findViewById(R.id.serviceFeeSection);
        serviceFee = (RadioGroup) dialogView.findViewById(R.id.serviceFee);
        // Picking a preset copies its text into otherServiceFee through ToggleListener, which also
        // calls UpdateTrip.
        serviceFee.setOnCheckedChangeListener(ToggleListener);
        btnServiceFee_0 = (ToggleButton) dialogView.findViewById(R.id.btnServiceFee_0);
        btnServiceFee_20 = (ToggleButton) dialogView.findViewById(R.id.btnServiceFee_20);
        btnServiceFee_50 = (ToggleButton) dialogView.findViewById(R.id.btnServiceFee_50);

        otherServiceFee = (EditText) dialogView.findViewById(R.id.otherServiceFee);
        // The current fee is prefilled, so a fee of 20 opens with "20".
        otherServiceFee.setText(String.valueOf(iServiceFee));
        serviceFeeSection.setVisibility(View.VISIBLE);

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertDialog.dismiss();
                bShowDialog = false;
            }
        });

        Button cancelBtn1 = dialogView.findViewById(R.id.cancel_button);
        Button cancelBtn2 = dialogView.findViewById(R.id.cancel_button2);

        if (cancelBtn1 != null) {
            cancelBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }

        if (cancelBtn2 != null) {
            cancelBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }

        Button confirmBtn = dialogView.findViewById(R.id.confirm_button);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    String _serviceFee = otherServiceFee.getText().toString();

                    // Utils.isNumeric decides the toast, and spaces are removed only after that
                    // check has passed.
                    if (Utils.isNumeric(_serviceFee) == false) {
                        String message = getString(R.string.error) + ": " + getString(R.string.invalid_service_fee);
                        Toast.makeText(con, message, Toast.LENGTH_LONG).show();
                    } else {
                        _serviceFee = _serviceFee.replaceAll(" ", "");
                        int fee = Integer.parseInt(_serviceFee);
                        iServiceFee = fee;

                        // Same deadline step as in showConfirmPrompt: the countdown target is set
                        // to now plus waitingSecond before the reply arrives.
                        target_Date = new Date();
                        int waitingSecond = target_Date.getSeconds();
                        waitingSecond += BaseActivity3.this.waitingSecond;
                        target_Date.setSeconds(waitingSecond);
                        saveTargetDate(target_Date);

                        alertDialog.dismiss();
                        bShowDialog = false;

                        if (update_service_fee != null) {
                            update_service_fee.setText(getString(R.string.service_fee) + " ($" + iServiceFee + ")");
                            reActivateTaxiRequest();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // make sure only one instance of alert dialog
        if (!alertDialog.isShowing()) {
            alertDialog.show();
            bShowDialog = true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (toggle != null)
            toggle.syncState();
    }

    /**
     * Rating dialog for a completed trip, with shortcuts to the driver's payment options. rb and
     * comment are bound here and read on dismissal. It reads dr, so it must run before anything
     * that clears it.
     */
    public void showCustomDialog() {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.complete_trip_dialog, viewGroup, false);

        rb = (RatingBar) dialogView.findViewById(R.id.rating);
        comment = (EditText) dialogView.findViewById(R.id.comment);

        if (dialogView.findViewById(R.id.rateTitle) != null)
            dialogView.findViewById(R.id.rateTitle).setVisibility(View.GONE);

        if (dialogView.findViewById(R.id.rateRemark) != null)
            dialogView.findViewById(R.id.rateRemark).setVisibility(View.GONE);

        if (dialogView.findViewById(R.id.rate) != null)
            dialogView.findViewById(R.id.rate).setVisibility(View.GONE);

        // The rate row shows only for a non-empty rate other than "0.00", and ".0" is removed; for
        // example "85.0" shows "85".
        if (rate != null && rate.isEmpty() == false && rate.equalsIgnoreCase("0.00") == false) {
            TextView data = (TextView) dialogView.findViewById(R.id.rate);
            rate = rate.replace(".0", "");
            data.setText(rate);
            data.setEnabled(false);

            dialogView.findViewById(R.id.rateTitle).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.rate).setVisibility(View.VISIBLE);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity3.this);
        builder.setView(dialogView);

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bShowDialog = false;
                // Runs on every dismissal, whether from Submit, the back key or a tap outside, so
                // the rating and comment are sent once for each dialog shown.
                PassengerConfirm confirmTrip = new PassengerConfirm();
                confirmTrip.execute("" + rb.getRating(), comment.getText().toString());
            }
        });

        // Same prefix parsing as showEPaymentSection, filling the same three fields, which decide
        // which buttons this dialog shows.
        if (dr.getePaymentKey().isEmpty() == false) {
            for (String ePaymentKey : dr.getePaymentKey().split(",")) {
                if (ePaymentKey.startsWith("P:")) {
                    payMeLinkKey = ePaymentKey.substring(2);
                } else if (ePaymentKey.startsWith("F:")) {
                    fpsMobile = ePaymentKey.substring(2);
                } else if (ePaymentKey.startsWith("A:")) {
                    alipayMobile = ePaymentKey.substring(2);
                }
            }
        }

        buttonByPayMe2 = (Button) dialogView.findViewById(R.id.buttonByPayMe);
        if (payMeLinkKey.isEmpty())
            buttonByPayMe2.setVisibility(View.GONE);
        else {

            buttonByPayMe2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https://" + payMeLinkKey;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }

        // FPS payment app can be anything
        buttonByFPSPay2 = (Button) dialogView.findViewById(R.id.buttonByFPSPay);
        if (fpsMobile.isEmpty())
            buttonByFPSPay2.setVisibility(View.GONE);
        else {
            buttonByFPSPay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", fpsMobile);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(con, getString(R.string.fps_mobile_copy), Toast.LENGTH_SHORT).show();
                }
            });
        }

        buttonByAlipay2 = (Button) dialogView.findViewById(R.id.buttonByAlipay);
        // True only when an Alipay number exists; only then is the rate remark shown.
        boolean bShow = false;

        if (alipayMobile.isEmpty())
            buttonByAlipay2.setVisibility(View.GONE);
        else {
            bShow = true;
            buttonByAlipay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", alipayMobile);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(con, getString(R.string.alipay_mobile_copy), Toast.LENGTH_SHORT).show();

                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipayhk://"));
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.setPackage("hk.alipay.wallet");

                    // only launch when the wallet app can handle it
                    PackageManager packageManager = getPackageManager();
                    List activities = packageManager.queryIntentActivities(sendIntent, 0);
                    boolean isIntentSafe = 0 < activities.size();

                    if (isIntentSafe)
                        startActivity(sendIntent);

                }
            });
        }

        if (bShow == true) {
            if (dialogView.findViewById(R.id.rateRemark) != null)
                dialogView.findViewById(R.id.rateRemark).setVisibility(View.VISIBLE);
        }

        // Submit only dismisses the dialog; the rating is sent by the dismiss listener.
        Button confirmBtn = dialogView.findViewById(R.id.submit_comment);
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    bShowDialog = false;
                }
            });
        }

        // make sure only one instance of alert dialog
        if (!alertDialog.isShowing()) {
            alertDialog.show();
            bShowDialog = true;
        }
    }

    /**
     * Asks for confirmation before cancelling the request. YES cancels locally and tells the
     * server; NO only closes the dialog.
     */
    private void showCancelDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // cancelDialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity3.this);

        builder.setTitle(getString(R.string.cancel)); // Setting Dialog Title
        builder.setMessage(getString(R.string.are_you_sure_cancel)); // Setting Dialog Message

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before UpdateTrip so the request carries the cancellation. The
                // countdown is stopped so no timeout call follows, and pendingState resets the
                // screen.
                bCancelOrder = true;

                if (myTimerTask != null) myTimerTask.cancel();
                if (myTimer != null) myTimer.cancel();

                tStatus.setText(getString(R.string.status_5_passenger_cancel));
                pendingState();
                UpdateTrip();

                cancelDialog.dismiss();

            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog.dismiss();
            }
        });

        cancelDialog = builder.create();
        // Any dismissal clears bShowDialog, whichever button closed the dialog.
        cancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                bShowDialog = false;
            }
        });
        cancelDialog.show();
    }

    /**
     * Does nothing until the driver location field has text. The first call removes markers whose
     * id matches sDriverID ignoring case, then adds one with assignedMarkerIcon when coordinates
     * are known and googleMap exists; later calls move that marker.
     */
    public void highlightDriverLoc() {
        if (tDriverLoc.getText().toString().isEmpty() == false) {

            if (driverMarker == null && mapMarker != null) {
                for (Marker m : mapMarker) {

                    if (m.getId().equalsIgnoreCase(sDriverID)) {
                        m.remove();
                    }
                }
                final MarkerOptions markerOptions = new MarkerOptions();
                if (!sDriverLat.isEmpty() && !sDriverLng.isEmpty()) {
                    markerOptions.position(new LatLng(Double.parseDouble(sDriverLat), Double.parseDouble(sDriverLng)));
                    markerOptions.icon(assignedMarkerIcon);

                    if (googleMap != null) {
                        driverMarker = googleMap.addMarker(markerOptions);
                        mapMarker.add(driverMarker);
                    }
                }
            } else
                driverMarker.setPosition(new LatLng(Double.parseDouble(sDriverLat), Double.parseDouble(sDriverLng)));
        }
    }

    public void waitingState() {
        // Resetting the flag makes the next acceptState initialise the driver map again instead of
        // only moving the marker.
        mapInitialized = false;

        if (cancel_order != null)
            cancel_order.setEnabled(true);

        for (Button b : servicefeeList) {
            if (b != null) {
                b.setEnabled(true);
            }
        }

        if (spin_kit != null) {
            Glide.with(con).load(R.drawable.traffic_loading).into(spin_kit);
            spin_kit.setVisibility(View.VISIBLE);
        }

        if (driverCallYou != null)
            driverCallYou.setVisibility(View.GONE);

        // The polling flag is set before start_timers, because the Enabler reposts itself only
        // while it is true.
        bGetTaxiRequestList = true;
        // The booking controls belong to the home screen, so they are locked only when that
        // activity is in the foreground.
        if (getActivityName().equalsIgnoreCase(HOME_ACTIVITY)) {
            tunnel_choice.setEnabled(false);
            tripHistory.setEnabled(false);

            disableButton();

            pickUpView.setFocusable(false);
            dropView.setFocusable(false);

            tSpecialRequest.setEnabled(false);
            tSpecialRequest.setFocusable(false);

            remindDriver.setEnabled(false);
            update_service_fee.setEnabled(true);

            scheduleBtn.setEnabled(false);
        }

        // Any old countdown is cancelled first; a new Timer follows because a cancelled Timer
        // cannot be scheduled again.
        if (myTimerTask != null) myTimerTask.cancel();
        if (myTimer != null) myTimer.cancel();

        start_timers();

        myTimer = new Timer();
        myTimerTask = new MyTimerTask();
        // No initial delay and a one-second period; each run posts one countdown tick that
        // executes a second later on the task's handler.
        myTimer.schedule(myTimerTask, 0, countDownTime);
    }

    // Checks whether the given package is installed on the device
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    /**
     * Stops the countdown, shows the driver controls and payment options, and opens the panel. It
     * keeps polling, because bGetTaxiRequestList is still true from waitingState.
     */
    protected void acceptState() {
        if (gpsButton != null) {
            gpsButton.setEnabled(true);
            gpsButton.setVisibility(View.VISIBLE);

            gpsIcon.setEnabled(true);
            gpsIcon.setVisibility(View.VISIBLE);
        }

        // Once a driver has accepted, the countdown must not reach zero and call timeoutTrip.
        if (myTimerTask != null) myTimerTask.cancel();
        if (myTimer != null) myTimer.cancel();

        drawer.openDrawer(Gravity.RIGHT);

        if (driverCallYou != null) {
            driverCallYou.setVisibility(View.VISIBLE);
        }

        if (spin_kit != null)
            spin_kit.setVisibility(View.GONE);

        // Map work is done only for rides whose getIsDriverOrder is "N": the first time it calls
        // initilizeMap2, and afterwards updateDriverLoc.
        if (dr.getIsDriverOrder().equalsIgnoreCase("N")) {
            // UPDATE THE GOOGLEMAP and Driver's pos
            if (mapInitialized == false) {
                initilizeMap2();
                mapInitialized = true;

            } else {
                updateDriverLoc();
            }
        }

        showEPaymentSection();

        start_timers();
    }

    /**
     * Returns the screen to booking mode after a ride ends, is cancelled or fails. It expects the
     * home screen's booking views (tunnel_choice, cancel_order, tripHistory and the others) to be
     * bound.
     */
    protected void pendingState() {

        findViewById(R.id.spin_kit).setVisibility(View.GONE);
        stopFlashing();

        if (driverCallYou != null)
            driverCallYou.setVisibility(View.GONE);

        if (gpsButton != null) {
            gpsButton.setEnabled(false);
            gpsButton.setVisibility(View.INVISIBLE);

            gpsIcon.setEnabled(false);
            gpsIcon.setVisibility(View.INVISIBLE);
        }

        // Clearing the flag ends the polling loop; stop_timers below also removes any Enabler
        // already posted.
        bGetTaxiRequestList = false;
        tunnel_choice.setEnabled(true);

        cancel_order.setEnabled(false);
        for (Button b : servicefeeList) {
            if (b != null) {
                b.setEnabled(false);
            }
        }

        pickUpView.setFocusable(true);
        dropView.setFocusable(true);

        tripHistory.setEnabled(true);
        remindDriver.setEnabled(true);
        update_service_fee.setEnabled(false);

        scheduleBtn.setEnabled(true);

        tSpecialRequest.setFocusableInTouchMode(true);
        tSpecialRequest.setFocusable(true);
        tSpecialRequest.setEnabled(true);

        enableButton();


        if (myTimerTask != null) myTimerTask.cancel();
        if (myTimer != null) myTimer.cancel();

        // The assigned driver's id and coordinates are emptied, as the existing note explains.
        sDriverID = ""; // need to reset it, otherwise it will display the old driver loc
        sDriverLat = "";
        sDriverLng = "";

        // With dr null, later checks such as those in showEPaymentSection see no ride.
        dr = null;

        // Remove previous driver marker
        if (driverMarker != null) {
            driverMarker.remove();
            driverMarker = null;
        }

        stop_timers();

        if (buttonByPayMe != null)
            buttonByPayMe.setVisibility(View.GONE);

        if (buttonByAlipay != null)
            buttonByAlipay.setVisibility(View.GONE);

        if (buttonByFPSPay != null)
            buttonByFPSPay.setVisibility(View.GONE);

        if (ePaymentSection1 != null)
            ePaymentSection1.setVisibility(View.GONE);
    }

    /**
     * Reports the current request to the server with a fixed 0 and the bCancelOrder flag. A
     * network failure is silently ignored.
     */
    public void UpdateTrip() {
        try {
            pService = ((App) getApplication()).getApiService();

            pService.updateTrip(taxiReqID, 0, bCancelOrder).enqueue(new Callback<ResponseObject>() {
                @Override
                public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                    ro = response.body();

                    if (ro != null) {
                        // A "fail" reply produces a toast only while the device is online; offline
                        // it is silent here.
                        if (ro.getStatus().equalsIgnoreCase("fail")) {
                            if (Utils.isConnectingToInternet(con)) {
                                Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseObject> call, Throwable t) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the current request again with the current fee, billing rule and options. On success
     * it restarts the waiting state; on failure it returns to booking mode and explains known
     * error codes.
     */
    public void reActivateTaxiRequest() {
        // The fee text is updated before the call, so it shows the new fee even if the request
        // fails.
        if (iServiceFee != 0) serviceFeeDisplay.setText(getString(R.string.service_fee) + " " + iServiceFee);
        else serviceFeeDisplay.setText("");

        try {
            pService = ((App) getApplication()).getApiService();

            pService.reActivateTaxiRequest(iServiceFee, selectedBR, UserInfo.getId(), taxiReqID, optionIDList).enqueue(new Callback<ResponseObject>() {
                @Override
                public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                    ro = response.body();
                    boolean error = true;
                    int result = -1;
                    String errorCode = "";

                    // A failure, or a reply without a body, reaches the error-code handling below.
                    if (ro == null || ro.getStatus().equalsIgnoreCase("fail")) {
                        if (ro != null) errorCode = ro.getErrorCode();
                    } else {
                        error = false;
                        // A numeric data value replaces waitingSecond; for example "90" makes the
                        // next countdowns 90 seconds long. Non-numeric data leaves result at -1,
                        // and the old value stays.
                        if (ro.getStatus().equalsIgnoreCase("Success")){
                            if(ro.getData() != null) {
                                // the server returns the waiting seconds
                                try {
                                    result = Integer.parseInt(ro.getData());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if (error == true) {
                        pendingState();
                        if (!errorCode.isEmpty()) {
                            // "010" maps to the user_inactive message and "015" to user_locked;
                            // any other code only resets the screen, with no message.
                            if (errorCode.equalsIgnoreCase("010")) {
                                tStatus.setText(getString(R.string.error) + ": " + getString(R.string.user_inactive));
                                Toast.makeText(con, getString(R.string.error) + ": " + getString(R.string.user_inactive), Toast.LENGTH_LONG).show();
                            }

                            if (errorCode.equalsIgnoreCase("015")) {
                                tStatus.setText(getString(R.string.error) + ": " + getString(R.string.user_locked));
                                Toast.makeText(con, getString(R.string.error) + ": " + getString(R.string.user_locked), Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            if (Utils.isConnectingToInternet(con)) {
                                Toast.makeText(con, "ReActivateTaxiRequest > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                            } else {
                                Utils.showNoInternetDialog(con);
                            }
                        }
                    } else {
                        if (result != -1)
                            waitingSecond = result;
                        waitingState();
                    }
                }

                @Override
                public void onFailure(Call<ResponseObject> call, Throwable t) {
                    // A network failure shows a toast but leaves the screen in its current state.
                    Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_SHORT).show();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the fee from otherServiceFee; text that does not parse leaves iServiceFee at zero,
     * which clears the fee display.
     */
    public void updateServiceFee() {
        iServiceFee = 0;

        int checkedButtonId = serviceFee.getCheckedRadioButtonId();
        String _serviceFee = otherServiceFee.getText().toString();

        if (_serviceFee != null) {

            try {
                iServiceFee = Integer.parseInt(_serviceFee);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (checkedButtonId == R.id.btnServiceFee_0) {
            iServiceFee = 0;
            otherServiceFee.setText("0");
        } else if (checkedButtonId == R.id.btnServiceFee_20) {
            iServiceFee = 20;
            otherServiceFee.setText("20");
        } else if (checkedButtonId == R.id.btnServiceFee_50) {
            iServiceFee = 50;
            otherServiceFee.setText("50");
        }

        if (iServiceFee == 0) {
            serviceFeeDisplay.setText("");

        } else {
            serviceFeeDisplay.setText(getString(R.string.service_fee) + ": " + iServiceFee);
        }

    }

    /**
     * Every child of the group must be a ToggleButton, because each one is cast. The checked
     * child's text goes into otherServiceFee, and every child is then unchecked, so each works as
     * a one-shot picker. UpdateTrip is then called with the current bCancelOrder.
     */
    public final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            for (int i = 0; i < group.getChildCount(); i++) {
                final ToggleButton view = (ToggleButton) group.getChildAt(i);
                if (view.getId() == checkedId) {
                    otherServiceFee.setText(view.getText());
                }
                view.setChecked(false);
            }
            UpdateTrip();
        }
    };

    /**
     * Checks the clicked view within its parent RadioGroup, which fires ToggleListener.
     */
    protected void onToggle(View v) {
        ((RadioGroup) v.getParent()).check(v.getId());
    }

    /**
     * Returns "" when no date has been saved, and null when sh has not been set by init.
     */
    protected String getTargetDate() {
        String data = null;

        if (sh != null) {
            data = sh.getString("lastTargetDate", "");
        }
        return data;
    }

    /**
     * The two methods switch every button in buttonList on or off together.
     */
    protected void enableButton() {
        for (Button b : buttonList) {
            b.setEnabled(true);
        }
    }

    protected void disableButton() {
        for (Button b : buttonList) {
            b.setEnabled(false);
        }
    }

    // Poll ride and driver updates every EnabledAfter milliseconds
    protected void start_timers() {
        // Without a handler, that is before init, no polling starts.
        if (handler != null) {
            handler.postDelayed(Enabler, EnabledAfter);
        }
    }

    public void stop_timers() {
        if (handler != null) {
            handler.removeCallbacks(Enabler);
        }
    }

    /**
     * Milliseconds between polling rounds, and the delay before the first one.
     */
    private long EnabledAfter = 5000;
    // Polling task that reschedules itself while a request is active
    private Runnable Enabler = new Runnable() {
        @Override
        public void run() {
            // Both requests start on every round and run asynchronously; the next round does not
            // wait for either.
            getRidesUpdate3();
            new GetLocations().execute();

            // A round is rescheduled only while the activity's error is not 1 and a request is
            // active; pendingState clears the latter.
            if (error != 1 && bGetTaxiRequestList) {
                if (handler != null)
                    handler.postDelayed(this, EnabledAfter);
            }

        }
    };

    /**
     * One polling round for the current request: it copies the driver details into the panel and
     * moves to the state that the new status requires.
     */
    public void getRidesUpdate3() {
        pService = ((App) getApplication()).getApiService();

        pService.getRideUpdate(taxiReqID).enqueue(new Callback<ResponseObject>() {
            @Override
            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                ro = response.body();
                if (ro != null) {
                    if (ro.getStatus() != null) {
                        if (ro.getStatus().equalsIgnoreCase("fail")) {
                            if (Utils.isConnectingToInternet(con)) {
                                Toast.makeText(con, "GetRidesUpdate > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                            } else {
                                Utils.showNoInternetDialog(con);
                            }
                        } else {
                            // Gson returns null for null data text, in which case nothing below
                            // runs.
                            dr = gson.fromJson(ro.getData(), DriverRequest.class);
                            if (dr != null) {
                                tDriverMobile.setText(dr.getDriverMobile());
                                tTaxiLicenseNo.setText(dr.getTaxiLicenseNo());
                                tDriverLoc.setText(dr.getDriverLoc());

                                driverLoc = dr.getDriverLoc(); // to pop up GPS map
                                licenseNo = dr.getTaxiLicenseNo();
                                // sDriverID and driverID get the same value; driverID is the one
                                // showGPSMap checks.
                                sDriverID = driverID = dr.getDriverID();
                                if (dr.getDriverLat() != null) sDriverLat = dr.getDriverLat();
                                if (dr.getDriverLng() != null) sDriverLng = dr.getDriverLng();
                                rate = dr.getRate();

                                // The driver's marker is created once, on the first poll that has
                                // a location.
                                if (driverMarker == null)
                                    highlightDriverLoc();

                                String status = dr.getStatus();
                                // "0" changes nothing: the ride keeps waiting and the countdown
                                // continues.
                                if (!status.equalsIgnoreCase("0")) {
                                    if (status.equalsIgnoreCase("1")) {

                                        tStatus.setText(getString(R.string.status_1_order_accepted));

                                        acceptState();

                                    } else if (status.equalsIgnoreCase("2")) {
                                        tStatus.setText(getString(R.string.status_2_order_completed));

                                        // The rating dialog is built before pendingState, because
                                        // it reads dr, which pendingState sets to null.
                                        if (!bShowDialog) showCustomDialog();
                                        pendingState();

                                    } else if (status.equalsIgnoreCase("3")) {
                                        tStatus.setText(getString(R.string.status_3_order_deleted));
                                        pendingState();

                                    } else if (status.equalsIgnoreCase("4")) {
                                        tStatus.setText(getString(R.string.status_4_order_timeout));
                                        // The resubmit dialog opens before pendingState resets the
                                        // screen, so the user can revive the timed-out request
                                        // from it.
                                        showReSubmitDialog();
                                        pendingState();

                                    } else if (status.equalsIgnoreCase("5")) {
                                        tStatus.setText(getString(R.string.status_5_passenger_cancel));
                                        pendingState();
                                    }
                                }
                            }
                        }
                    } else {
                        Log.i("BBT", "ro.getStatus() is null " + ro.getStatus());
                    }
                } else {
                    Log.i("BBT", "ro is null ");
                }
            }

            @Override
            public void onFailure(Call<ResponseObject> call, Throwable t) {

            }
        });
    }

    /**
     * Offered when a request times out. Continue resubmits unchanged, and two other buttons
     * resubmit after dropping an option or a discount; each path validates the fee and restarts
     * the countdown first. Cancel sends the cancellation.
     */
    public void showReSubmitDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.discount_trip, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity3.this);
        builder.setView(dialogView);

        serviceFeeSection = dialogView.findViewById(R.id.serviceFeeSection);
        serviceFee = (RadioGroup) dialogView.findViewById(R.id.serviceFee);
        serviceFee.setOnCheckedChangeListener(ToggleListener);
        btnServiceFee_0 = (ToggleButton) dialogView.findViewById(R.id.btnServiceFee_0);
        btnServiceFee_20 = (ToggleButton) dialogView.findViewById(R.id.btnServiceFee_20);
        btnServiceFee_50 = (ToggleButton) dialogView.findViewById(R.id.btnServiceFee_50);
        otherServiceFee = (EditText) dialogView.findViewById(R.id.otherServiceFee);
        otherServiceFee.setText(String.valueOf(iServiceFee));
        serviceFeeSection.setVisibility(View.VISIBLE);

        Button confirmBtn = dialogView.findViewById(R.id.discountContinue);
        Button cancelOrderBtn = dialogView.findViewById(R.id.cancel);

        // make sure only one instance of alert dialog
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            bShowDialog = false;
        }

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bShowDialog = false;
            }
        });

        if (cancelOrderBtn != null) {
            cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the cancel flag before UpdateTrip so the server receives the
                    // cancellation.
                    bCancelOrder = true;
                    UpdateTrip();
                    alertDialog.dismiss();
                }
            });
        }

        // true when both options 2 and 8 were selected
        boolean bAllOption = false;
        // contains checks substrings, so "12" also counts as containing "2". With options "2,8"
        // both tests pass and bAllOption becomes true.
        if (optionIDList.contains("2") && optionIDList.contains("8")) {
            bAllOption = true;
        }

        confirmBtn.setText(getString(R.string.continueOrder));

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _serviceFee = otherServiceFee.getText().toString();
                _serviceFee = _serviceFee.replaceAll(" ", "");
                // Continue keeps the current billing rule and options and only updates the fee and
                // the deadline.
                if (chkIfValidServiceFee(_serviceFee)) {
                    alertDialog.dismiss();
                    iServiceFee = Integer.parseInt(_serviceFee);

                    target_Date = new Date();
                    int waitTime = target_Date.getSeconds();
                    waitTime += waitingSecond;
                    target_Date.setSeconds(waitTime);
                    saveTargetDate(target_Date);

                    reActivateTaxiRequest();
                }

            }
        });

        Button normalBtn = (Button) dialogView.findViewById(R.id.normalContinue);
        if (normalBtn != null) {
            normalBtn.setVisibility(View.GONE);
            // Only this button drops option 8, e.g. "8,5" becomes ",5"; Continue keeps the list.
            if (selectedBR.contains("2") || (optionIDList.contains("8") && !bAllOption)) {
                normalBtn.setVisibility(View.VISIBLE);
                normalBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String _serviceFee = otherServiceFee.getText().toString();
                        _serviceFee = _serviceFee.replaceAll(" ", "");
                        if (chkIfValidServiceFee(_serviceFee)) {
                            optionIDList = optionIDList.replace("8", "");
                            selectedBR = "1";
                            alertDialog.dismiss();

                            iServiceFee = Integer.parseInt(_serviceFee);

                            target_Date = new Date();
                            int waitTime = target_Date.getSeconds();
                            waitTime += waitingSecond;
                            target_Date.setSeconds(waitTime);
                            saveTargetDate(target_Date);

                            reActivateTaxiRequest();
                        }
                    }
                });
            }
        }
        Button removeBtn = (Button) dialogView.findViewById(R.id.discountRemove);
        if (removeBtn != null) {
            removeBtn.setVisibility(View.GONE);
            // Only this button edits the choice: when selectedBR is "18", it becomes "1", and every
            // "2" is also removed from optionIDList.
            if (selectedBR.contains("18") || (optionIDList.contains("2") && !bAllOption)) {
                removeBtn.setVisibility(View.VISIBLE);
                removeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String _serviceFee = otherServiceFee.getText().toString();
                        _serviceFee = _serviceFee.replaceAll(" ", "");
                        if (chkIfValidServiceFee(_serviceFee)) {
                            selectedBR = selectedBR.replace("8", "");
                            optionIDList = optionIDList.replace("2", "");
                            alertDialog.dismiss();
                            iServiceFee = Integer.parseInt(_serviceFee);

                            target_Date = new Date();
                            int waitTime = target_Date.getSeconds();
                            waitTime += waitingSecond;
                            target_Date.setSeconds(waitTime);
                            saveTargetDate(target_Date);

                            reActivateTaxiRequest();
                        }
                    }
                });
            }
        }

        // make sure only one instance of alert dialog
        if (!alertDialog.isShowing()) {
            alertDialog.show();
            bShowDialog = true;
        }
    }

    /**
     * The check parses the trimmed text of otherServiceFee: " 20 " passes, while "abc" shows a
     * toast and returns false.
     */
    public boolean chkIfValidServiceFee(String _serviceFee) {
        boolean bCheck = false;

        try {

            Integer.parseInt(otherServiceFee.getText().toString().trim());
            bCheck = true;

        } catch (Exception e) {
            String message = getString(R.string.error) + ": " + getString(R.string.invalid_service_fee);
            Toast.makeText(con, message, Toast.LENGTH_LONG).show();
        }

        return bCheck;
    }

    /**
     * Removes every titled nearby-driver marker except the assigned driver's. Markers without a
     * title stay, and removed markers remain in mapMarker.
     */
    private void removeMarkers() {
        if (mapMarker != null) {
            for (Marker marker : mapMarker) { //remove previous marker
                if (marker != null && marker.getTitle() != null && sDriverID != null) {
                    if (!marker.getTitle().equalsIgnoreCase(sDriverID))
                        marker.remove();
                }
            }
        }
    }

    /**
     * Discount offer with three buttons. Continue resubmits unchanged, Remove sets the billing
     * rule to "1" and resubmits, and Cancel closes. Each resubmit path sets a new deadline once
     * the asynchronous request has started.
     */
    protected void showReSubmitDiscountDialog() {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.discount_trip, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity3.this);
        builder.setView(dialogView);

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bShowDialog = false;
            }
        });

        Button cancelBtn2 = dialogView.findViewById(R.id.cancel);
        if (cancelBtn2 != null) {
            cancelBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        Button discountBtn = dialogView.findViewById(R.id.discountContinue);
        if (discountBtn != null) {
            discountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reActivateTaxiRequest();

                    target_Date = new Date();
                    int waitTime = target_Date.getSeconds();
                    waitTime += waitingSecond;
                    target_Date.setSeconds(waitTime);
                    saveTargetDate(target_Date);

                    alertDialog.dismiss();
                }
            });
        }

        Button removeDiscount = dialogView.findViewById(R.id.discountRemove);
        if (removeDiscount != null) {
            removeDiscount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // remove discount
                    selectedBR = "1";
                    reActivateTaxiRequest();
                    alertDialog.dismiss();

                    target_Date = new Date();
                    int waitTime = target_Date.getSeconds();
                    waitTime += waitingSecond;
                    target_Date.setSeconds(waitTime);
                    saveTargetDate(target_Date);
                }
            });
        }

        // make sure only one instance of alert dialog
        if (!alertDialog.isShowing()) {
            alertDialog.show();
            bShowDialog = true;
        }
    }

    /**
     * Stores Date.toString text, which MyTimerTask parses back with new Date(String). commit
     * writes synchronously, and sh must be set by init first.
     */
    public void saveTargetDate(Date date) {
        SharedPreferences.Editor prefEditor = sh.edit();
        prefEditor.putString("lastTargetDate", date.toString());
        prefEditor.commit();
    }

    /**
     * Closes the history dialog if one has been created.
     */
    public void closeHistoryDialog() {
        if (historyDialog != null) historyDialog.dismiss();
    }

    private void initilizeMap2() {
    }

    /**
     * Countdown for a waiting request. It restores or computes target_Date, writes the remaining
     * seconds into the status text, and calls timeoutTrip once the deadline passes.
     */
    protected class MyTimerTask extends TimerTask {
        /**
         * Created together with the task, so the ticks run on the thread that built it;
         * waitingState builds it.
         */
        private Handler mHandler = new Handler();
        private Runnable mTaskDetail = () -> {
            // A null target is restored from the stored text; unparseable text gives now plus
            // waitingSecond. With nothing stored and no ride, it stays null.
            if (target_Date == null) {
                if (getTargetDate().isEmpty() == false) {
                    try {
                        target_Date = new Date(getTargetDate());
                    } catch (Exception e) {
                        target_Date = new Date();
                        int waitTime = target_Date.getSeconds();
                        waitTime += waitingSecond;
                        target_Date.setSeconds(waitTime);
                    }

                } else {
                    if (dr != null) {
                        target_Date = new Date();
                        int waitTime = target_Date.getSeconds();
                        waitTime += waitingSecond;
                        target_Date.setSeconds(waitTime);
                    }
                }
            }

            // The target is saved again on every tick, so a restarted screen resumes the same
            // deadline.
            saveTargetDate(target_Date);
            Date now = new Date();
            // Remaining seconds: a target 30 seconds ahead gives 30, and a deadline already passed
            // gives a negative number.
            int second = (int) (((now.getTime() - target_Date.getTime()) / 1000) * -1); // seconds left until the target date
            // At zero, the task stops repeating and the server is told the trip timed out; the
            // reply is read but not acted on.
            if (second <= 0) {
                cancel();
                pService = ((App) getApplication()).getApiService();
                pService.timeoutTrip(taxiReqID).enqueue(new Callback<ResponseObject>() {
                    @Override
                    public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                        ro = response.body();
                        if (ro != null) {
                            String status = ro.getStatus();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseObject> call, Throwable t) {
                    }
                });
            }

            // Seconds since startDate, which must be set. For example 45 seconds gives
            // driverNotified 100; below 5 seconds the tier keeps its previous value.
            final long currentSecond = (int) (((new Date().getTime()) - startDate.getTime()) / (1000));
            int currentMinute = (int) (currentSecond / 60);
            String minute = "";
            if (currentMinute != 0) minute = String.valueOf(currentMinute);

            if (currentSecond >= 5 && currentSecond < 20) {
                driverNotified = 30;
            } else if (currentSecond >= 20 && currentSecond < 40) {
                driverNotified = 50;
            } else if (currentSecond >= 40 && currentSecond < 60) {
                driverNotified = 100;
            } else if (currentSecond >= 60 && currentSecond < 80) {
                driverNotified = 200;
            } else if (currentSecond >= 80 && currentSecond < 100) {
                driverNotified = 300;
            } else if (currentSecond >= 100 && currentSecond < 110) {
                driverNotified = 400;
            } else if (currentSecond >= 110) {
                driverNotified = 500;
            }

            // The countdown is written only while the status text starts with the notify, waiting
            // or timeout text, so it never overwrites an accepted or completed status.
            if (tStatus.getText().toString().startsWith(getString(R.string.status_0_notify)) || tStatus.getText().toString().startsWith(getString(R.string.status_0_waiting))
                    || tStatus.getText().toString().startsWith(getString(R.string.status_4_order_timeout))) {
                tStatus.setText(getString(R.string.status_0_waiting) + " (" + second + " " + getString(R.string.second) + ")");
            }
        };

        private MyTimerTask() {
        }

        @Override
        public void run() {
            // Runs on the Timer thread and only posts the tick, so the view work happens on the
            // handler's thread, one second later.
            mHandler.postDelayed(mTaskDetail, countDownTime);
        }

        @Override
        public boolean cancel() {
            super.cancel();
            return false;
        }
    }

    /**
     * Returns the class name of the top activity in the foreground task; waitingState compares it
     * with HOME_ACTIVITY.
     */
    public String getActivityName() {
        ActivityManager am = (ActivityManager)
                getSystemService(ACTIVITY_SERVICE);

        // The first in the list of RunningTasks is always the foreground task.
        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
        return foregroundTaskInfo.topActivity.getClassName();
    }

    /**
     * Fetches all driver locations and draws each nearby driver on googleMap. onPreExecute and
     * onPostExecute run on the main thread, and the request in doInBackground runs on a worker
     * thread.
     */
    public class GetLocations extends AsyncTask<String, String, String> {

        int error = 0;
        List<Driver> drivers = new ArrayList<Driver>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            drivers = new ArrayList<Driver>();
            // markers is replaced before the request starts, so it holds only the drivers of this
            // run.
            markers = new HashMap<Marker, Driver>();
        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            try {
                MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
                // The user's email is sent as the id.
                formData.add("id", UserInfo.getEmail());


                final String GA_API = GlobalVariable.API;
                // A new Client is built from clientConfig on every run, so it carries the
                // authentication and Gson handler registered in init.
                final javax.ws.rs.core.Response response = ClientBuilder.newClient(clientConfig).target(GA_API)
                        .path("driverLocation").path("getDriverLoc").request(MediaType.APPLICATION_JSON)
                        .method("POST", Entity.form(formData));
                String json = response.readEntity(String.class);
                Gson gson = new Gson();
                ResponseObject ro = gson.fromJson(json, ResponseObject.class);

                if (ro != null) {
                    // A "Fail" status sets error. A null body leaves error at 0 with an empty
                    // list, so the old markers are only cleared.
                    if (ro.getStatus().equalsIgnoreCase("Fail")) {
                        error = 1;
                    } else {
                        try {
                            if (ro.getDataList() != null)
                                drivers = fromJsonList(ro.getDataList(), Driver.class);
                        } catch (Exception e) {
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
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (error == 1) {
                if (Utils.isConnectingToInternet(con)) {
                    Toast.makeText(con, "GetLocations > Server is down. Please try again", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.showNoInternetDialog(con);
                }
            } else {
                // Old nearby-driver markers are cleared before the new ones are drawn.
                removeMarkers();

                for (int i = 0; i < drivers.size(); i++) {
                    // The assigned driver is skipped here; highlightDriverLoc draws that marker.
                    if (!drivers.get(i).getId().equals(sDriverID)) {
                        final MarkerOptions markerOptions = new MarkerOptions();

                        // Coordinates that are null or the text "null" are skipped, leaving that
                        // driver without a marker.
                        if(drivers.get(i).getLatitude() != null && drivers.get(i).getLongitude() != null && !drivers.get(i).getLatitude().equalsIgnoreCase("null") && !drivers.get(i).getLongitude().equalsIgnoreCase("null")) {
                            markerOptions.position(new LatLng(
                                    Double.parseDouble(drivers.get(i).getLatitude()),
                                    Double.parseDouble(drivers.get(i).getLongitude())));
                            markerOptions.icon(smallMarkerIcon);

                            if (googleMap != null) {
                                Marker marker = googleMap.addMarker(markerOptions);
                                // The marker title is the driver id, which removeMarkers compares
                                // with sDriverID.
                                marker.setTitle(drivers.get(i).getId());
                                mapMarker.add(marker);
                                markers.put(marker, drivers.get(i));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered on clientConfig in init; returning true reports the feature as enabled.
     */
    public static class AndroidFriendlyFeature implements Feature {

        @Override public boolean configure(final FeatureContext context) {
            context.register(new AbstractBinder() {
                @Override
                protected void configure() {
                    // unbind providers that depend on classes missing on Android
                    addUnbindFilter(new Filter() {
                        @Override
                        public boolean matches(Descriptor descriptor) {
                            // Matches providers by the prefix of their implementation class name.
                            String impl = descriptor.getImplementation();
                            return impl.startsWith("org.glassfish.jersey.message.internal.DataSource")
                                    || impl.startsWith("org.glassfish.jersey.message.internal.RenderedImage");
                        }
                    });
                }
            });

            return true;
        }
    }

    /**
     * Sends the rating and comment for the completed trip; showCustomDialog starts it when its
     * dialog is dismissed.
     */
    class PassengerConfirm extends AsyncTask<String, String, String> {

        String s = "";
        /**
         * A local dr that shadows the activity's field, so the reply never changes the activity's
         * ride state.
         */
        DriverRequest dr;
        int error = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {   // args[0]: rating, args[1]: feedback comment
            // Building Parameters
            try {

                MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
                formData.add("id", taxiReqID);
                // The rating comes in as float text from RatingBar.getRating, for example "4.0".
                formData.add("rating", args[0]);
                formData.add("comment", args[1]);
                // taxiReqID is cleared after its value has been copied into the form; this runs on
                // the worker thread.
                taxiReqID = "";

                final String GA_API = GlobalVariable.API;
                final javax.ws.rs.core.Response response = ClientBuilder.newClient(clientConfig).target(GA_API)
                        .path("passenger").path("confirmTrip").request(MediaType.APPLICATION_JSON)
                        .method("POST", Entity.form(formData));

                String json = response.readEntity(String.class);
                Gson gson = new Gson();
                ResponseObject ro = gson.fromJson(json, ResponseObject.class);

                if (ro != null) {
                    dr = gson.fromJson(ro.getData(), DriverRequest.class);
                }
            } catch (Exception e) {
                error = 1;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // Only failures produce feedback, either a toast or the no-internet dialog; a
            // successful confirmation is silent.
            if (error == 1) {
                if (Utils.isConnectingToInternet(con)) {
                    Toast.makeText(con, "GetRidesUpdate > Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.showNoInternetDialog(con);
                }
            }
        }
    }
}
