/*
 * Lets a passenger change their password through a form with the existing password and the new one
 * typed twice. A button click starts an AsyncTask that posts these fields, plus the stored
 * passenger ID, to passenger/changePassword while a progress dialog shows. The task sets an error
 * code. onPostExecute uses that code to show a message on the form, a toast with a no-internet
 * dialog, or to finish with RESULT_OK.
 */
package vroom.activity.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import vroom.activity.BaseActivity;
import vroom.bobotaxi.passenger.R;
import vroom.data.ResponseObject;
import vroom.data.adv.Adv;
import vroom.util.GlobalVariable;
import vroom.util.UserInfo;
import vroom.util.Utils;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Kept static so the inner task can build its dialog and toasts from it. Each onCreate points
     * it at the newest instance.
     */
    static Context con;
    static List<Adv> advList;
    static int advIndex = 0;
    EditText existingPwd,newPwd,reNewPwd;
    TextView  submitResult;
    public Handler getTokenHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        con = this;
        setContentView(R.layout.change_password_layout);
        sh = getSharedPreferences("BOBOTAXI", Context.MODE_PRIVATE);
        existingPwd = (EditText) findViewById(R.id.existingPwd);
        newPwd = (EditText) findViewById(R.id.newPwd);
        reNewPwd = (EditText) findViewById(R.id.reNewPwd);
        submitResult = (TextView) findViewById(R.id.submitResult);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.password));
        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button changePasswordBtn=(Button) findViewById(R.id.changePasswordBtn);
        changePasswordBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The results of these checks are not used; the request is always sent.
                TextUtils.isEmpty(existingPwd.getText().toString());
                newPwd.getText().toString().equalsIgnoreCase(reNewPwd.getText().toString());
                // Each click needs a new task, because an AsyncTask instance can run only once.
                new ChangePwd().execute();
            }});
    }

    /**
     * Posts the form on a background thread. error becomes 1 when an exception is thrown and 2
     * when the status is not "success".
     */
    class ChangePwd extends AsyncTask<String, String, String> {
        /**
         * toastText starts with a default that both failure paths replace. errmsg is never
         * changed, so the exception path always shows this default text.
         */
        String toastText = "Internet Problem";
        int error = 0;
        String errmsg = "Server is down";
        ProgressDialog pDialog;
        ResponseObject responseObject = null;
        /**
         * onPostExecute's parameter shadows this field. doInBackground returns it, so the success
         * message is shown as a toast.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built from the static con, so the dialog attaches to the most recently created
            // instance.
            pDialog = new ProgressDialog(ChangePasswordActivity.con);
            pDialog.setMessage(getString(R.string.processing));
            pDialog.setIndeterminate(false);
            // The dialog is cancelable, so the user can dismiss it while the request keeps
            // running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            try {
                getCrediential();
                WebTarget webTarget = client.target(GlobalVariable.API).path("passenger").path("changePassword");
                MultivaluedMap<String, String> formData = new MultivaluedHashMap<>();
                // The passenger ID comes from UserInfo. The three password fields are read from
                // the EditTexts on this background thread.
                formData.add("passengerID", UserInfo.getId());
                formData.add("existingPwd", existingPwd.getText().toString());
                formData.add("newPwd", newPwd.getText().toString());
                formData.add("reNewPwd", reNewPwd.getText().toString());
                Response response = webTarget.request("application/json")
                            .method("POST", Entity.form(formData));
                String jsonStr = response.readEntity(String.class);
                // Gson returns null for an empty body and throws on invalid JSON. Either way, like
                // a null status in the next line, control reaches the catch and error becomes 1.
                responseObject = gson.fromJson(jsonStr, ResponseObject.class);
                // The status is compared case-insensitively, so "Success" also counts.
                if (responseObject.getStatus().equalsIgnoreCase("success")) {
                    result = "Password Update Successfully";

                } else {
                    toastText = "Error Changing the password";
                    // onPostExecute shows toastText on the screen.
                    error = 2;
                }
            } catch (Exception e) {
                toastText = "There are some problem";
                e.printStackTrace();
                error = 1;
            }
            // result stays empty on both failure paths.
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This toast shows for every outcome. After a failure, result is empty, so the toast
            // has no text.
            Toast.makeText(ChangePasswordActivity.this, result, Toast.LENGTH_SHORT).show();
            pDialog.dismiss();
            // error 2 means the server answered but refused. The message stays on the form so the
            // user can try again.
            if (error == 2) {
                submitResult.setText(toastText);
                submitResult.setVisibility(View.VISIBLE);
            } else if (error == 1) {
                Toast.makeText(ChangePasswordActivity.con, errmsg, Toast.LENGTH_SHORT).show();
                if (Utils.isConnectingToInternet(con)) {
                    submitResult.setText("Server is down. Please try again later");
                    submitResult.setVisibility(View.VISIBLE);
                } else {
                    Utils.showNoInternetDialog(con);
                }
            } else {
                // Reached only on success. RESULT_OK tells the calling activity the change went
                // through before this screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }

        }
    }
    /**
     * Only passes the result on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,
                resultCode, data);
    }

}
