/*
 * Registers a new passenger account in two phases: the user asks for an SMS verification code for
 * their mobile number, then submits the form, which is checked on the device before it is sent to
 * the server. Pressing the send button starts a one-second Timer whose task counts smsDelayTimer
 * down and, at zero, messages the main-thread handler to re-enable the button; the number of sends
 * per calendar day is kept in shared preferences. The code the server returns is held in
 * verifyCode and compared with the typed code on submit. A successful registration fills UserInfo
 * and CompanyInfo, saves the login details to preferences and opens PassengerActivity3.
 */
package vroom.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import retrofit2.Call;
import retrofit2.Response;

import vroom.activity.interface2.PassengerService;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.config.App;
import vroom.data.Driver;
import vroom.data.Passenger;
import vroom.data.ResponseObject;
import vroom.util.CompanyInfo;
import vroom.util.GlobalVariable;
import vroom.util.UserInfo;
import vroom.util.Utils;

public class Register extends BaseActivity implements View.OnClickListener {
    EditText registrationPhone, registrationName, registrationPassword, registrationEmail, regVerifyCode, driverRef;
    private Spinner regMobilePrefix;
    TextView termsOfAgreement, registrationResult, smsResult;
    CheckBox agreeTerms;
    private Button submit, sendVerifyCode;
    /**
     * toastText holds the message for the next result display; verifyCode starts empty and is
     * filled only when the server accepts a send-code request.
     */
    String toastText = "", verifyCode = "";
    ProgressDialog pDialog;
    /**
     * Created in onCreate, so it runs on the main thread and may touch views that the Timer thread
     * must not touch.
     */
    Handler handler;
    Passenger passenger = null;
    public static final String loginURL = GlobalVariable.API;
    Context con;
    private Timer timer;
    private MyTimerTask myTimerTask;
    SharedPreferences sh;
    PassengerService pService;
    private View smsSection;
    private long countDownTime = 1000;
    private boolean cancelTimer = false;
    /**
     * Seconds left before another code may be requested. The Timer thread decrements it, and it is
     * reloaded from preferences (default 360) in onCreate and on every accepted send.
     */
    int smsDelayTimer = 360;
    private boolean smsRequire = true;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preference file holds the daily send counter, the countdown length and the
        // saved login details.
        sh = getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE);
        con = getApplicationContext();
        smsDelayTimer = sh.getInt("smsDelayTimer", 360);

        setContentView(R.layout.register_layout);
        smsSection = findViewById(R.id.smsSection);
        registrationPhone = (EditText) findViewById(R.id.regMoblie);
        registrationName = (EditText) findViewById(R.id.regName);
        registrationPassword = (EditText) findViewById(R.id.regPass);
        registrationEmail = (EditText) findViewById(R.id.regEmail);
        registrationResult = (TextView) findViewById(R.id.registrationResultText);
        smsResult = (TextView) findViewById(R.id.smsResult);
        regVerifyCode = (EditText) findViewById(R.id.verifyCode);
        termsOfAgreement = (TextView) findViewById(R.id.termsOfAgreement);
        driverRef = (EditText) findViewById(R.id.driverRef);
        agreeTerms = (CheckBox) findViewById(R.id.agreeTerms);
        submit = (Button) findViewById(R.id.registerSubmitBtn);
        sendVerifyCode = (Button) findViewById(R.id.sendVerifyCode);

        // Reached only when the countdown hits zero: it restores the button label, makes the
        // button clickable again and stops the Timer, so no more ticks run.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                sendVerifyCode.setText(getString(R.string.send_code));
                sendVerifyCode.setEnabled(true);
                timer.cancel();
            }
        };

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.common_signin_button_text));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        regMobilePrefix = (Spinner) findViewById(R.id.regMobilePrefix);
        // getMobilePrefix parses these labels by removing '+', spaces and the four region names,
        // so a new or renamed entry also needs its name removed there.
        String[] options = {"+852 香港", "+86 中国", "+853 澳門", "+886 台灣"};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, options
        );
        regMobilePrefix.setAdapter(arrayAdapter);

        sendVerifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String msg = "";
                boolean error = false;
                // A blank mobile field stops the request before the counter or the timer is
                // touched.
                if (TextUtils.isEmpty(registrationPhone.getText().toString())) {
                    msg = getString(R.string.please_enter_mobile);
                    error = true;
                }
                if (!error) {
                    // The number is locked while a code is pending so the code cannot be used with
                    // another number; each failure path below unlocks it again.
                    registrationPhone.setEnabled(false);
                    // Stored as "<yyyy-MM-dd>:<count>". A value from an earlier day, or one with
                    // no stored entry, does not match today's prefix, so counting restarts from
                    // zero.
                    String sendVerifyCodeCount = sh.getString("sendVerifyCodeCount", null);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String today = dateFormat.format(new Date());
                    int count = 0;
                    if (sendVerifyCodeCount != null && sendVerifyCodeCount.startsWith(today)) {
                        int index = sendVerifyCodeCount.indexOf(":");
                        try {
                            // If the text after ':' is not a number, the count falls back to zero
                            // instead of throwing.
                            count = Integer.parseInt(sendVerifyCodeCount.substring(index + 1));
                        } catch (Exception ex) {
                            count = 0;
                        }
                    }
                    // The count goes up and is saved even when this press is then refused. For
                    // example, a stored count of 4 becomes 5 and is allowed, but the next press
                    // that day saves 6 and is refused, so five sends per day get through.
                    count = count + 1;
                    sh.edit().putString("sendVerifyCodeCount", today + ":" + count).commit();
                    if (count >= 6) {
                        msg = getString(R.string.max_send_verify_code);
                        error = true;
                        registrationPhone.setEnabled(true);
                    } else {
                        // The countdown restarts from the stored length on each accepted send, not
                        // from where the last one stopped.
                        smsDelayTimer = sh.getInt("smsDelayTimer", 360);
                        myTimerTask = new MyTimerTask();
                        timer = new Timer();
                        // Delay 0 and period 1000 ms: the first tick runs at once, so a 360-second
                        // wait shows 359 right away.
                        timer.schedule(myTimerTask, 0, 1000);
                        msg = getString(R.string.please_wait);
                        regVerifyCode.requestFocus();
                        // The request is asynchronous; the button is disabled straight after it is
                        // queued, and the callback may enable it again if the server refuses.
                        SendVerifyCode(registrationPhone.getText().toString());
                        sendVerifyCode.setEnabled(false);
                    }
                }
                smsResult.setText(msg);
                smsResult.setVisibility(View.VISIBLE);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every check runs and each failure overwrites toastText, so the message shown
                // comes from the last failing check in this order. For example, a wrong code and
                // an unticked terms box show only the terms message.
                boolean error = false;
                toastText = getString(R.string.please_wait);
                // verifyCode is empty until a send succeeds, so an empty entry passes this check;
                // the emptiness check next catches that case.
                if (!regVerifyCode.getText().toString().equalsIgnoreCase(verifyCode)) {
                    toastText = getString(R.string.verify_code_incorrect);
                    error = true;
                }
                if (regVerifyCode.getText().toString().trim().isEmpty()) {
                    toastText = getString(R.string.verify_code_missing);
                    error = true;
                }
                if (!Utils.validEmail(registrationEmail.getText().toString())) {
                    toastText = getString(R.string.email_format_incorrect);
                    error = true;
                }
                if (TextUtils.isEmpty(registrationName.getText().toString())) {
                    toastText = getString(R.string.please_enter_name);
                    error = true;
                }
                // The phone pattern is applied only to a non-empty number, so an empty field gives
                // the "enter mobile" message rather than a format message.
                if (TextUtils.isEmpty(registrationPhone.getText().toString())) {
                    toastText = getString(R.string.please_enter_mobile);
                    error = true;
                } else {
                    if (!Patterns.PHONE.matcher(registrationPhone.getText().toString()).matches()) {
                        toastText = getString(R.string.mobile_format_incorrect);
                        error = true;
                    }
                }
                if (TextUtils.isEmpty(registrationPassword.getText().toString())) {
                    toastText = getString(R.string.please_enter_password);
                    error = true;
                }
                if (!agreeTerms.isChecked()) {
                    toastText = getString(R.string.agree_terms_condition);
                    error = true;
                }

                // The referral code is uppercased in the field itself before the length check, so
                // the user sees the change even when the form is rejected.
                if (!TextUtils.isEmpty(driverRef.getText().toString())) {
                    driverRef.setText(driverRef.getText().toString().toUpperCase());
                    if (driverRef.getText().length() > 8) {
                        toastText = getString(R.string.max_eight_no);
                        error = true;
                    }
                }

                // With no error, toastText still holds the please-wait message, and that is what
                // the result view shows while the request runs.
                if (!error){
                    register();
                }

                registrationResult.setText(toastText);
                registrationResult.setVisibility(View.VISIBLE);

            }
        });
        termsOfAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Register.this);
                alert.setTitle(getString(R.string.terms_condition));
                alert.setMessage("XXXXXXXXXXXXXXXXXXXXXXXX");
                alert.setPositiveButton("OK", null);
                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            }
        });

    }

    /**
     * Turns the selected label into digits only, e.g. "+852 香港" loses '+', "香港" and the space to
     * give "852", and removeZero then strips any leading zeros.
     */
    public String getMobilePrefix() {
        if (regMobilePrefix != null && regMobilePrefix.getSelectedItem().toString() != null) {
            return removeZero(regMobilePrefix.getSelectedItem().toString().replaceAll("\\+", "")
                    .replaceAll("香港", "")
                    .replaceAll("中国", "")
                    .replaceAll("澳門", "")
                    .replaceAll("台灣", "")
                    .replaceAll(" ", ""));
        }
        return "";
    }

    /**
     * Returns the string without its leading '0' characters. For "00852" the loop stops at i = 2
     * and the result is "852"; for "000", i reaches the length and the result is empty.
     */
    public static String removeZero(String mobileNo) {
        int i;
        for (i = 0; i < mobileNo.length(); i++) {
            if (mobileNo.charAt(i) != '0')
                break;
        }
        StringBuffer sb = new StringBuffer(mobileNo);
        // Replacing the range 0..i with nothing removes exactly the zeros the loop counted; with i
        // = 0 the string is unchanged.
        sb.replace(0, i, "");
        return sb.toString();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Asks the server to send a code to the number with the selected country prefix and reports
     * the outcome in smsResult.
     */
    public void SendVerifyCode(String mobileNo) {
        pService = ((App) getApplication()).getApiService();

        // The lookahead keeps the final zero, so "0912" becomes "912" while "000" becomes "0"
        // rather than an empty number.
        if (mobileNo.startsWith("0"))
            mobileNo = mobileNo.replaceFirst("^0+(?!$)", "");
        Call<ResponseObject> ro2 = pService.sendVerifyCode2(mobileNo, getMobilePrefix());
        ro2.enqueue(new retrofit2.Callback<ResponseObject>() {

            @Override
            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                // ro is assigned here but is not declared in this class; the null check covers a
                // response with no parsed body.
                ro = response.body();
                if (ro == null) {
                    Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty error code means the send succeeded. Any error code stops the countdown
                // and unlocks the number and button; only 005 and 007 change the message, so other
                // codes leave the earlier text in place.
                if (!ro.getErrorCode().isEmpty()) {
                    if (ro.getErrorCode().equalsIgnoreCase("005"))
                        smsResult.setText(getString(R.string.duplicate_mobile_no));
                    else if (ro.getErrorCode().equalsIgnoreCase("007"))
                        smsResult.setText(getString(R.string.please_enter_mobile));
                    sendVerifyCode.setText(getString(R.string.send_code));
                    sendVerifyCode.setEnabled(true);
                    registrationPhone.setEnabled(true);
                    timer.cancel();
                } else {
                    // The server's data field is the code itself, and the submit check compares
                    // the typed code against it.
                    verifyCode = ro.getData();//置入驗証碼
                    smsResult.setText(R.string.sms_sent_already);
                }
                smsResult.setVisibility(TextView.VISIBLE);
            }

            @Override
            public void onFailure(Call<ResponseObject> call, Throwable t) {
                // A transport failure only updates the message or shows the no-internet dialog;
                // the countdown and the locked number field stay as they are.
                if (Utils.isConnectingToInternet(con))
                    smsResult.setText(getString(R.string.server_down));
                else
                    Utils.showNoInternetDialog(con);
            }
        });
    }

    /**
     * Sends the form fields to the register endpoint and, on success, stores the returned
     * passenger and company data and moves to the passenger screen.
     */
    public void register() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.processing));
        pDialog.setIndeterminate(false);
        // The dialog cannot be dismissed by the user; only the response callback dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
        String name = registrationName.getText().toString();
        String password = registrationPassword.getText().toString();
        String mobile = registrationPhone.getText().toString();
        // Captured before the call so the success callback stores the prefix that was actually
        // sent, even if the spinner changes meanwhile.
        String mobilePrefix = getMobilePrefix();
        String driverRefStr = driverRef.getText().toString();
        String email = registrationEmail.getText().toString();

        pService = ((App) getApplication()).getApiService();
        MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
        Log.i("BBT", "mobile = " + mobile + ", mobilePrefix = " + getMobilePrefix());
        Call<ResponseObject> ro2 = pService
                .register(name, password, email, mobile, getMobilePrefix(), driverRefStr);
        ro2.enqueue(new retrofit2.Callback<ResponseObject>() {

            @Override
            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                // Failure responses are split by error code: 010 means inactive, 015 means locked,
                // and any other code gives the generic invalid-login toast. A fail status with no
                // code gives that toast when online and the no-internet dialog when offline.
                if (pDialog != null)
                    pDialog.dismiss();

                ro = response.body();//返回登入顧客資料
                if (ro == null) {
                    Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
                } else if (ro.getStatus().equalsIgnoreCase("fail")) {
                    if (!ro.getErrorCode().isEmpty()) {
                        if (ro.getErrorCode().equalsIgnoreCase("010"))
                            Toast.makeText(con, getString(R.string.error) + ": " + getString(R.string.user_inactive), Toast.LENGTH_LONG).show();
                        else if (ro.getErrorCode().equalsIgnoreCase("015"))
                            Toast.makeText(con, getString(R.string.error) + ": " + getString(R.string.user_locked), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(con, getString(R.string.invalidLogin), Toast.LENGTH_LONG).show();
                    } else if (Utils.isConnectingToInternet(con)) {
                        Toast.makeText(con, getString(R.string.invalidLogin), Toast.LENGTH_LONG).show();
                    } else {
                        Utils.showNoInternetDialog(con);
                    }
                } else {
                    try {
                        // If the data cannot be parsed, the user sees the server-down toast and
                        // nothing is stored or opened.
                        passenger = gson.fromJson(ro.getData(), Passenger.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
                        return;
                    }
                    toastText = getString(R.string.register_complete);
                    // These UserInfo values come from the server's copy of the passenger, while
                    // the prefix comes from the form.
                    UserInfo.setId(passenger.getId());
                    UserInfo.setPhonenumber(passenger.getMobile());
                    UserInfo.setName(passenger.getName());
                    UserInfo.setEmail(passenger.getEmail());
                    UserInfo.setIsApproved(passenger.getIsApproved());
                    UserInfo.setMobilePrefix(mobilePrefix);
                    // data2 is read as a plain JSON object, and each company field is taken from
                    // it by key; a key that is absent gives null.
                    HashMap<String, String> company = (HashMap<String, String>) gson.fromJson(ro.getData2(), HashMap.class);
                    CompanyInfo.setName(company.get("name"));
                    CompanyInfo.setBankName(company.get("bankName"));
                    CompanyInfo.setBankNo(company.get("bankNo"));
                    CompanyInfo.setSupportLine(company.get("supportLine"));
                    CompanyInfo.setGoogleAPIKey(company.get("googleAPIKey"));
                    // The mobile number is stored under "loginemail" along with the password and
                    // prefix, so these stored values serve as the saved login.
                    SharedPreferences.Editor e = sh.edit();
                    e.putString("loginemail", mobile);
                    e.putString("loginpass", password);
                    e.putString("mobilePrefix", mobilePrefix);
                    e.commit();
                    Intent intent = new Intent(con, PassengerActivity3.class);
                    startActivity(intent);
                }


            }

            @Override
            public void onFailure(Call<ResponseObject> call, Throwable t) {
                Log.i("BBT", "16");
                Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only failures are reported: a null body, a "fail" status or a transport error shows the
     * server-down toast, and a success response is not used further here.
     */
    protected void getCompanyProfile() {
        pService = ((App) getApplication()).getApiService();
        Call<ResponseObject> cpResult = pService.getCompanyInfo();

        cpResult.enqueue(new retrofit2.Callback<ResponseObject>() {

            @Override
            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                ro = response.body();
                if (ro == null) {
                    Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
                } else if (ro.getStatus().equalsIgnoreCase("fail")) {
                    Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseObject> call, Throwable t) {
                Toast.makeText(con, getString(R.string.server_down), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A background-thread form of registration that posts directly to GlobalVariable.API at
     * passenger/register instead of going through PassengerService.
     */
    class Registration extends AsyncTask<String, String, String> {

        ProgressDialog pDialog;
        Driver passenger = null;
        String toastText = "";
        int error = 0;
        String errorCode = "";
        String errorMsg = "";
        ResponseObject ro = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            error = 0;
            errorCode = "";
            errorMsg = "";

            pDialog = new ProgressDialog(con);
            pDialog.setMessage(getString(R.string.processing));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Expects args in the order name, email, password, mobile, driverRef; the mobile prefix is
         * read from the spinner rather than passed in. Every exception, including a missing
         * argument, sets error to 1.
         */
        protected String doInBackground(String... args) {

            try {
                String name = args[0];
                String email = args[1];
                String password = args[2];
                String mobile = args[3];
                String driverRef = args[4];

                // Called before the client is used, since the request below is built from client.
                getCrediential();
                WebTarget target = client.target(loginURL).path("passenger").path("register");
                MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
                formData.add("name", name);
                formData.add("email", email);
                formData.add("password", password);
                formData.add("mobile", mobile);
                Log.i("BBT", "getMobilePrefix() = " + getMobilePrefix());
                formData.add("mobilePrefix", getMobilePrefix());
                formData.add("driverRef", driverRef);

                // The JSON body is parsed with gson into a ResponseObject; a status that is
                // neither "fail" nor "success" leaves error at 0 and passenger null.
                javax.ws.rs.core.Response response = target.request("application/json").method("POST",
                        Entity.form(formData));
                String jsonStr = response.readEntity(String.class);
                ro = gson.fromJson(jsonStr, ResponseObject.class);
                if (ro == null) {
                    error = 1;
                } else if (ro.getStatus().equalsIgnoreCase("fail")) {
                    error = 1;
                    errorCode = ro.getErrorCode();
                } else if (ro.getStatus().equalsIgnoreCase("success")) {
                    passenger = gson.fromJson(ro.getData(), Driver.class);
                    toastText = getString(R.string.register_complete);
                    UserInfo.setId(passenger.getId());
                    UserInfo.setPhonenumber(passenger.getMobile());
                    UserInfo.setName(passenger.getName());
                    UserInfo.setEmail(passenger.getEmail());
                    UserInfo.setIsApproved(passenger.getIsApproved());
                    HashMap<String, String> company = (HashMap<String, String>) gson.fromJson(ro.getData2(), HashMap.class);
                    CompanyInfo.setName(company.get("name"));
                    CompanyInfo.setBankName(company.get("bankName"));
                    CompanyInfo.setBankNo(company.get("bankNo"));
                    CompanyInfo.setSupportLine(company.get("supportLine"));
                    CompanyInfo.setGoogleAPIKey(company.get("googleAPIKey"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                error = 1;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            pDialog.dismiss();
            // With error 1, a server error code shows a toast only for 005; an empty code shows
            // the server-down text when online or the no-internet dialog when offline.
            if (error == 1) {
                if (!errorCode.isEmpty()) {
                    if (errorCode.equalsIgnoreCase("005")) {
                        errorMsg = getString(R.string.duplicate_mobile_no);
                        Toast.makeText(con, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } else if (Utils.isConnectingToInternet(con)) {
                    registrationResult.setText("Server is down. Please try again later");
                    registrationResult.setVisibility(TextView.VISIBLE);
                } else {
                    Utils.showNoInternetDialog(con);
                }
            } else {
                // passenger is null when the status matched neither branch, in which case nothing
                // is saved and the screen stays open.
                if (passenger != null) {
                    SharedPreferences.Editor e = sh.edit();
                    e.putString("loginemail", passenger.getMobile());
                    e.commit();
                    Intent intent = new Intent(con, PassengerActivity3.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Fires whenever this activity is used as a click listener: it only shows the no-internet
     * dialog when the device is offline.
     */
    @Override
    public void onClick(View v) {
        if (!Utils.isConnectingToInternet(this)) {
            Utils.showNoInternetDialog(this);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * One tick per second on the Timer thread: it decrements smsDelayTimer and posts the new label
     * to the UI thread, and at zero it hands over to the handler.
     */
    private class MyTimerTask extends TimerTask {

        private Runnable mTaskDetail;
        private Handler mHandler;

        @Override
        public void run() {
            // Once the count reaches zero, the zero message goes to the handler, which resets the
            // button and cancels the Timer.
            if (smsDelayTimer <= 0) {
                handler.sendEmptyMessage(0);
            } else {//秒倒數計時
                smsDelayTimer = smsDelayTimer - 1;
                final String label = smsDelayTimer + " " + getString(R.string.second);
                // The label is computed on the Timer thread, but the view can only be changed on
                // the main thread, so the text is posted with runOnUiThread.
                runOnUiThread(() -> sendVerifyCode.setText(label));
            }
        }

        /**
         * Resets the button to its idle state when the task itself is cancelled, and returns false
         * no matter what super.cancel() reports.
         */
        @Override
        public boolean cancel() {
            super.cancel();
            sendVerifyCode.setText(getString(R.string.send_code));
            sendVerifyCode.setEnabled(true);
            return false;
        }


    }
}
