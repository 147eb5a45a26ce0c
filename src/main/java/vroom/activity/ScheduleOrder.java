/*
 * Shows the passenger's scheduled rides in a list and lets them pick one to carry on in
 * PassengerActivity3. On create and on each resume, LoadHistory posts the passenger id to the
 * API's passenger/getScheduleRides path on a worker thread, parses the JSON reply into
 * DriverRequest objects keyed by id, and puts any server message into the remark text. Back on the
 * UI thread the loaded map replaces the shared rides map and the adapter is told to redraw.
 * ListAdapter reads rides by insertion position, and each row's button looks its ride up again by
 * id when tapped.
 */
package vroom.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import vroom.activity.passenger.PassengerActivity3;
import vroom.bobotaxi.passenger.R;
import vroom.data.DriverRequest;
import vroom.data.ResponseObject;
import vroom.helper.ProperListView;
import vroom.util.GlobalVariable;
import vroom.util.UserInfo;
import vroom.util.Utils;

public class ScheduleOrder extends BaseActivity3 {
    ProperListView rideList;
    /**
     * Shared by the adapter and LoadHistory; it is only rewritten in onPostExecute, on the UI
     * thread, so the list never sees a half-filled map.
     */
    LinkedHashMap<String,DriverRequest> rides = new LinkedHashMap<String,DriverRequest>();
    TextView remarkVal;
    ListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = this;
        preInit();
        setContentView(R.layout.schedule_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.schedule_order));

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        remarkVal = findViewById(R.id.remarkVal);
        rideList = findViewById(R.id.recent_trips);

        adapter = new ListAdapter();
        rideList.setAdapter(adapter);
        // onResume also runs after onCreate, so the first showing starts two loads; each one
        // replaces rides wholesale, so whichever finishes last decides the list.
        LoadHistory loadHistory = new LoadHistory();
        loadHistory.execute();
    }


    // Returns the value stored at the given insertion position of the map
    public Object getElementByIndex(LinkedHashMap map ,int index) {
        // Builds a fresh key array on every call, so each lookup costs time in proportion to the
        // map size. The index must lie in 0..size-1, or the array access throws. Example: keys
        // "a","b","c" with index 1 gives the value stored under "b".
        return map.get(map.keySet().toArray()[index]);
    }

    @Override
    public boolean onSupportNavigateUp(){
        this.onBackPressed();
        return true;
    }

    class LoadHistory extends AsyncTask<String, String, String> {
        DriverRequest dr;
        LinkedHashMap<String,DriverRequest> loaded;
        String s = "";
        /**
         * Set to 1 by any exception in doInBackground, including a null reply object or a null
         * status, and read in onPostExecute to pick the error path.
         */
        int error = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            error = 0;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                MultivaluedMap<String,String> formData = new MultivaluedHashMap< String, String>();
                formData.add("passengerID", UserInfo.getId());
                Response response = client.target(GlobalVariable.API).path("passenger").path("getScheduleRides").
                        request(MediaType.APPLICATION_JSON).
                        method("POST", Entity.form(formData));

                String responseStr = response.readEntity(String.class);
                Gson gson = new Gson();
                ResponseObject ro = gson.fromJson( responseStr, ResponseObject.class);
                // The status is compared ignoring case. With any other status, loaded stays null
                // and the current rides are kept.
                if (ro.getStatus().equalsIgnoreCase("success") && ro.getDataList()!=null) {
                    loaded = new LinkedHashMap<String,DriverRequest>();
                    List<DriverRequest> requestList = fromJsonList(ro.getDataList(), DriverRequest.class);
                    // fromJsonList returns a list even when parsing fails, so this test always
                    // passes, and an unparsable list yields an empty map.
                    if (requestList != null) {
                        for (int i = 0; i < requestList.size(); i++) {
                            DriverRequest tempDT = requestList.get(i);
                            // Keyed by id, so a repeated id replaces the earlier entry and keeps
                            // its original position. Insertion order is the order the list shows.
                            // The adapter's map takes the new list on the UI thread.
                            loaded.put(tempDT.getId(),tempDT);
                        }
                    }
                    if (ro.getMessage()!=null && !ro.getMessage().isEmpty()){
                        final String message = ro.getMessage();
                        // remarkVal is a view, so it must be written on the UI thread rather than
                        // from this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                remarkVal.setText(message);
                            }
                        });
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

            if (error == 1) {
                // A failure is reported as a server problem while the device still has a
                // connection, and as a no-internet dialog otherwise.
                if (Utils.isConnectingToInternet(con)) {
                    Toast.makeText(con, "Server is down, Please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.showNoInternetDialog(con);
                }
            } else {
                if (loaded != null) {
                    rides.clear();
                    rides.putAll(loaded);
                }
                // Called even when loaded is null, so the list simply redraws its old rides.
                adapter.notifyDataSetChanged();
            }
        }

    }
    /**
     * Parses a JSON array string into objects of clazz. If an element fails, the error is printed
     * and the items parsed before it are returned; input that is not an array gives an empty list.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        List<T> objects = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            JsonArray jArray = parser.parse(json).getAsJsonArray();
            for (JsonElement obj : jArray) {
                T tempObj = new Gson().fromJson(obj, clazz);
                objects.add(tempObj);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return objects;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means coming back to this screen shows the current schedule.
        LoadHistory loadHistory = new LoadHistory();
        loadHistory.execute();
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rides.size();
        }

        @Override
        public Object getItem(int i) {
            return getElementByIndex(rides, i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the row position, not the ride id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The passed view is not reused; each call inflates a new row, so its texts and
            // listener always belong to position i.
            view = getLayoutInflater().inflate(R.layout.schedule_rides_detail, viewGroup, false);
            TextView name = view.findViewById(R.id.detail);
            TextView phone = view.findViewById(R.id.point);
            TextView cost = view.findViewById(R.id.distance);

            DriverRequest tempDT=(DriverRequest) getElementByIndex(rides,i);
            // The text reads the schedule label, the date, a line break, then pickup name, the
            // "to" word and drop name.
            String detail = getString(R.string.schedule) + " " + tempDT.getScheduleDate() + "\n";


            detail += tempDT.getPickUpName() + "  " + getString(R.string.to) + "  " + tempDT.getDropName();
            if (tempDT != null) {
                name.setText(detail);
            }

            final Button select_trip = view.findViewById(R.id.selectTrip);
            // The tag holds the ride id, so the click looks the ride up in the current rides map;
            // if a reload has since dropped that id, the lookup gives null and the tap does
            // nothing.
            select_trip.setTag(tempDT.getId());
            select_trip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String sTag=(String) v.getTag();
                    DriverRequest tempDT=rides.get(sTag);
                    if (tempDT!=null){
                        Intent intent=new Intent(ScheduleOrder.this, PassengerActivity3.class);
                        // The whole DriverRequest is passed as an extra under "scheduleOrder" for
                        // PassengerActivity3 to read.
                        intent.putExtra("scheduleOrder",tempDT);
                        startActivity(intent);
                        // Finishing this screen means back from PassengerActivity3 does not return
                        // here.
                        finish();
                    }

                }
            });

            return view;
        }
    }



}
