/*
 * Shows a contact form with name and mobile prefilled from UserInfo and posts it to the API's
 * driver/contactUs endpoint. The submit click checks the fields and, when they pass, runs
 * SubmitAction. SubmitAction shows a progress dialog, posts the form on a background thread, and
 * then shows either error messages or a completion dialog whose button opens PassengerActivity3.
 * The background step reports its outcome only through the task's error and errmsg fields, which
 * onPostExecute reads.
 */
package vroom.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.data.Driver;
import vroom.data.ResponseObject;
import vroom.util.GlobalVariable;
import vroom.util.UserInfo;
import vroom.util.Utils;

public class ContactUs extends BaseActivity {

    /**
     * Base address of the API; doInBackground appends the path segments driver and contactUs to
     * it.
     */
    public static final String loginURL = GlobalVariable.API;

    /**
     * Set in onCreate; toasts, dialogs, the completion intent and the connectivity check all use
     * it as their context.
     */
    Context con;
    EditText contact_name, contact_mobile, contact_detail;

    TextView registrationResult;
    SharedPreferences sh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        con = this;
        sh = getSharedPreferences("BOBOTAXI_P", MODE_PRIVATE);

        setContentView(R.layout.contact_layout);

        contact_name = (EditText) findViewById(R.id.contact_name);
        contact_mobile = (EditText) findViewById(R.id.contact_mobile);
        contact_detail = (EditText) findViewById(R.id.contact_detail);

        contact_name.setText(UserInfo.getName());
        contact_mobile.setText(UserInfo.getPhonenumber());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getString(R.string.nav_contact_us));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);

        // Shows the Up arrow, which onSupportNavigateUp maps to back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button btn_submit = (Button) findViewById(R.id.submit_button);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty name cancels silently, while an empty mobile also shows a toast. For
                // example, name "A", mobile "" and detail "x" gives the toast and no submit. An
                // empty detail blocks the submit with no message.
                boolean cancel = TextUtils.isEmpty(contact_name.getText().toString());

                if (TextUtils.isEmpty(contact_mobile.getText().toString())) {
                    String msg = "Please enter your " + getString(R.string.mobile_phone);
                    Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
                    cancel = true;
                }

                // Submit only when name, mobile and detail are all filled in
                if (!TextUtils.isEmpty(contact_detail.getText().toString()) && !cancel) {
                    // The argument order matches args[0], args[1] and args[2] in doInBackground.
                    new SubmitAction().execute(contact_name.getText().toString(), contact_mobile.getText().toString(), contact_detail.getText().toString());
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void showCustomDialog() {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        // The parent supplies layout parameters, but attachToRoot is false so the dialog, not the
        // activity content, owns the inflated view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.complete_contact, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        // The button is looked up only after show(), once the dialog has installed its content
        // views.
        alertDialog.show();

        Button okay = (Button) alertDialog.findViewById(R.id.contact_us_ok);
        if (okay != null) {

            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(con, PassengerActivity3.class);
                    startActivity(intent);
                }
            });
        } else {
            Log.d("ContactUs", "Fail to get the button");
        }
    }

    class SubmitAction extends AsyncTask<String, String, String> {

        /**
         * Of these fields, only error, errmsg, ro and pDialog are read; AsyncTask makes the values
         * written in doInBackground visible to onPostExecute.
         */
        Driver driver = null;

        String toastText = "Internet Problem";
        int success = 0;
        int error = 0;
        String errmsg = "Server is down";
        ResponseObject ro = null;

        ProgressDialog pDialog;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled with back, but that does not stop the task;
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(con);
            pDialog.setMessage(getString(R.string.submit_is_processing));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String name = args[0];
                String mobile = args[1];
                String detail = args[2];

                // Called immediately before client is read, so the request goes through a freshly
                // configured client.
                getCrediential();
                WebTarget webTarget = client.target(loginURL).path("driver").path("contactUs");

                MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
                // driverID comes from UserInfo, and the three form values go under the contact_*
                // keys the server reads.
                formData.add("driverID", UserInfo.getId());
                formData.add("contact_name", name);
                formData.add("contact_mobile", mobile);
                formData.add("contact_content", detail);

                //Invocation of web service
                String result = webTarget.request(MediaType.APPLICATION_JSON).method("POST", Entity.form(formData)).readEntity(String.class);
                // convert json to Object
                ro = gson.fromJson(result, ResponseObject.class);
                // The status is compared case-insensitively, so "SUCCESS" also counts. A null body
                // or status throws here and is handled by the catch.
                if (!ro.getStatus().equalsIgnoreCase("success")) {
                    toastText = "Problem in registration";
                    // onPostExecute shows errmsg on the screen.
                    errmsg = "Register Failed: " + ro.getMessage();
                    error = 1;
                }

            } catch (Exception e) {
                // Network and parsing failures land here with error set, and errmsg keeps its
                // default "Server is down".
                toastText = "There are some problem";
                e.printStackTrace();
                error = 1;
            }
            // Always returns an empty string; the outcome reaches onPostExecute only through error
            // and errmsg.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Toast.makeText(ContactUs.this, s, Toast.LENGTH_SHORT).show();
            // Dismissed before any message or dialog, so the progress dialog never stays over the
            // result.
            pDialog.dismiss();
            // When an error occurred, errmsg is shown as a toast, plus the no-internet dialog if
            // the device is offline. Otherwise the completion dialog is shown.
            if (error == 1) {
                Toast.makeText(con, errmsg, Toast.LENGTH_SHORT).show();
                if (!Utils.isConnectingToInternet(con)) {
                    Utils.showNoInternetDialog(con);
                }
                return;
            } else {
                //alert dialog
                showCustomDialog();
            }
        }
    }
}
