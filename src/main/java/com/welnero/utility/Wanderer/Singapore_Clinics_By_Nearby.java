/*
 * Lists clinics within 3000 metres of the device's position, nearest first, each expandable to
 * show its address. onCreate asks MyLocation for a fix through the locationResult callback, which
 * sets myLoc and the volatile hasLocation flag, while a background task polls that flag for up to
 * 30 seconds. Its onPostExecute reads every clinic's coordinates, keeps those closer than 3000 m
 * and sorts them by distance. It then fetches each one's address as a one-row child group and
 * binds both lists to the expandable view. Child clicks open the clinic detail screen, and
 * map_btn_Clicked opens a route from the current position to the clinic whose street text matches.
 */
package com.welnero.utility.Wanderer;

import android.app.ExpandableListActivity;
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
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Singapore_Clinics_By_Nearby extends ExpandableListActivity{

	/**
	 * Group rows, keyed "id", "clinic_name" and "distance", with distance text such as "850m".
	 */
	ArrayList<HashMap<String,String>> parent;
	/**
	 * Child groups, one single-element list per clinic, appended in the same order as the sorted
	 * parent list. Position i matches parent i only while each _id lookup returns exactly one row.
	 */
	ArrayList<ArrayList<HashMap<String,String>>> child;
	private int marker_id;
    
	
	MyLocation myLocation = new MyLocation();
	Location myLoc;
	/**
	 * Written by the location callback and read by the polling loop on the background thread.
	 * Being volatile makes the write visible to that thread without locking.
	 */
	private volatile boolean hasLocation = false;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        marker_id = R.drawable.marker_clinic;
        
        myLocation.getLocation(this, locationResult);
        
        new getLocationTask().execute();
    }
	
	// great-circle distance in metres between two lat/lng points given in degrees
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Dividing by pk converts degrees to radians (pk is about 180/π), and 6.371E06 is the
        // Earth's mean radius in metres. The spherical law of cosines gives the central angle,
        // which the radius scales to an arc length.
        double pk = 57.294002532958984;
            double lat1 = lat_a / pk;
            double lng1 = lng_a / pk;
            double lat2 = lat_b / pk;
            double lng2 = lng_b / pk;
            
            return 6.371E06 * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1));
    }
	
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
        @Override
        public void gotLocation(Location location){
            myLoc = location;
            // myLoc is written before the volatile flag, so when the polling loop reads
            // hasLocation as true, myLoc already holds the fix.
            hasLocation = true;
        }
    };
    
    private class getLocationTask extends AsyncTask<Context,Void,Void>{
    	private ProgressDialog Dialog = new ProgressDialog(Singapore_Clinics_By_Nearby.this); 
    	
    	@Override
        protected void onPreExecute() {
    		Dialog.setMessage("Please wait...");
            Dialog.show();
    	}
    	
    	@Override
    	protected void onPostExecute(Void unused) {
    		// myLoc is still null when no fix arrived within the wait; then no list is built and
    		// only the dialog is closed.
    		if(myLoc != null){
    			DataBaseHelper myDbHelper = new DataBaseHelper(Singapore_Clinics_By_Nearby.this);
    			SQLiteDatabase db = myDbHelper.getReadableDatabase();
    			Cursor cur = db.rawQuery("SELECT _id,clinic_name,latitude,longitude FROM Singapore_Clinics", null);
    			if(cur.getCount()>0){
    				parent = new ArrayList<HashMap<String,String>>();
    				child = new ArrayList<ArrayList<HashMap<String,String>>>();
    				
    				cur.moveToFirst();
    				for(int i=0;i<cur.getCount();i++){
    					double latitude = cur.getDouble(2);
    					double longitude = cur.getDouble(3);
    					// The distance is truncated to whole metres. For example, 2999.8 becomes
    					// 2999 and passes the filter below, while 3000.2 becomes 3000 and is
    					// dropped.
    					int distance = (int) gps2m(myLoc.getLatitude(),myLoc.getLongitude(),latitude,longitude);
    					if(distance<3000){
    						HashMap<String,String> map = new HashMap<String,String>();
    						
    						map.put("id", cur.getString(0));
    						map.put("clinic_name", cur.getString(1));
    						// The "m" suffix is for display; the comparator strips it again to
    						// sort numerically.
    						map.put("distance", Integer.toString(distance) + "m");
    						
    						parent.add(map);
    					}
    					cur.moveToNext();
    				}
    				
    				// Sorting happens before the child lookups, so each child group is appended in
    				// the same nearest-first order as its parent row.
    				Collections.sort(parent,comparator);
    				
    				for(int i=0;i<parent.size();i++){
    					// Closes the previous cursor before replacing it with the per-clinic
    					// address query; on the first pass that is the full-table query.
    					cur.close();
    					cur = db.rawQuery("SELECT addr_st,addr_unit,addr_postal,latitude,longitude FROM Singapore_Clinics WHERE _id = " + parent.get(i).get("id"), null);
    					if(cur.getCount()>0){
    						cur.moveToFirst();
    						for(int j=0;j<cur.getCount();j++){
    							// A fresh one-element list per row gives each clinic its own child
    							// group. The coordinates are kept for map_btn_Clicked, though the
    							// adapter shows only the address keys.
    							ArrayList<HashMap<String,String>> childitem = new ArrayList<HashMap<String,String>>();
								HashMap<String,String> map = new HashMap<String,String>();
								
								map.put("id", parent.get(i).get("id"));
								map.put("addr_st", cur.getString(0));
								map.put("addr_unit", cur.getString(1));
								map.put("addr_postal", cur.getString(2));
								map.put("latitude", cur.getString(3));
								map.put("longitude", cur.getString(4));
								
								childitem.add(map);
								child.add(childitem);
								
								cur.moveToNext();
    						}
    					}
    				}
    				SimpleExpandableListAdapter expListAdapter = new SimpleExpandableListAdapter(Singapore_Clinics_By_Nearby.this,
							parent,				//parent data list
							R.layout.expandable_nearby_parent_row,	//parent view
							new String[]{"clinic_name","distance"},				//parent data key
							new int[]{R.id.title_clinic_name,R.id.clinic_distance},				//parent view id
							child,				//child data list
							R.layout.expendable_nearby_clinics_child_row,			//child view
							new String[]{"addr_st","addr_unit","addr_postal"},		//child data key
							new int[]{R.id.addr_st, R.id.addr_unit, R.id.addr_postal}		//child view id
					);
					
					setListAdapter(expListAdapter);
					
					final ExpandableListView lv = getExpandableListView();
					lv.setCacheColorHint(Color.TRANSPARENT);
					lv.setOnChildClickListener(
							new ExpandableListView.OnChildClickListener(){

								@Override
								public boolean onChildClick(ExpandableListView parent,
										View v, int groupPosition, int childPosition,
										long id) {
									
									Intent myintent = new Intent().setClass(Singapore_Clinics_By_Nearby.this, Singapore_Clinics_Item_Detail.class);
			    					// The group position indexes the child list, and its single
			    					// entry supplies the clinic id. Returning false leaves the
			    					// click not reported as handled.
			    					myintent.putExtra("clinic_id", Integer.parseInt(child.get(groupPosition).get(0).get("id")));
			    					startActivity(myintent);   
									return false;
								}				
					});
    			}
    			// Closes whichever cursor was opened last: the full-table query if no clinic
    			// passed, otherwise the last address lookup.
    			cur.close();
    			db.close();
    			myDbHelper.close();
    		}
    		// The dialog is dismissed here whether or not a location or clinic list was found, and
    		// it is dismissed only while still showing.
    		if(Dialog.isShowing()){
    			Dialog.dismiss();
    		}
    	}
    	
		@Override
		protected Void doInBackground(Context... params) {
			Long t = Calendar.getInstance().getTimeInMillis();
			// Polls once per second. With no fix, the loop ends after about 30000 ms and
			// onPostExecute runs with myLoc still null. An interrupt is printed and the loop keeps
			// waiting until the flag or the time limit ends it.
			while ((!hasLocation )&& (Calendar.getInstance().getTimeInMillis()-t) < 30000) { // wait max 30 sec
                try {
                    Thread.sleep(1000);//ms
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
			return null;
		}
    	
    }
    
    Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>(){

		@Override
		public int compare(HashMap<String, String> o1,
				HashMap<String, String> o2) {
			// Parses the number before the first "m". For "850m" and "1200m" this gives 850 and
			// 1200, so the result is negative and 850m sorts first; the subtraction cannot
			// overflow since both values are below 3000.
			int distance1 = Integer.parseInt(o1.get("distance").substring(0,o1.get("distance").indexOf("m")));
    		int distance2 = Integer.parseInt(o2.get("distance").substring(0,o2.get("distance").indexOf("m")));
    		return distance1 - distance2;
		}
    		
    };
    
    Comparator<ArrayList<HashMap<String, String>>> comparator2 = new Comparator<ArrayList<HashMap<String, String>>>(){

		@Override
		public int compare(ArrayList<HashMap<String, String>> o1,
				ArrayList<HashMap<String, String>> o2) {
			int distance1 = Integer.parseInt(o1.get(0).get("distance"));
    		int distance2 = Integer.parseInt(o2.get(0).get("distance"));
    		return distance1 - distance2;
		}
    		
    };
    
    public void map_btn_Clicked(View view){
    	try{
    		// Walks two levels up from the pressed view to the child row layout, then takes the
    		// first view of its first inner LinearLayout as the street TextView, so it depends on
    		// that row layout's nesting.
    		LinearLayout parent_linear = (LinearLayout)view.getParent().getParent();
    		TextView addr_st = (TextView)((LinearLayout)parent_linear.getChildAt(0)).getChildAt(0);
    		for(int i=0;i<child.size();i++){
    			// Matches by street text rather than by position. It starts ShowRoute for every
    			// child whose street equals it, passing the current fix as the start, the clinic's
    			// stored coordinates as the destination, and marker_id from onCreate.
    			if(child.get(i).get(0).get("addr_st").equals(addr_st.getText().toString())){
    				Intent myintent = new Intent().setClass(Singapore_Clinics_By_Nearby.this, ShowRoute.class);   
    				myintent.putExtra("slat", myLoc.getLatitude());
    		    	myintent.putExtra("slon", myLoc.getLongitude());
    		    	myintent.putExtra("dlat", Double.parseDouble(child.get(i).get(0).get("latitude")));
    		    	myintent.putExtra("dlon", Double.parseDouble(child.get(i).get(0).get("longitude")));
    		    	myintent.putExtra("marker_id", marker_id);
    		    	startActivity(myintent);
    			}
    		}
    	}catch(SQLException sqle){
    		throw sqle;
    	}
    }
    
    public void MessageBox(String message){
    	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
