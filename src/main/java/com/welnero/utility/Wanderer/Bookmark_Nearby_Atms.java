/*
 * Lists the ATMs saved in the atm_bookmarks table with each one's distance from the device, and
 * lets the user delete a bookmark or open a route to it. onCreate asks MyLocation for a fix and
 * starts getLocationTask, which shows a progress dialog and polls the volatile hasLocation flag
 * off the UI thread until the locationResult callback sets myLoc and that flag. onPostExecute then
 * runs GetBookmarkedAtms on the UI thread, which fills mylist and the adapter. The delete menu and
 * the map button both work on that same list, and Refresh repeats the fix request and the task.
 */
package com.welnero.utility.Wanderer;

import android.app.ListActivity;
import android.app.ProgressDialog;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class Bookmark_Nearby_Atms extends ListActivity{

	private Button home_btn;
	private Button refresh_btn;
	private TextView header_title;
	
	// Bookmarked ATMs list
	ArrayList<HashMap<String, String>> mylist;
	/**
	 * Built by GetBookmarkedAtms; each map in mylist holds id, atm_name, atm_loc, distance,
	 * latitude and longitude as strings, and the adapter shows only name, location and distance.
	 */
	SimpleAdapter adapter;
	
	/**
	 * Written by the location callback and read by the polling loop on the task's worker thread;
	 * volatile makes the write visible to that loop.
	 */
	private volatile boolean hasLocation = false;
	Location myLoc;
	
	private int marker_id;
	
	MyLocation myLocation = new MyLocation();
	
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
		@Override
    	public void gotLocation(Location location){
			myLoc = location;
			hasLocation = true;
		}
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_items_list_activity_layout);
		
		home_btn = (Button)findViewById(R.id.home_btn);
		home_btn.setOnClickListener(home_btn_Clicked);
		refresh_btn = (Button)findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The flag is cleared before asking again, so the new task waits for a fresh
				// callback instead of ending at once on the old value.
				hasLocation = false;
				myLocation.getLocation(Bookmark_Nearby_Atms.this, locationResult);
				new getLocationTask().execute(Bookmark_Nearby_Atms.this);
			}
			
		});
		header_title = (TextView)findViewById(R.id.header_title_TV);
		header_title.setText(getResources().getString(R.string.nearby_atms_menu));
		
		marker_id = R.drawable.marker_atm;
		
		// The fix request is made before the task starts, so the callback can arrive while the
		// task is polling.
		myLocation.getLocation(this, locationResult);
			
		// Background task
		new getLocationTask().execute(this);
	}


    private void GetBookmarkedAtms() throws ClientProtocolException, IOException, JSONException{
    	
    	DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			SQLiteDatabase db = myDbHelper.getReadableDatabase();
			
			Cursor cur = db.rawQuery("SELECT _id,atm_name,atm_loc,atm_latitude,atm_longitude FROM atm_bookmarks", null);
			
			// With no rows, only the toast is shown and mylist and adapter are left as they were.
			if(cur.getCount() > 0){
				 cur.moveToFirst();
				 mylist = new ArrayList<HashMap<String, String>>();
				 for(int i=0; i<cur.getCount(); i++){
				 
					 HashMap<String, String> map = new HashMap<String, String>();
					 map.put("id", cur.getString(0));
					 map.put("atm_name", cur.getString(1));
					 map.put("atm_loc", cur.getString(2));
					 // Needs a non-null myLoc, which onPostExecute checks before calling. The
					 // metre value is truncated by the int cast, so 1234.9 becomes "1234m";
					 // map_btn_Clicked later matches on this same text.
					 map.put("distance", Integer.toString((int)gps2m(myLoc.getLatitude(),myLoc.getLongitude(),cur.getDouble(3),cur.getDouble(4)))+"m");
					 // Coordinates are kept as strings and parsed back to doubles when the route
					 // screen is started.
					 map.put("latitude", cur.getString(3));
					 map.put("longitude", cur.getString(4));
					 mylist.add(map);
					 cur.moveToNext();
				 }	
				 // A new adapter replaces any earlier one, so after a refresh the context menu and
				 // the map button work on the newly built list.
				 adapter = new SimpleAdapter(this, mylist, R.layout.nearby_item_detail_layout, 
				 		new String[]{"atm_name","atm_loc","distance"}, new int[]{R.id.text1, R.id.text2, R.id.text3});
				 
				 //display the result set in Listview
				 setListAdapter(adapter);
				 ListView lv = getListView();
				 lv.setCacheColorHint(Color.TRANSPARENT);
			     lv.setTextFilterEnabled(true);
			     registerForContextMenu(lv); 
			}
			else
				MessageBox("No ATM bookmarked");
			cur.close();
			db.close();
		} catch (SQLException sqle) {
			throw sqle;
		}
		myDbHelper.close();
    }
    
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle("Menu");
    	// The only item; its id is the list view's id, and onContextItemSelected acts on any
    	// selected item without checking that id.
    	menu.add(0, v.getId(), 0, "Delete");
    }

	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			SQLiteDatabase db = myDbHelper.getReadableDatabase();
			// The row is the one that the list shows at that position, which a text filter may
			// narrow. The _id is read before the entry is removed from the list.
			HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(info.position);
			db.delete("atm_bookmarks", "_id=?", new String[]{row.get("id")});
			// Removing the same map object keeps mylist in step with the table without a new
			// query; notifyDataSetChanged then redraws the rows.
			mylist.remove(row);
			adapter.notifyDataSetChanged();
			MessageBox("Deleted");
			db.close();
		} catch (SQLException sqle) {
			throw sqle;
		}
		myDbHelper.close();
		return true;
	}
	
	public void MessageBox(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Works from the clicked view: two parents up is the row layout, whose first child holds the
	 * name TextView and whose second holds the distance TextView.
	 */
	public void map_btn_Clicked(View v){
		// Rows and columns of a list item
		LinearLayout vwParentRow = (LinearLayout) v.getParent().getParent();

		String atm_name = ((TextView) ((LinearLayout)vwParentRow.getChildAt(0)).getChildAt(0)).getText().toString();
		String atm_distance = ((TextView) ((LinearLayout)vwParentRow.getChildAt(1)).getChildAt(0)).getText().toString();
		
		String atm_lat = "",atm_long = "";
    	// Rows carry no id, so the entry is found by equal name and distance text; if several
    	// match, the last one found supplies the coordinates.
    	for (int i=0;i<mylist.size();i++){
        	if(mylist.get(i).get("atm_name").equals(atm_name) && mylist.get(i).get("distance").equals(atm_distance)){
        		atm_lat = mylist.get(i).get("latitude");
        		atm_long = mylist.get(i).get("longitude");
        	}
        }
    	
    	Intent intent = new Intent().setClass(this, ShowRoute.class);
    	intent.putExtra("slat", myLoc.getLatitude());
    	intent.putExtra("slon", myLoc.getLongitude());
    	intent.putExtra("dlat", Double.parseDouble(atm_lat));
    	intent.putExtra("dlon", Double.parseDouble(atm_long));
    	intent.putExtra("marker_id", marker_id);
    	
    	startActivity(intent);
	}

	private View.OnClickListener home_btn_Clicked =	new View.OnClickListener() {
		
	    public void onClick(View v){
	    	// HomeView is started and this screen finished, so Back does not return here.
	    	Intent myIntent = new Intent().setClass(Bookmark_Nearby_Atms.this, HomeView.class);
		    startActivity(myIntent);
			finish();
	    }
	};
	
	/**
	 * Orders entries by the integer before "m" in distance: "850m" against "1200m" gives 850 -
	 * 1200 = -350, so the nearer one comes first.
	 */
	Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>(){
        public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
        	return (Integer.parseInt(lhs.get("distance").substring(0,lhs.get("distance").indexOf("m")))-Integer.parseInt(rhs.get("distance").substring(0,rhs.get("distance").indexOf("m"))));
        }
	};
	
	private class getLocationTask extends AsyncTask<Context, Void, Void>{
		
		/**
		 * Created with the task, so each execute gets its own dialog; onPreExecute shows it and
		 * onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(Bookmark_Nearby_Atms.this);
		
		@Override
        protected void onPreExecute() {
        	Dialog.setMessage("Please wait...");
        	Dialog.show();
        }
        /**
         * Runs on the UI thread after the wait; if no fix came within the limit, myLoc can still
         * be null, and then only a toast is shown.
         */
        protected void onPostExecute(Void unused) {
        	if(myLoc != null){
    			try {
    				GetBookmarkedAtms();
    			} catch (ClientProtocolException e) {
    				MessageBox(e.getMessage());
    			} catch (IOException e) {
    				MessageBox(e.getMessage());
    			} catch (JSONException e) {
    				MessageBox(e.getMessage());
    			}
    		}
    		else
    			MessageBox("Could not get your current location!");
        			    			
        	if(Dialog.isShowing())
				Dialog.dismiss();
        }

        // Waits up to 30 seconds for a location fix
        protected Void doInBackground(Context... contexts) {
        	// Start time for the 30000 ms limit; the loop checks once a second, so it ends within
        	// about a second of a fix or of the limit.
        	Long t = Calendar.getInstance().getTimeInMillis();
            while(!hasLocation){
            	if((Calendar.getInstance().getTimeInMillis()-t)>=30000)
        			break;
            	try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        	return null;
        }
    }
	
	// Great-circle distance in metres (spherical law of cosines)
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
	     double pk = 57.294002532958984;
	 
	     double a1 = lat_a / pk;
	     double a2 = lng_a / pk;
	     double b1 = lat_b / pk;
	     double b2 = lng_b / pk;
	 
	     // Dividing by pk turns degrees into the radians Math.sin and Math.cos take; acos gives
	     // the central angle, scaled by a radius in metres. Example: two points one degree of
	     // latitude apart on the same longitude give cos(b2 - a2) = 1, so the sum reduces to
	     // cos(a1 - b1), the angle is 1/pk ≈ 0.01745 and the result is about 111,200 m.
	     return 6.371E06*Math.acos(Math.sin(a1)*Math.sin(b1) + Math.cos(a1)*Math.cos(b1)*Math.cos(b2 - a2));
	}
}
