/*
 * Shows the signed-in passenger's ride history as a list of e-receipts. onCreate sets up the
 * toolbar, starts the LoadHistory background task and attaches a ListAdapter to the list view.
 * LoadHistory posts the passenger id to the server and parses the reply into DriverRequest objects
 * kept in its own map. Its onPostExecute then shows an error, or copies those rides into the
 * shared rides map and refreshes the adapter. The adapter reads rows from rides by insertion
 * position.
 */
package vroom.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import javax.ws.rs.HttpMethod;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import vroom.bobotaxi.passenger.R;
import vroom.data.DriverRequest;
import vroom.data.ResponseObject;
import vroom.helper.ProperListView;
import vroom.util.GlobalVariable;
import vroom.util.UserInfo;
import vroom.util.Utils;

public class Receipt extends BaseActivity2 {
	public Receipt() {
	}

	ListAdapter adapter;
	ProperListView rideList;
	/**
	 * Both the task and the adapter read this map, on the UI thread. Its insertion order is the
	 * row order of the list.
	 */
	LinkedHashMap<String,DriverRequest> rides=new LinkedHashMap<String,DriverRequest>();
	String lastDate="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con=this;
		preInit();
		sh=getSharedPreferences("BOBOTAXI_P", MODE_PRIVATE);
		setContentView(R.layout.receipt_layout);

		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		setTitle(getString(R.string.eReceipt));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.cast_ic_notification_small_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);


		// The adapter is only assigned a few lines below. onPostExecute runs on the main thread,
		// so it cannot run until onCreate has returned and the adapter exists.
		new LoadHistory().execute();

		rideList=(ProperListView)findViewById(R.id.recent_trips);
		adapter=new ListAdapter();
		rideList.setAdapter(adapter);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * Parses a JSON array string one element at a time. On a parse failure it returns the elements
	 * read so far, possibly none. It never returns null.
	 */
	public static <T> List<T> fromJsonList(String json, Class<T> classType) {
		List<T> list = new ArrayList<T>();
		try {
			JsonParser parser = new JsonParser();
			JsonArray array =parser.parse(json).getAsJsonArray();

			for (final JsonElement elem : array) {
				list.add(new Gson().fromJson(elem, classType));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	// Returns the value stored at the given insertion position of the map.
	public Object getElementByIndex(LinkedHashMap e, int index) {
		// Copies every key into an array on each call, so one lookup costs time proportional to
		// the map size. An index outside 0..size-1 throws.
		return e.get(e.keySet().toArray()[index]);
	}
	class LoadHistory extends AsyncTask<String,String,String>
	{
		String s="";
		/**
		 * Set to 1 when any exception reaches the catch in doInBackground. onPostExecute uses it
		 * to choose between the error message and updating the list.
		 */
		int error=0;
		/**
		 * Filled on the background thread and handed to rides only in onPostExecute. This keeps
		 * the background thread off the map the adapter reads.
		 */
		LinkedHashMap<String,DriverRequest> loaded=new LinkedHashMap<String,DriverRequest>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			try
			{ 
				MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
				formData.add("passengerID",UserInfo.getId());
				getCredential();
				// Sends a POST to the passenger/getRidesHistory path under the API base, with
				// passengerID as a form field, and asks for a JSON reply.
				Response r = client.target(GlobalVariable.API).path("passenger").path("getRidesHistory")
						.request(MediaType.APPLICATION_JSON)

						.method(HttpMethod.POST, Entity.form(formData));
				String text=r.readEntity(String.class);
				Gson gson=new Gson();
				
				ResponseObject responseObject = gson
						.fromJson(text, ResponseObject.class);
				// Any status other than "success" (case ignored) leaves loaded empty and error at
				// 0. The list then stays as it was and no message appears.
				if (responseObject.getStatus().equalsIgnoreCase(
						"success")) {
					// The data list arrives as a JSON array string, which fromJsonList turns into
					// DriverRequest objects.
					if(responseObject.getDataList()!=null){
						List<DriverRequest> p=null;
						p=fromJsonList(responseObject.getDataList(), DriverRequest.class);
						if(p!=null){
							for(int i=0;i<p.size();i++){
								DriverRequest element=p.get(i);
								// Keyed by ride id. A repeated id replaces the earlier ride but
								// keeps its first insertion position, so the list shows each id
								// once, in first-seen order. The adapter's map takes them on the
								// UI thread.
								loaded.put(element.getId(),element);
								
							}
						}
					}
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				error=1;
			}

			return "";
		}
		protected void onPostExecute(String result) 
		{	
			super.onPostExecute(result);
			// If the device has a connection, the failure is blamed on the server with a short
			// toast. Otherwise the no-internet dialog is shown.
			if(error==1){
				if(Utils.isConnectingToInternet(con)){
					Toast.makeText(con, "Server is down, Please try again later", Toast.LENGTH_SHORT).show();
				}
				else
					Utils.showNoInternetDialog(con);
			}
			else{
				// Ids already in rides keep their row position and take the newer value. New ids
				// are added after them.
				rides.putAll(loaded);
				adapter.notifyDataSetChanged();
			}
		}	


	}
	class ListAdapter extends BaseAdapter {

		ListAdapter() {
		}

		public int getCount() {
			return rides.size();
		}

		public Object getItem(int position) {
			// A position out of range returns null instead of reaching getElementByIndex, which
			// would throw.
			if(position<0 || position>=rides.size())
				return null;
			return getElementByIndex(rides,position);
		}

		public long getItemId(int position) {
			// The row id is just the position, so it follows the row's place in the list, not the
			// ride.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=getLayoutInflater();
			// A fresh row is inflated on every call, and convertView is not used.
			View rowView=inflater.inflate(R.layout.rides_history, parent,false);

			DriverRequest obj = (DriverRequest)getElementByIndex(rides,position);
			TextView date=(TextView)rowView.findViewById(R.id.accept_order_date);
			if(obj.getAddDate()!=null && !obj.getAddDate().isEmpty()){
				// Only the first ten characters of the add date follow the localized label. A null
				// or empty date leaves the layout's own text.
				date.setText(getString(R.string.date)+" : "+obj.getAddDate().substring(0, 10));
			}
			
			TextView receiptNo = (TextView)rowView.findViewById(R.id.receipt_no);
			receiptNo.setText(obj.getReceiptNo());
			TextView rate = (TextView)rowView.findViewById(R.id.taxi_fare);
			rate.setText(obj.getRate());
			
			TextView licenses = (TextView)rowView.findViewById(R.id.taxi_license_no);
			licenses.setText(obj.getTaxiLicenseNo());
			TextView intaxi = (TextView)rowView.findViewById(R.id.inTaxi);
			intaxi.setText(obj.getPickUpName());
			TextView inTaxiTime = (TextView)rowView.findViewById(R.id.inTaxiTime);
			if(obj.getAcceptDate()!=null && obj.getAcceptDate().length()>13)
				inTaxiTime.setText(obj.getAcceptDate().substring(8,13));
			TextView outTaxi = (TextView)rowView.findViewById(R.id.outTaxi);
			outTaxi.setText(obj.getDropName());
			TextView outTaxiTime = (TextView)rowView.findViewById(R.id.outTaxiTime);
			if(obj.getCompleteDate()!=null && obj.getCompleteDate().length()>13)
				outTaxiTime.setText(obj.getCompleteDate().substring(8,13));
			TextView distance = (TextView)rowView.findViewById(R.id.distance);
			distance.setText(obj.getDistance());
			TextView duration = (TextView)rowView.findViewById(R.id.duration);
			duration.setText(obj.getDuration());
			String status=obj.getStatus();
			TextView textStatus = (TextView)rowView.findViewById(R.id.status);
			// Status codes "0" to "5" map to localized labels. Any other value leaves the layout's
			// default text.
			if(status.equalsIgnoreCase("0"))
				textStatus.setText(getString(R.string.status_0_waiting));
			else if(status.equalsIgnoreCase("1"))
				textStatus.setText(getString(R.string.status_1_order_accepted));
			else if(status.equalsIgnoreCase("2"))
				textStatus.setText(getString(R.string.status_2_order_completed));
			else if(status.equalsIgnoreCase("3"))
				textStatus.setText(getString(R.string.status_3_order_deleted));
			else if(status.equalsIgnoreCase("4"))
				textStatus.setText(getString(R.string.status_4_order_timeout));
			else if(status.equalsIgnoreCase("5"))
				textStatus.setText(getString(R.string.status_5_passenger_cancel));

			return rowView;
		};
	}
}
