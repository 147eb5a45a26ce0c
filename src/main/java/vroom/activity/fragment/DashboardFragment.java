/*
 * Dashboard screen showing the passenger's completed rides and distance. onCreate stores the host
 * activity in a static field. onCreateView inflates the layout, keeps the two TextViews in static
 * fields and starts UpdateDashboard. The task posts the passenger ID to
 * taxiRequest/updateDashboard through BaseFragment's shared my_client2 and parses the response's
 * data string as a JSON object. Back on the main thread, it writes the two values into the
 * TextViews, or shows a toast when the request failed.
 */
package vroom.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import vroom.activity.base.BaseFragment;
import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.data.ResponseObject;
import vroom.util.GlobalVariable;
import vroom.util.UserInfo;
import vroom.util.Utils;

public class DashboardFragment extends BaseFragment {
    /**
     * Static so the static task can reach them. Each onCreateView replaces them with the newly
     * inflated views.
     */
    static TextView RidesComplete;
    static TextView DistanceComplete;
    static PassengerActivity3 da;

    View v;

    public DashboardFragment() {
    }

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PassengerActivity3, or the cast throws. It is kept in a static field
        // so the static task can use it.
        da = (PassengerActivity3) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_dashboard, container, false);

        RidesComplete = v.findViewById(R.id.RidesComplete);
        DistanceComplete = v.findViewById(R.id.DistanceComplete);

        // onCreate runs before onCreateView, so da already holds the host activity when it is
        // handed to the task.
        new UpdateDashboard(da).execute();

        return v;
    }

    static class UpdateDashboard extends AsyncTask<String, String, String> {

        int error = 0; //0 = can load data, 1= error
        public PassengerActivity3 da;
        JsonObject jsonObject = null;

        public UpdateDashboard(PassengerActivity3 da) {

            this.da = da;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            try {

                MultivaluedMap<String, String> forms = new MultivaluedHashMap<String, String>();
                forms.add("passengerID", UserInfo.getId());

                // Replaces the shared my_client2 on each run, so other subclasses reading that
                // field also see the new client.
                getCrediential2();

                Response cRespond = my_client2.target(GlobalVariable.API)
                        .path("taxiRequest").path("updateDashboard").request(MediaType.APPLICATION_JSON)
                        .method("POST", Entity.form(forms));

                Gson gson = new Gson();
                String jsonString = cRespond.readEntity(String.class);

                // A null parse result, as from an empty body, counts as an error. A response whose
                // data is not a JSON object makes the parse below throw, and that is also caught
                // as an error.
                ResponseObject response = gson.fromJson(jsonString, ResponseObject.class);

                if (response != null) {

                    JsonParser jsonParser = new JsonParser();
                    // The data field carries JSON text that is parsed a second time. For example,
                    // {"RidesComplete":5,"DistanceComplete":12} becomes an object with those two
                    // keys.
                    jsonObject = jsonParser.parse(response.getData()).getAsJsonObject();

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
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // Utils.isConnectingToInternet decides the message. With a connection the server is
            // reported as down; without one, the no_internet string is shown with a "DF: " prefix.
            if (error == 1) {

                if (Utils.isConnectingToInternet(da)) {
                    Toast.makeText(da, "Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(da, "DF: " + da.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Each key is optional, and a missing key leaves its TextView's text as it was.
            // getAsString also accepts numbers, so 5 and "5" both show as 5.
            if (jsonObject != null) {

                if (jsonObject.get("RidesComplete") != null) {
                    RidesComplete.setText(jsonObject.get("RidesComplete").getAsString());
                }

                if (jsonObject.get("DistanceComplete") != null) {
                    DistanceComplete.setText(jsonObject.get("DistanceComplete").getAsString());
                }

            }
        }
    }

}
