/*
 * Lists the bus stops within 1 km of the device, read from the local Bus_Stop_POI table and sorted
 * nearest first. onCreate and the refresh button each ask MyLocation for a fix and start
 * performBackgroundTask. That task waits on its own thread until locationResult sets hasLocation,
 * or 30 seconds pass, then calls GetNearByBus on the UI thread if myLoc is set. Tapping a row
 * opens BusList for that stop. A long press bookmarks the stop, and a row's map button opens
 * ShowRoute from the device to the stop.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Nearby_Bus_Stops extends ListActivity {
    /**
     * Stays null until the first fix arrives. GetNearByBus and mapBtnClicked read it without their
     * own null check, so they rely on the callers' checks.
     */
    Location myLoc;
    ArrayList<HashMap<String, String>> mylist;
    private Button refresh_btn;
    private int marker_id;
    MyLocation myLocation = new MyLocation();
    /**
     * Written by the location callback and polled by doInBackground on a worker thread, so
     * volatile makes the change visible to the polling loop.
     */
    private volatile boolean hasLocation = false;

    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
        @Override
        public void gotLocation(Location location){
            //Got the location!
            myLoc = location;
            // Set after myLoc. A thread that reads hasLocation as true through this volatile field
            // also sees the new myLoc.
            hasLocation = true;
        }
    };

    private View.OnClickListener refresh_btn_Clicked = new View.OnClickListener() {
        public void onClick(View v) {
            // Clears the flag so the wait loop waits for a fresh fix. myLoc keeps its old value,
            // so if no new fix comes within 30 seconds the list is rebuilt around the previous
            // location.
            hasLocation = false;
            myLocation.getLocation(Nearby_Bus_Stops.this, locationResult);
            new performBackgroundTask().execute(Nearby_Bus_Stops.this);
        }
    };

    Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>() {

        @Override
        public int compare(HashMap<String, String> o1,
                           HashMap<String, String> o2) {
            // Parses the digits before the "m" that GetNearByBus appends, so "250m" gives 250, and
            // sorts in ascending order. Because every kept distance is under 1000, the subtraction
            // cannot overflow.
            return Integer.parseInt(o1.get("Distance").substring(0, o1.get("Distance").indexOf("m")))-Integer.parseInt(o2.get("Distance").substring(0,o2.get("Distance").indexOf("m")));
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_bus_stops);
        refresh_btn = (Button)findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(refresh_btn_Clicked);

        // Drawable id passed to ShowRoute as "marker_id".
        marker_id = R.drawable.marker_bus;

        // Starts the location request before the wait task, so the task has a request to wait on.
        myLocation.getLocation(this, locationResult);
        new performBackgroundTask().execute(this);
    }

    /**
     * Scans every stop row and keeps those under 1000 m from myLoc. It builds mylist and binds it
     * to the list, including the click handler and context menu. It does nothing to the list when
     * the table is empty, and it needs myLoc to be non-null.
     */
    private void GetNearByBus(){
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        // These strings are used both as HashMap keys and as adapter columns. "Distance" must
        // match the key the comparator reads, and each key fills the view at the same index in to.
        String[] from = new String[] { "Bus_Stop_Name", "Bus_Stop_Code", "Distance"};
        int[] to = new int[] { R.id.text1, R.id.text2, R.id.text3};
        try{
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            // Column indexes used below are 0 for the code, 1 for the name, 2 for the latitude and
            // 3 for the longitude.
            Cursor cur = db.rawQuery("SELECT bus_stop_code, bus_stop_name,latitude, longitude FROM Bus_Stop_POI",null);
            if (cur.getCount()>0)
            {
                mylist = new ArrayList<HashMap<String, String>>();
                cur.moveToFirst();
                for (int i=0;i<cur.getCount();i++){
                    // Measured in metres from the current fix to this stop's stored coordinates.
                    double distance = gps2m(myLoc.getLatitude(),myLoc.getLongitude(),cur.getDouble(2),cur.getDouble(3));
                    //Only fetch those that are within 1km.
                    if (distance<1000){
                        HashMap<String,String> map = new HashMap<String,String>();
                        map.put(from[0],cur.getString(1));
                        map.put(from[1],cur.getString(0));
                        // The cast truncates, so 999.7 m is stored as "999m".
                        map.put(from[2],Integer.toString((int)distance)+"m");
                        mylist.add(map);
                    }
                    cur.moveToNext();
                }
                Collections.sort(mylist, comparator);
                // Now put item into adapter
                SimpleAdapter adapter = new SimpleAdapter(
                        this,
                        mylist,
                        R.layout.nearby_bus_stop_list_items,
                        from,
                        to);
                setListAdapter(adapter);

                final ListView lv = getListView();
                lv.setCacheColorHint(Color.TRANSPARENT);
                // With text filtering on, typing narrows the rows shown, so positions refer to the
                // filtered list.
                lv.setTextFilterEnabled(true);

                // Lets a long press on a row call onCreateContextMenu.
                registerForContextMenu(lv);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent myIntent = new Intent().setClass(Nearby_Bus_Stops.this, BusList.class);
                        // position indexes the rows that the list shows, which a text filter may
                        // narrow.
                        myIntent.putExtra("bus_stop_code", ((HashMap<String, String>) parent.getItemAtPosition(position)).get("Bus_Stop_Code"));
                        startActivity(myIntent);
                    }
                });
            }
            cur.close();
            db.close();
        }catch(SQLException sqle){
            throw sqle;
        }
        myDbHelper.close();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menu");
        // Adds the single "Bookmark" entry, using the view's id as the item id.
        menu.add(0,v.getId(),0,"Bookmark");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes the rows that the list shows, which a text filter may narrow.
        String bus_stop_code = ((HashMap<String, String>) getListAdapter().getItem(info.position)).get("Bus_Stop_Code");
        try {
            DataBaseHelper myDbHelper = new DataBaseHelper(this);
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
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
        } catch (SQLException sqle) {
            throw sqle;
        }
        return true;
    }

    // Great-circle distance in metres between two lat/lng points (spherical law of cosines)
    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Each coordinate is divided by pk to turn degrees into radians for Math.sin and Math.cos.
        // For two equator points 0.01° apart, the angle is 0.01/57.294 ≈ 1.745e-4 rad, and
        // 1.745e-4 × 6.371E06 ≈ 1112 m.
        double pk = 57.294002532958984;
        double lat1 = lat_a / pk;
        double lon1 = lng_a / pk;
        double lat2 = lat_b / pk;
        double lon2 = lng_b / pk;
        return 6.371E06
                * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1));
    }

    /**
     * Shows a short toast with the given text.
     */
    public void MessageBox(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The public View-parameter signature fits a layout onClick handler. It climbs two parents
     * from the button to the row and expects the row's second child to be the TextView showing the
     * stop code. It then looks up that stop's coordinates and opens ShowRoute. If the code matches
     * no row, nothing starts.
     */
    public void mapBtnClicked(View v){
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        try {
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            LinearLayout ll = (LinearLayout) v.getParent();
            ll = (LinearLayout) ll.getParent();
            TextView tv = (TextView) ll.getChildAt(1);
            Cursor cur = db.rawQuery("SELECT latitude,longitude FROM Bus_Stop_POI WHERE bus_stop_code = ?", new String[] {tv.getText().toString()});
            if (cur.getCount()>0){
                cur.moveToFirst();
                Intent intent = new Intent().setClass(this, ShowRoute.class);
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
        }catch(SQLException sqle){
            throw sqle;
        }
    }

    /** AsyncTask that waits for the current location, then loads the nearby bus stops */
    private class performBackgroundTask  extends AsyncTask<Context, Void, Void> {
        /**
         * Built from the activity so the dialog attaches to this screen.
         */
        private ProgressDialog Dialog = new ProgressDialog(Nearby_Bus_Stops.this);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait...");
            Dialog.show();
        }

        @Override
        protected void onPostExecute(Void unused) {

            //Dismiss dialog at the end of background task
            if (Dialog.isShowing()) {
                Dialog.dismiss();
            }

            if (myLoc != null)
            {
                // When no fix ever arrived, only the dialog is dismissed and the list keeps its
                // previous contents.
                GetNearByBus();
            }
        }

        @Override
        protected Void doInBackground(Context... params) {

            //Keep waiting until a location arrives, or 30 seconds elapsed
            Long t= Calendar.getInstance().getTimeInMillis();
            Long delayTime = 30000L;
            // Checks the flag once per second. A fix that arrives 2.5 s in is noticed on the 3 s
            // check, and with no fix the loop ends after roughly 30 to 31 s.
            while ((hasLocation ==false) && ((Calendar.getInstance().getTimeInMillis()-t) < delayTime)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop keeps waiting.
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
