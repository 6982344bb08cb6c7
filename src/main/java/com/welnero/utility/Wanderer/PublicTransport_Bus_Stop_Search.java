/*
 * Turns a typed place name into coordinates and lists bus stops from the local database that lie
 * within 1000 m of it, nearest first. onCreate reads the keyword from the Intent and starts
 * getLocationTask, which geocodes the place and scores every row of Bus_Stop_POI in the
 * background. On the UI thread it then binds the results to the list, or shows a toast if there
 * are none. A long press bookmarks a stop. A map button in a row asks for the device location,
 * waits for it in getCurrentLocationTask, and then opens ShowRoute from that fix to the chosen
 * stop. The fields myLoc and hasLocation link the location callback to that waiting task.
 */
package com.welnero.utility.Wanderer;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class PublicTransport_Bus_Stop_Search extends ListActivity {
    private String keyword;
    private Button home_btn;
    /**
     * Built only in doInBackground, and only when Bus_Stop_POI has rows. Until then it stays null.
     */
    ArrayList<HashMap<String, String>> mylist;
    private double location_long,location_lat;
    private Location myLoc;
    private String code;
    private int marker_id;
    /**
     * Sorts rows by the number in front of "m" in their Distance value, smallest first. For
     * example, "250m" parses to 250 and "40m" to 40, so "40m" comes first. Every Distance is below
     * 1000, so the subtraction cannot overflow.
     */
    Comparator<HashMap<String,String>> comparator = new Comparator<HashMap<String,String>>() {
        public int compare(HashMap<String,String> o1, HashMap<String,String> o2) {
            return(Integer.parseInt(o1.get("Distance").substring(0, o1.get("Distance").indexOf("m"))) - Integer.parseInt(o2.get("Distance").substring(0, o2.get("Distance").indexOf("m"))));
        }
    };
    /**
     * The flag is volatile because the location callback writes it while getCurrentLocationTask's
     * background thread polls it.
     */
    private volatile boolean hasLocation = false;
    private MyLocation myLocation = new MyLocation();
    /**
     * MyLocation calls this with a fix. The fix is stored for GetMapDirection, and the flag tells
     * the polling loop to stop waiting.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
        @Override
        public void gotLocation(Location location){
        	myLoc = location;
        	hasLocation = true;
        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publictransport_bus_stop_search_result);
		location_long = 0.0;
		location_lat = 0.0;
		// This drawable id is passed to ShowRoute as the marker for the destination.
		marker_id = R.drawable.marker_bus;
		
	    home_btn = (Button)this.findViewById(R.id.home_btn);
	    home_btn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				Intent myintent = new Intent().setClass(PublicTransport_Bus_Stop_Search.this, HomeView.class);
				startActivity(myintent);
				finish();
	        }
	    });
	    keyword = this.getIntent().getStringExtra("keyword");
    	// The search runs off the UI thread because it makes a network request and scans the whole
    	// stop table.
    	new getLocationTask().execute(this);
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.setHeaderTitle("Menu");
            // The item reuses the id of the view that was long-pressed. onContextItemSelected
            // ignores the id and treats any selected item as "Bookmark".
            menu.add(0, v.getId(), 0, "Bookmark");
    }
	 @Override
    public boolean onContextItemSelected(MenuItem item) {
            AdapterView.AdapterContextMenuInfo info= (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // info.position indexes the rows that the list shows, which a text filter may narrow.
            String bus_stop_code = ((HashMap<String, String>) getListAdapter().getItem(info.position)).get("Bus_Stop_Code");
            try {
    			DataBaseHelper myDbHelper = new DataBaseHelper(this); 
    			SQLiteDatabase db = myDbHelper.getReadableDatabase();
    			// Counting matching rows first keeps each bus stop code in the bookmarks table
    			// only once.
    			Cursor cur = db.rawQuery("SELECT COUNT(*) FROM bus_stop_bookmarks WHERE bus_stop_code = ?", new String[] {bus_stop_code});
    			cur.moveToFirst();
    			int count = cur.getInt(0);
    			cur.close();
    			if (count>0){
    				MessageBox("Already in Bookmarks");
    			}
    			else{
    				ContentValues insertvals = new ContentValues();
    				insertvals.put("bus_stop_code", bus_stop_code);
    				db.insert("bus_stop_bookmarks", null, insertvals);
    				MessageBox("Bookmarked");
    			}
    			db.close();
    			myDbHelper.close();
    		} catch (SQLException sqle){
    			throw sqle;
    		}
            return true;
    }
	 private void getGeoCode(String location) throws ClientProtocolException, IOException, JSONException{
		 HttpClient hc = new DefaultHttpClient();
		 // The query adds ",+Singapore" to the URL-encoded keyword, so the place name is resolved
		 // within that country. The request is sent as a POST with every parameter in the URL.
		 HttpPost hp = new HttpPost("http://maps.googleapis.com/maps/api/geocode/json?address="+URLEncoder.encode(String.valueOf(location), "UTF-8")+",+Singapore&sensor=false");
		 HttpResponse hs = hc.execute(hp);
		 String json = EntityUtils.toString(hs.getEntity());
		 JSONObject jsObj = new JSONObject(json);
		 if (jsObj.getString("status").equals("OK")){
			 // Only the first geocoding result is used, even when the address matches more than
			 // one place.
			 JSONObject loc = jsObj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
			 location_lat = loc.getDouble("lat");
			 location_long = loc.getDouble("lng");
		 }
		 else{
			 // When the status is not OK, the search falls back to coordinates 0,0 and measures
			 // distances from that point.
			 location_long = 0.0;
			 location_lat = 0.0;
		 }
			 
	 }
	 public void MessageBox(String message){
		 Toast.makeText(PublicTransport_Bus_Stop_Search.this, message, Toast.LENGTH_SHORT).show();

	 }
	private class getLocationTask extends AsyncTask<Context, Void, Void> {
        private ProgressDialog Dialog = new ProgressDialog(PublicTransport_Bus_Stop_Search.this);
        private boolean gotitem = false;

        protected void onPreExecute() {
            Dialog.setMessage("Please wait...");
            Dialog.show();
        }

        protected void onPostExecute(Void unused) {
        	// The test on gotitem comes first, so mylist is never read while it is still null.
        	// This happens when the table is empty, or when geocoding threw an error and the
        	// database step was skipped.
        	if (gotitem && !mylist.isEmpty())
            {	
        		setListAdapter(new SimpleAdapter(PublicTransport_Bus_Stop_Search.this, mylist, R.layout.nearby_bus_stop_list_items,	new String[] {"Bus_Stop_Name", "Bus_Stop_Code","Distance"}, new int[] {R.id.text1,R.id.text2,R.id.text3}));
    			ListView lv = getListView();
    			// A transparent cache colour hint keeps the row background visible while
    			// scrolling.
    			lv.setCacheColorHint(Color.TRANSPARENT);
    			lv.setTextFilterEnabled(true);
    			registerForContextMenu(lv);
    			
    			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    			{
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    				{
    					Intent myIntent = new Intent().setClass(PublicTransport_Bus_Stop_Search.this, BusList.class);
    					// The row map is read through the adapter at the clicked position, so the
    					// code stays correct when a text filter has narrowed the list.
    					myIntent.putExtra("bus_stop_code",((HashMap<String, String>) parent.getItemAtPosition(position)).get("Bus_Stop_Code"));
    					startActivity(myIntent);
    				}
    			});
            }
        	else
        	{
        		MessageBox("Could not find any bus stop near your provided location");
        	}
        	// The dialog is dismissed in both branches, after the list or the toast has been set
        	// up.
        	if (Dialog.isShowing()) {
                Dialog.dismiss();
            }
        }

        protected Void doInBackground(Context... params) {
        	try {
        		getGeoCode(keyword);
        		try {
        			DataBaseHelper myDbHelper = new DataBaseHelper(PublicTransport_Bus_Stop_Search.this); 
        			myDbHelper.openDataBase();
        			SQLiteDatabase db = myDbHelper.getReadableDatabase();
        			// Every stop is loaded and filtered in Java, because the distance cannot be
        			// worked out in this SQL query.
        			Cursor cur = db.rawQuery("SELECT bus_stop_code, bus_stop_name,latitude, longitude FROM Bus_Stop_POI", null);
        			if (cur.getCount() > 0) {
        				gotitem = true;
        				mylist = new ArrayList <HashMap < String, String>> ();
        				cur.moveToFirst();
        				for (int i = 0; i < cur.getCount(); i++) {
        					// Column 2 is latitude and column 3 is longitude, in the order the
        					// SELECT lists them. The cast to int drops the fraction of a metre.
        					int distance = (int)gps2m(location_lat,location_long,cur.getDouble(2),cur.getDouble(3));
        					// Only stops closer than 1000 m are kept. A stop 0.009 degrees of
        					// latitude north of the searched point works out to about 1001 m, so
        					// it is left out.
        					if (distance < 1000){
        						HashMap <String, String> map = new HashMap <String, String> ();
        						map.put("Bus_Stop_Name", cur.getString(1));
        						map.put("Bus_Stop_Code",cur.getString(0));
        						map.put("Distance", Integer.toString(distance)+"m");
        						mylist.add(map);
        					}
        					cur.moveToNext(); 
        				}
        				// The sort runs after all rows are collected, so the list shows the
        				// nearest stop first.
        				Collections.sort(mylist, comparator);
        			}
        			cur.close();
        			db.close();
        			myDbHelper.close();
        		} catch (SQLException sqle){
        			throw sqle;
        		}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return null;
        }
    }
	 
	 // Great-circle distance in metres between two GPS coordinates
	 private double gps2m(double lat_a, double lng_a, double lat_b, double  lng_b)
	 {
	   // Dividing degrees by this value turns them into radians for Math.sin and Math.cos.
	   double pk = 57.294002532958984;
	   double lat1 = lat_a / pk;
	   double lon1 = lng_a / pk;
	   double lat2 = lat_b / pk;
	   double lon2 = lng_b / pk;
	   // This is the spherical law of cosines times 6.371E06 m. For example, lat 0 to lat 0.009 at
	   // the same longitude gives acos(cos(0.000157)) × 6.371E06, or about 1000.8 m.
	   return 6.371E06*Math.acos(Math.sin(lat1)*Math.sin(lat2) + Math.cos(lat1)*Math.cos(lat2)*Math.cos(lon2 - lon1));
	 }
	 public void mapBtnClicked(View v) {
		 // Goes two levels up from the button to the row layout. Child 1 of that row must be the
		 // TextView holding the bus stop code.
		 TextView tv = (TextView) ((LinearLayout)v.getParent().getParent()).getChildAt(1);
	     code = tv.getText().toString();
	     // The flag is cleared before the request starts, so the waiting task only ends early on a
	     // fix from this request.
	     hasLocation = false;
	     myLocation.getLocation(PublicTransport_Bus_Stop_Search.this, locationResult);
	     // The task must start after getLocation, because its loop only watches hasLocation and
	     // ends after 30 seconds whether a fix came or not.
	     new getCurrentLocationTask().execute(PublicTransport_Bus_Stop_Search.this);
	 }

	 private void GetMapDirection(){

		 try {
				DataBaseHelper myDbHelper = new DataBaseHelper(this); 
				SQLiteDatabase db = myDbHelper.getReadableDatabase();
				// The code comes from the row's text view in mapBtnClicked. If no stop has that
				// code, nothing opens.
				Cursor cur = db.rawQuery("SELECT latitude,longitude FROM Bus_Stop_POI WHERE bus_stop_code = ?", new String[] {code});
				if (cur.getCount()> 0){
					cur.moveToFirst();
					Intent intent = new Intent().setClass(this, ShowRoute.class);
					// The start point is the device fix and the destination is the stop's stored
					// latitude and longitude.
					intent.putExtra("slat", myLoc.getLatitude());
					intent.putExtra("slon", myLoc.getLongitude());
					intent.putExtra("dlat", cur.getDouble(0));
					intent.putExtra("dlon", cur.getDouble(1));
					intent.putExtra("marker_id", marker_id);
					startActivity(intent);
				}
				cur.close();
				db.close();
				myDbHelper.close();
			} catch (SQLException sqle){
				throw sqle;
			}
	 }
	 private class getCurrentLocationTask extends AsyncTask<Context, Void, Void> {
         private ProgressDialog Dialog = new ProgressDialog(PublicTransport_Bus_Stop_Search.this);

         protected void onPreExecute() {
             Dialog.setMessage("Please wait...");
             Dialog.show();
         }

         protected void onPostExecute(Void unused) {
         	 // A missing fix shows a toast instead of a route, since GetMapDirection reads myLoc.
         	 if(myLoc!= null){
     		 		GetMapDirection();
     		 }
     		 else
     		 {
     			 MessageBox("Could not get your current location!");
     		 }
         	if (Dialog.isShowing()) {
                 Dialog.dismiss();
             }
         }

         // Waits up to 30 seconds for a location fix
         protected Void doInBackground(Context... params) {
        	 Long t = Calendar.getInstance().getTimeInMillis();
        	 // The loop checks once a second, so it can notice a fix up to a second after it
        	 // arrives and gives up after 30000 ms.
        	 while(!hasLocation && Calendar.getInstance().getTimeInMillis()-t < 30000)
        	 {
        			try {
        				  Thread.sleep(1000);
        			  } catch (InterruptedException e) {
        				  e.printStackTrace();
        			  }
        	 }
             return null;
         }
     } 
}
