/*
 * Lets a signed-in user send a contact message. The form is prefilled from UserInfo and checked
 * for empty fields on submit, then SubmitAction posts it on a background thread. SubmitAction sets
 * an error flag that onPostExecute reads on the UI thread. That flag chooses between an error
 * toast, with a no-internet dialog when offline, and a confirmation dialog whose OK button starts
 * PassengerActivity3. getCrediential from BaseActivity must run before the request so the client
 * exists.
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
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.data.Driver;
import vroom.data.ResponseObject;
import vroom.util.GlobalVariable;
import vroom.util.UserInfo;
import vroom.util.Utils;

public class AdvContactUs extends BaseActivity {
    /**
     * Base address of the API; SubmitAction appends driver/contactUs to it.
     */
    public static final String loginURL = GlobalVariable.API;
    SharedPreferences sh;
    /**
     * Declared here as well, so it hides the BaseActivity field of the same name; onCreate sets
     * this copy, which the dialog, toasts and SubmitAction use.
     */
    Context con;
    TextView registrationResult;
    EditText contact_name,contact_mobile,contact_detail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con =this;
        sh = getSharedPreferences("BOBOTAXI_P", Context.MODE_PRIVATE);


        setContentView(R.layout.contact_layout);
        contact_name=(EditText)findViewById(R.id.contact_name);
        contact_mobile=(EditText)findViewById(R.id.contact_mobile);
        contact_detail=(EditText)findViewById(R.id.contact_detail);
        // Prefills name and mobile from UserInfo; both stay editable, and the values submitted are
        // whatever the fields hold at click time.
        contact_name.setText(UserInfo.getName());
        contact_mobile.setText(UserInfo.getPhonenumber());
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.nav_contact_us));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Button btnConfirm = (Button) findViewById(R.id.submit_button);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All three fields must be non-empty. If any is empty, nothing is sent; only an
                // empty mobile is named in a toast.
                boolean canGo=true;
                if(TextUtils.isEmpty(contact_name.getText().toString())){
                    canGo=false;
                }
                if(TextUtils.isEmpty(contact_mobile.getText().toString())){
                    String message = "Please enter your "+getString(R.string.mobile_phone);
                    Toast.makeText(con, message, Toast.LENGTH_SHORT).show();
                    canGo=false;
                }
                if(TextUtils.isEmpty(contact_detail.getText().toString())){
                    canGo=false;
                }
                if(canGo){
                    // Values are passed in the order name, mobile, detail, and doInBackground
                    // reads them by these positions.
                    new SubmitAction().execute(contact_name.getText().toString(),contact_mobile.getText().toString(),contact_detail.getText().toString());
                }
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Shown only after a successful submit. The view is inflated with the content view as parent
     * for its layout params but not attached (false), since the builder attaches it.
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
        // The button is looked up after show(), because the dialog's content views are installed
        // then; before that the lookup can return null.
        Button contact_us_ok = alertDialog.findViewById(R.id.contact_us_ok);
        if(contact_us_ok != null){
            contact_us_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK starts PassengerActivity3 as a new activity through con.
                    Intent i = new Intent(con, PassengerActivity3.class);
                    startActivity(i);
                }
            });
        }else{
            Log.d("ContactUs","Fail to get the button");
        }
    }

    /**
     * Sends the form off the UI thread. error becomes 1 when doInBackground throws or the server
     * refuses the form.
     */
    class SubmitAction extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        Driver driver = null;
        String toastText = "Internet Problem";
        /**
         * error is the flag onPostExecute branches on; it starts at 0, meaning success.
         */
        int success = 0,error = 0;
        /**
         * Stays as the shown message when an exception is thrown, since only a refused form
         * overwrites it.
         */
        String errmsg = "Server is down";
        ResponseObject ro = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(con);
            pDialog.setMessage(getString(R.string.submit_is_processing));
            pDialog.setIndeterminate(false);
            // Cancelable, so the user can close the spinner with back, but the task itself keeps
            // running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Posts the contact form to the server
         */
        protected String doInBackground(String... input) {

            String name,mobile,detail;
            try{
                name 		= input[0];
                mobile    = input[1];
                detail      = input[2];
                // Builds a fresh client with timeouts and authentication into the inherited client
                // field before it is used on the next line.
                getCrediential();
                WebTarget webTarget = client.target(loginURL).path("driver").path("contactUs");
                MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
                // The sender is identified by the stored user ID, sent as driverID with the three
                // form values in a form-encoded body.
                formData.add("driverID",UserInfo.getId());
                formData.add("contact_name",name);
                formData.add("contact_mobile",mobile);
                formData.add("contact_content",detail);

                Invocation.Builder invocationBuilder = webTarget.request("application/json");
                Response response11 = invocationBuilder.method("POST",Entity.form(formData));
                String strRet = response11.readEntity(String.class);
                // If the body is empty Gson yields null, so the status check below throws and the
                // catch marks the error, leaving errmsg as Server is down.
                ro       = gson.fromJson(strRet, ResponseObject.class);
                // Any status other than success, compared ignoring case, counts as a refusal; for
                // example fail or ERROR both set error to 1.
                if(!ro.getStatus().equalsIgnoreCase("success"))
                {
                    toastText = "Problem in registration";
                    // onPostExecute shows errmsg on the screen.
                    errmsg = "Register Failed: "+ ro.getMessage();
                    error = 1;
                }
            }catch(Exception e){
                toastText = "There are some problem";
                e.printStackTrace();
                error = 1;
            }
            // The return value goes to onPostExecute; the outcome travels through the error and
            // errmsg fields instead.
            return "";
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            Toast.makeText(AdvContactUs.this, file_url, Toast.LENGTH_SHORT).show();

            // The spinner is closed before either outcome is shown.
            pDialog.dismiss();
            if(error == 1){
                Toast.makeText(con, errmsg, Toast.LENGTH_SHORT).show();
                // The error message is shown first; the no-internet dialog is added only if the
                // device also reports no connection.
                if(!Utils.isConnectingToInternet(con)){
                    Utils.showNoInternetDialog(con);
                }
            }else{
                showCustomDialog();
            }
        }

    }

}
