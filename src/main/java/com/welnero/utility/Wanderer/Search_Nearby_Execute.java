/*
 * Lists places that match a keyword near the device's current location. onCreate and the refresh
 * button both request a location through MyLocation and start a getLocationTask. The task polls
 * the volatile hasLocation flag once a second for up to 30 seconds and then, if myLoc is set,
 * sends a Google Places search and keeps either the response body or the IOException. Back on the
 * UI thread, GetNearResults parses the JSON into mylist, sorts it by computed distance and shows
 * it with a SimpleAdapter. Each row's Map button finds its entry in mylist by name and distance
 * and launches ShowRoute with the start and destination coordinates.
 */
package com.welnero.utility.Wanderer;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_Nearby_Execute extends ListActivity {
	String keyword;
	/**
	 * Last fix from locationResult; it stays null until a fix arrives and is read by the task and
	 * by map_btn_Clicked.
	 */
	Location myLoc;
	MyLocation myLocation = new MyLocation();
	/**
	 * Polled in doInBackground on another thread; volatile so the loop sees the write made in
	 * gotLocation.
	 */
	private volatile boolean hasLocation = false;
	/**
	 * Rows built by GetNearResults, keyed name, loc, distance, latitude and longitude; null until
	 * the first OK response.
	 */
	ArrayList<HashMap<String, String>> mylist;
	private Button home_btn;
	private Button refresh_btn;
	private TextView header_title;
	private int marker_id;
	
		
	
	//Method for handling get current location event
	public MyLocation.LocationResult locationResult =new MyLocation.LocationResult(){ 		   	
    	@Override	//Event is fired when we get a location
    	public void gotLocation(Location location){
    		
    		// myLoc is assigned before the flag, so once the loop sees true it can read myLoc.
    		myLoc = location;
    		hasLocation = true;
    	}    	
    };
	
    //Action to handle click home button when clicked
	private View.OnClickListener home_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {
			//Return Home
			Intent myIntent = new Intent().setClass(Search_Nearby_Execute.this, HomeView.class);				
	      	startActivity(myIntent);
	      	Search_Nearby_Execute.this.finish();
			
		}
	};
	
	//Action to handle click refresh button when clicked
	private View.OnClickListener refresh_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {			
			// Cleared first so the new task waits for a fresh fix instead of ending at once; on
			// timeout the old myLoc is still used for the search.
			hasLocation = false;
			myLocation.getLocation(Search_Nearby_Execute.this, locationResult);
			// Each refresh starts a new task with its own progress dialog.
			new getLocationTask().execute(Search_Nearby_Execute.this);	
			}
		
	};
	
	
	
	
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_items_list_activity_layout);
            		
		Intent intent = getIntent();
		
		// Retrieve passed parameters from Search_Nearby activity
		keyword = intent.getStringExtra("keyword");
		
		//Initiate variables and assign handle methods
		home_btn = (Button) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(home_btn_Clicked);
		
		refresh_btn = (Button) findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(refresh_btn_Clicked);
		
		header_title = (TextView) findViewById(R.id.header_title_TV);
		header_title.setText(getResources().getString(R.string.title_search_results));
		
		marker_id = R.drawable.marker_others;
		
		//Try getting location
		myLocation.getLocation(Search_Nearby_Execute.this, locationResult);
		new getLocationTask().execute(Search_Nearby_Execute.this);
		
    
    }


    // Method for retrieve nearby atms or shopping mall, ...
	private void GetNearResults(String json)
			throws JSONException {
				JSONObject jsObj = new JSONObject(json);
				String status = jsObj.getString("status");
				// Any other status leaves the previous list and adapter in place and only shows a
				// toast.
				if (status.equals("OK")) {
					JSONArray jsArr = jsObj.getJSONArray("results");

					mylist = new ArrayList<HashMap<String, String>>();

					for (int i = 0; i < jsArr.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("name", jsArr.getJSONObject(i).getString("name"));
						map.put("loc", jsArr.getJSONObject(i).getString("vicinity"));
						JSONObject location = jsArr.getJSONObject(i).getJSONObject(
								"geometry").getJSONObject("location");
						double lat = location.getDouble("lat");
						double lon = location.getDouble("lng");
						// Truncated whole metres with an "m" suffix, e.g. 123.9 gives "123m"; the
						// comparator and map_btn_Clicked both depend on this exact form.
						map.put("distance", Integer.toString((int) gps2m(
								myLoc.getLatitude(), myLoc.getLongitude(), lat, lon))
								+ "m");
						map.put("latitude", Double.toString(lat));
						map.put("longitude", Double.toString(lon));
						
																			
						mylist.add(map);
					}
					
					//Sorting method
					Collections.sort(mylist,comparator);
					
					SimpleAdapter adapter = new SimpleAdapter(this, mylist,
					R.layout.nearby_item_detail_layout,
					new String[] {"name", "loc", "distance" },
					new int[] { R.id.text1, R.id.text2, R.id.text3 });
					
					// Binds name, loc and distance to text1, text2 and text3 of each row, in
					// ascending distance order.
					setListAdapter(adapter);
					ListView lv = getListView();
					lv.setCacheColorHint(Color.TRANSPARENT);	
					lv.setTextFilterEnabled(true);

				} else {
					MessageBox("No " + keyword + " found");
				}
			}
    
    //Comparing method to sort result in ascending order
    Comparator<HashMap<String,String>> comparator = new Comparator<HashMap<String,String>>() {

	    public int compare(HashMap<String,String> hm1, HashMap<String,String> hm2 ) {
	      // Parses the digits before the first 'm', e.g. "850m" against "120m" gives 850-120=730,
	      // so the 120 m row sorts first; distances on Earth are too small to overflow.
	      return   Integer.parseInt(hm1.get("distance").substring(0,hm1.get("distance").indexOf("m")))-Integer.parseInt(hm2.get("distance").substring(0,hm2.get("distance").indexOf("m")));
	     		     
	    }
	  };
    
   //Calculate distance between 2 locations in meter
   private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) { 
	       // Each degree coordinate is divided by this to give the angle that Math.sin and
	       // Math.cos take in radians.
	       double pk = 57.294002532958984; 
	
	   double a1 = lat_a / pk; 
	   double a2 = lng_a / pk; 
	   double b1 = lat_b / pk; 
	   double b2 = lng_b / pk; 
	
	   // Spherical law of cosines: tt is the central angle between the two points, which the
	   // return scales by a radius of 6,371,000 m.
	   double tt = Math.acos(Math.sin(a1)*Math.sin(b1) + Math.cos(a1)*Math.cos(b1)*Math.cos(b2 - a2)); 
	
	 return 6.371E06*tt;
	 
   } 
   
    
    public void MessageBox(String message){
    	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    	
    }
    
 // Get all data of chosen item and show route on google map when invoking Map button
 	public void map_btn_Clicked(View v){
 		// The button sits two levels below the row layout; child 0 and child 1 of the row each
 		// hold a layout whose first child is the TextView with the name or the distance.
 		LinearLayout vwParentRow = (LinearLayout)v.getParent().getParent();
 		
 		String name = ((TextView)(((LinearLayout)vwParentRow.getChildAt(0)).getChildAt(0))).getText().toString();
 		String distance = ((TextView)(((LinearLayout)vwParentRow.getChildAt(1)).getChildAt(0))).getText().toString();
 		String lat = "";
 		String lon = "";
 		
 		// Matches on both the name and the distance text, so same-named places at different
 		// distances stay apart; the last match wins.
 		for (int i=0;i<mylist.size();i++){
 			if (mylist.get(i).get("name").equals(name) && mylist.get(i).get("distance").equals(distance)){
 				lat=mylist.get(i).get("latitude");
 				lon=mylist.get(i).get("longitude");
 			}
 		}
 		Intent intent = new Intent().setClass(Search_Nearby_Execute.this, ShowRoute.class);
	 	// The start is the device's fix and the destination is the chosen place; marker_id comes
	 	// from onCreate.
	 	intent.putExtra("slat", myLoc.getLatitude());
	 	intent.putExtra("slon", myLoc.getLongitude());
	 	intent.putExtra("dlat", Double.parseDouble(lat));
	 	intent.putExtra("dlon", Double.parseDouble(lon));
	 	intent.putExtra("marker_id", marker_id);
	 	startActivity(intent);
 		
 	}
    
 // Asynchronously getting current location
 	private class getLocationTask extends AsyncTask<Context, Void, Void> {		
 		private ProgressDialog Dialog = new ProgressDialog(Search_Nearby_Execute.this);
 		// The search's answer, or why it could not be had, from doInBackground.
 		private String json;
 		private IOException error;
 		
 		protected void onPreExecute(){	
 			// Showing loading dialog		
 			Dialog.setMessage("Please wait...");
 			Dialog.show();
 		}
 	
 		@Override
 		protected Void doInBackground(Context... params) {
 			// Waits until hasLocation is set or 30,000 ms have passed since t; the one-second
 			// sleep can push the end to about 31 s.
 			Long t = Calendar.getInstance().getTimeInMillis();
 			while (!hasLocation && Calendar.getInstance().getTimeInMillis()-t<30000)
 			try {
 				Thread.sleep(1000);
 			} catch (InterruptedException e) {			
 				// An interruption is only printed, and the loop keeps polling.
 				e.printStackTrace();
 			}
 			// The search runs here, off the UI thread. The keyword's '+' stand for spaces; the
 			// rest of it is encoded so that any character can go in the URL.
 			if (myLoc != null)
 			try {
 				// Location and the 1000 m radius go in the query string, even though the request
 				// is a POST.
 				HttpClient hc = new DefaultHttpClient();
 				HttpPost hp = new HttpPost(
 						"https://maps.googleapis.com/maps/api/place/search/json?location="
 								+ myLoc.getLatitude()
 								+ ","
 								+ myLoc.getLongitude()
 								+ "&radius=1000&name="
 								+ URLEncoder.encode(keyword.replace('+', ' '), "UTF-8")
 								+ "&sensor=true&key=YOUR_API_KEY");
 				HttpResponse hr = hc.execute(hp);
 				json = EntityUtils.toString(hr.getEntity());
 			} catch (IOException e) {
 				// Kept rather than shown here because onPostExecute, on the UI thread, shows the
 				// toast.
 				error = e;
 			}
 			return null;
 		}
 		@Override
 		protected void onPostExecute(Void v){
 			// Still null here means no fix arrived within the wait, and no search was sent.
 			if (myLoc !=null)			 			
 			{
 				try {
 					// Rethrowing routes a network failure to the same toast handling as a parse
 					// failure; ClientProtocolException, a subclass of IOException, is caught
 					// first.
 					if (error != null)
 						throw error;
 					GetNearResults(json);
 				} catch (ClientProtocolException e) {					
 					MessageBox(e.getMessage());
 				} catch (IOException e) {					
 					MessageBox(e.getMessage());
 				} catch (JSONException e) {					
 					MessageBox(e.getMessage());
 				}
 			}
 			else
 			{
 				MessageBox("Could not get your current location!");
 			}
 			// The dialog is dismissed on every path, whether the search succeeded, failed or never
 			// ran.
 			if (Dialog.isShowing())
 			Dialog.dismiss();		 			
 		}
 	}
}
