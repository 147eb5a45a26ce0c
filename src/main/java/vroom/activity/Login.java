/*
 * Signs a passenger in against the API and opens PassengerActivity3 on success. onCreate builds
 * the prefix spinner and buttons. If all three saved values are in the preferences, it fills the
 * mobile field and calls login at once. login shows a blocking progress dialog and sends the
 * request. On success it copies the returned passenger and company data into the static UserInfo
 * and CompanyInfo and saves the credentials, so the next launch signs in with no input.
 */
package vroom.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.config.App;
import vroom.data.Passenger;
import vroom.data.ResponseObject;
import vroom.general.AppError;
import vroom.util.CompanyInfo;
import vroom.util.UserInfo;
import vroom.util.Utils;

/**
 * The launcher: signs the passenger in with mobile prefix, mobile and password, and signs in by
 * itself with the ones Register or an earlier sign-in saved in "BOBOTAXI_P".
 */
public class Login extends BaseActivity {
    /**
     * Each entry is '+', the dialling code, a space, then a label. The click handler cuts out the
     * code between '+' and the first space, e.g. "+852 香港" gives "852". The array index must match
     * the spinner position.
     */
    private static final String[] PREFIXES = {"+852 香港", "+86 中国", "+853 澳門", "+886 台灣"};

    private Spinner loginMobilePrefix;
    private EditText loginMobile, loginPass;
    private TextView loginResult;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // con and sh are set here, before preInit and before any callback below reads them.
        con = this;
        sh = getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE);
        setContentView(R.layout.login_layout);
        preInit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.login));
        setSupportActionBar(toolbar);

        loginMobilePrefix = findViewById(R.id.loginMobilePrefix);
        loginMobilePrefix.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, PREFIXES));
        loginMobile = findViewById(R.id.loginMobile);
        loginPass = findViewById(R.id.loginPass);
        loginResult = findViewById(R.id.loginResult);

        Button loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile is trimmed but the password is kept exactly as typed. An empty mobile
                // is reported first, even when both fields are empty.
                String mobile = loginMobile.getText().toString().trim();
                String password = loginPass.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    loginResult.setText(R.string.please_enter_mobile);
                } else if (TextUtils.isEmpty(password)) {
                    loginResult.setText(R.string.please_enter_password);
                } else {
                    // With a non-empty adapter the spinner starts on item 0, so the position is
                    // always a valid index from 0 to 3.
                    String prefix = PREFIXES[loginMobilePrefix.getSelectedItemPosition()];
                    login(mobile, password, Register.removeZero(prefix.substring(1, prefix.indexOf(' '))));
                }
            }
        });
        findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(con, Register.class));
            }
        });

        // These three keys are written together only in onResponse below, so a first launch shows
        // the empty form. The saved prefix is already the processed code and goes to login as is.
        String mobile = sh.getString("loginemail", null);
        String password = sh.getString("loginpass", null);
        String prefix = sh.getString("mobilePrefix", null);
        if (mobile != null && password != null && prefix != null) {
            // Only the mobile field is filled; the password field and the spinner stay as they
            // are.
            loginMobile.setText(mobile);
            login(mobile, password, prefix);
        }
    }

    private void login(final String mobile, final String password, final String mobilePrefix) {
        loginResult.setText("");
        // The dialog is indeterminate and cannot be cancelled, so both callbacks must dismiss it.
        pDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
        pService = ((App) getApplication()).getApiService();
        pService.login(mobile, password, mobilePrefix).enqueue(new Callback<ResponseObject>() {
            @Override
            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                pDialog.dismiss();
                // Retrofit gives a null body for non-2xx responses, so those also show
                // server_down.
                ResponseObject ro = response.body();
                if (ro == null) {
                    loginResult.setText(R.string.server_down);
                } else if (ro.getStatus().equalsIgnoreCase("fail")) {
                    // Any error code other than the three known ones, including null, is shown as
                    // a wrong password.
                    String code = ro.getErrorCode();
                    if (AppError.USER_INACTIVE.equals(code))
                        loginResult.setText(R.string.user_inactive);
                    else if (AppError.USER_LOCKED.equals(code))
                        loginResult.setText(R.string.user_locked);
                    else if (AppError.USER_NOT_FOUND.equals(code))
                        loginResult.setText(R.string.user_not_found);
                    else
                        loginResult.setText(R.string.wrong_password);
                } else {
                    // data and data2 hold JSON text. UserInfo gets the prefix passed by the
                    // caller, not one from the server.
                    Passenger passenger = gson.fromJson(ro.getData(), Passenger.class);
                    UserInfo.setId(passenger.getId());
                    UserInfo.setPhonenumber(passenger.getMobile());
                    UserInfo.setName(passenger.getName());
                    UserInfo.setEmail(passenger.getEmail());
                    UserInfo.setIsApproved(passenger.getIsApproved());
                    UserInfo.setMobilePrefix(mobilePrefix);
                    UserInfo.setNeedEmailReceipt(passenger.getNeedEmailReceipt());
                    // A key missing from the company map gives null, which the setters below store
                    // as is.
                    HashMap<String, String> company = (HashMap<String, String>) gson.fromJson(ro.getData2(), HashMap.class);
                    CompanyInfo.setName(company.get("name"));
                    CompanyInfo.setBankName(company.get("bankName"));
                    CompanyInfo.setBankNo(company.get("bankNo"));
                    CompanyInfo.setSupportLine(company.get("supportLine"));
                    CompanyInfo.setGoogleAPIKey(company.get("googleAPIKey"));
                    // commit writes synchronously. Saving only after success means a failed auto
                    // sign-in keeps the old values and retries on the next launch.
                    SharedPreferences.Editor e = sh.edit();
                    e.putString("loginemail", mobile);
                    e.putString("loginpass", password);
                    e.putString("mobilePrefix", mobilePrefix);
                    e.commit();
                    // Login is not finished here, so Back from the next screen returns to it.
                    startActivity(new Intent(con, PassengerActivity3.class));
                }
            }

            @Override
            public void onFailure(Call<ResponseObject> call, Throwable t) {
                pDialog.dismiss();
                // A failure with a network present is shown as server_down; without one, the
                // no-internet dialog is shown.
                if (Utils.isConnectingToInternet(con)) {
                    loginResult.setText(R.string.server_down);
                } else {
                    Utils.showNoInternetDialog(con);
                }
            }
        });
    }
}
