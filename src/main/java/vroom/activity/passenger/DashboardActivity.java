/*
 * Shows the passenger dashboard. onCreate sets up the toolbar, binds two counter views, starts
 * UpdateDashboard and calls getLastActiveRide. UpdateDashboard posts the passenger ID to
 * taxiRequest/updateDashboard and parses the response's data string as a JSON object. It then
 * fills the rides and distance counters from whichever of those fields are present.
 */
package vroom.activity.passenger;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import vroom.activity.BaseActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.data.ResponseObject;
import vroom.util.GlobalVariable;
import vroom.util.UserInfo;
import vroom.util.Utils;

public class DashboardActivity extends BaseActivity3 {
    /**
     * The counter views are static so the task can write into them. Each onCreate rebinds them to
     * the newest layout.
     */
    static TextView RidesComplete;
    static PassengerActivity3 da;
    static TextView DistanceComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        con = this;
        setContentView(R.layout.fragment_dashboard2);
        preInit();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.dashboard));
        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Both views are bound before the task starts, so onPostExecute finds them set.
        RidesComplete = (TextView) this.findViewById(R.id.RidesComplete);
        DistanceComplete = (TextView) this.findViewById(R.id.DistanceComplete);
        new UpdateDashboard().execute();
         getLastActiveRide();


    }

    public class UpdateDashboard extends AsyncTask<String, String, String> {
        int error = 0;
        JsonObject jsonObject=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected String doInBackground(String... args) {

            try {
                MultivaluedMap<String, String> formData = new MultivaluedHashMap<>();
                formData.add("passengerID", UserInfo.getId());

                WebTarget webTarget = my_client2.target(GlobalVariable.API).path("taxiRequest").path("updateDashboard");
                Invocation.Builder invocationBuilder = webTarget.request(MediaType.APPLICATION_JSON);
                Response response = invocationBuilder.method("POST", Entity.form(formData));
                String jsonStr = response.readEntity(String.class);
                Gson gson = new Gson();
                // Gson returns null for an empty body, and the next check turns that into error 1.
                ResponseObject responseObject = gson.fromJson(jsonStr, ResponseObject.class);
                if (responseObject != null) {
                    JsonParser parser = new JsonParser();

                    // getData holds a JSON string nested inside the response. If it does not parse
                    // to an object, the exception is caught and error becomes 1.
                    jsonObject = parser.parse(responseObject.getData()).getAsJsonObject();

                } else {
                    error = 1;
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = 1;
            }

            return "";
        }

        @Override
        protected void onPostExecute(final String result) {


            super.onPostExecute(result);
            // error 1 covers both a bad response and a failed request. The connectivity check
            // decides which toast appears.
            if (error == 1) {
                if (Utils.isConnectingToInternet(con)) {
                    Toast.makeText(con, "Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(con, "DF: " + con.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            } else if (jsonObject != null){
                // Each counter is set only when its key exists, so a missing key leaves that
                // view's earlier text unchanged.
                if(jsonObject.get("RidesComplete")!=null){
                    RidesComplete.setText(jsonObject.get("RidesComplete").getAsString());}
                if(jsonObject.get("DistanceComplete")!=null){
                    DistanceComplete.setText(jsonObject.get("DistanceComplete").getAsString());}
            }



        }

    }

}
