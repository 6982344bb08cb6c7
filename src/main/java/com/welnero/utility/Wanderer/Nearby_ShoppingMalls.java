/*
 * Lists shopping centres near the device. It waits for a location fix the same way the bus stop
 * list does, then sends a Places search with a 1000 m radius on a worker thread and builds the
 * list from the JSON on the UI thread. Each row keeps the name, vicinity, a computed distance and
 * the coordinates, sorted nearest first. A long press bookmarks a centre, the map button opens
 * ShowRoute to it, and the home button returns to HomeView.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nearby_ShoppingMalls extends ListActivity {
    /**
     * Null until the first fix. It is read by the task, GetNearByShoppingCentres and
     * map_btn_Clicked.
     */
    Location myLoc;
    ArrayList<HashMap<String, String>> mylist;
    private Button home_btn, refresh_btn;
    private TextView header_title;
    private int marker_id;
    MyLocation myLocation = new MyLocation();
    /**
     * Volatile because the location callback writes it and doInBackground polls it on another
     * thread.
     */
    private volatile boolean hasLocation = false;

    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
        @Override
        public void gotLocation(Location location){
            //Got the location!
            myLoc = location;
            hasLocation = true;
        }
    };

    private View.OnClickListener home_btn_Clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent().setClass(Nearby_ShoppingMalls.this, HomeView.class);
            startActivity(myIntent);
            // Finishing removes this screen, so Back from HomeView does not return here.
            Nearby_ShoppingMalls.this.finish();
        }
    };

    private View.OnClickListener refresh_btn_Clicked = new View.OnClickListener() {
        public void onClick(View v) {
            // Clears the flag so the task waits for a new fix. myLoc still holds the previous one
            // if none arrives.
            hasLocation = false;
            myLocation.getLocation(Nearby_ShoppingMalls.this, locationResult);
            new getLocationTask().execute(Nearby_ShoppingMalls.this);
        }
    };

    Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>() {

        @Override
        public int compare(HashMap<String, String> o1,
                           HashMap<String, String> o2) {
            // Reads the "distance" key written in GetNearByShoppingCentres. "1250m" parses to
            // 1250, and rows sort in ascending order.
            return Integer.parseInt(o1.get("distance").substring(0, o1.get("distance").indexOf("m")))-Integer.parseInt(o2.get("distance").substring(0,o2.get("distance").indexOf("m")));
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_items_list_activity_layout);
        home_btn = (Button)findViewById(R.id.home_btn);
        home_btn.setOnClickListener(home_btn_Clicked);
        refresh_btn = (Button)findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(refresh_btn_Clicked);
        header_title = (TextView)findViewById(R.id.header_title_TV);
        header_title.setText(getResources().getString(R.string.nearby_shopping_malls_menu));
        marker_id = R.drawable.marker_shopping;

        // Asks for a fix first so getLocationTask has a request to wait on.
        myLocation.getLocation(this, locationResult);
        new getLocationTask().execute(this);
    }

    /** AsyncTask that waits for the current location, then loads the nearby shopping centres */
    private class getLocationTask  extends AsyncTask<Context, Void, Void> {
        private ProgressDialog Dialog = new ProgressDialog(Nearby_ShoppingMalls.this);
        /** The Places answer, or why it could not be had, from doInBackground. */
        private String json;
        /**
         * The IOException from the request, or null. Together with json it is filled on the worker
         * thread and read in onPostExecute, which AsyncTask runs after doInBackground.
         */
        private IOException error;

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait...");
            Dialog.show();
        }

        @Override
        protected void onPostExecute(Void unused) {

            // GetNearByShoppingCentres lists the answer here on the UI thread. Network and JSON
            // errors are shown as a toast instead of being thrown.
            if (myLoc != null)
            {
                try {
                    if (error != null)
                        throw error;
                    GetNearByShoppingCentres(json);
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
            //Dismiss dialog at the end of background task
            if (Dialog.isShowing()) {
                Dialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Context... params) {

            //Keep waiting until a location arrives, or 30 seconds elapsed
            Long t= Calendar.getInstance().getTimeInMillis();
            Long delayTime = 30000L;
            // Polls once per second until the callback sets hasLocation or 30000 ms have passed.
            while ((hasLocation ==false) && ((Calendar.getInstance().getTimeInMillis()-t) < delayTime)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The Places search runs here, off the UI thread. The search radius of 1000 m is set
            // in the request. Returned results are not filtered again by distance.
            if (myLoc != null) {
                // Puts the fix's latitude and longitude, a 1000 m radius and a name filter into
                // the query string.
                String url = "https://maps.googleapis.com/maps/api/place/search/json?location="+ myLoc.getLatitude() +","+ myLoc.getLongitude()+"&radius=1000&name=shopping+centre&sensor=true&key=YOUR_API_KEY";
                HttpClient hc = new DefaultHttpClient();
                HttpPost hp = new HttpPost(url);
                try {
                    // Sends the request and reads the whole response body as a string.
                    json = EntityUtils.toString(hc.execute(hp).getEntity());
                } catch (IOException e) {
                    // Kept for onPostExecute, because toasts must be shown on the UI thread.
                    error = e;
                }
                // Releases the client's connections whether the request succeeded or failed.
                hc.getConnectionManager().shutdown();
            }
            return null;
        }
    }

    /**
     * Any status other than "OK", including an empty search, only shows a toast and leaves the
     * list as it was. A result without name, vicinity or geometry.location lat and lng throws
     * JSONException before the adapter is set, and the caller shows that as a toast.
     */
    private void GetNearByShoppingCentres(String json) throws JSONException
    {
        JSONObject jsObj = new JSONObject(json);
        String status = jsObj.getString("status");
        HashMap<String,String> map;
        if (status.equals("OK")){
            JSONArray jsArr = jsObj.getJSONArray("results");
            // mylist is replaced before the loop, so map_btn_Clicked later searches this new list.
            mylist = new ArrayList<HashMap<String,String>>();
            for (int i=0;i<jsArr.length();i++){
                map = new HashMap<String,String>();
                map.put("shopping_centre_name",jsArr.getJSONObject(i).getString("name"));
                map.put("shopping_centre_loc", jsArr.getJSONObject(i).getString("vicinity"));
                JSONObject location = jsArr.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
                double shopping_centre_lat = location.getDouble("lat");
                double shopping_centre_lon = location.getDouble("lng");
                // Distance from the current fix, truncated to whole metres: 812.9 gives "812m".
                map.put("distance", Integer.toString((int)gps2m(myLoc.getLatitude(),myLoc.getLongitude(),shopping_centre_lat,shopping_centre_lon))+"m");
                // Coordinates are kept as text and are not shown in the row. onContextItemSelected
                // and map_btn_Clicked read them from here.
                map.put("latitude", Double.toString(shopping_centre_lat));
                map.put("longitude", Double.toString(shopping_centre_lon));
                mylist.add(map);
            }
            Collections.sort(mylist, comparator);
            // Binds name, vicinity and distance to text1, text2 and text3 in each row.
            SimpleAdapter adapter = new SimpleAdapter(this, mylist, R.layout.nearby_item_detail_layout, new String[] {
                    "shopping_centre_name","shopping_centre_loc", "distance"}, new int[] {
                    R.id.text1,R.id.text2,R.id.text3});

            this.setListAdapter(adapter);
            final ListView lv = getListView();
            lv.setCacheColorHint(Color.TRANSPARENT);
            lv.setTextFilterEnabled(true);
            // Lets a long press on a row open the "Bookmark" menu.
            registerForContextMenu(lv);
        }
        else
        {
            MessageBox("No Shopping Centres found");
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menu");
        // A single menu entry whose id is the view id.
        menu.add(0,v.getId(),0,"Bookmark");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row as the list shows it, which a text filter may narrow.
        HashMap<String, String> row = (HashMap<String, String>) getListAdapter().getItem(info.position);
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        try {
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            Cursor cur = db.rawQuery("SELECT COUNT(*) FROM shopping_centre_bookmarks WHERE shopping_centre_name = ? AND shopping_centre_latitude = ? AND shopping_centre_longitude = ?",
                    new String[] { row.get("shopping_centre_name"), row.get("latitude"), row.get("longitude") });
            cur.moveToFirst();
            int count = cur.getInt(0);
            cur.close();
            if (count>0){
                MessageBox("Already in Bookmarks");
            }
            else{
                ContentValues insertvals = new ContentValues();
                insertvals.put("shopping_centre_name", row.get("shopping_centre_name"));
                insertvals.put("shopping_centre_loc", row.get("shopping_centre_loc"));
                insertvals.put("shopping_centre_latitude", row.get("latitude"));
                insertvals.put("shopping_centre_longitude", row.get("longitude"));
                db.insert("shopping_centre_bookmarks", null, insertvals);
                MessageBox("Bookmarked");
            }
            db.close();
        } catch (SQLException sqle) {
            throw sqle;
        }
        myDbHelper.close();
        return true;
    }

    /**
     * Shows a short toast with the given text.
     */
    public void MessageBox(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Climbs from the button to the row. It reads the name from the first child's first view and
     * the distance from the second child's first view, then finds the mylist entry matching both.
     * If several entries match, the last one wins. The route starts at myLoc and ends at that
     * entry's coordinates.
     */
    public void map_btn_Clicked(View v){
        LinearLayout vwParentRow = (LinearLayout) v.getParent().getParent();

        LinearLayout ll = (LinearLayout)vwParentRow.getChildAt(0);
        TextView shopping_centre_name_TV = (TextView)ll.getChildAt(0);
        String shopping_centre_name = shopping_centre_name_TV.getText().toString();

        ll = (LinearLayout)vwParentRow.getChildAt(1);
        TextView shopping_centre_distance_TV = (TextView)ll.getChildAt(0);
        String shopping_centre_distance = shopping_centre_distance_TV.getText().toString();

        String shopping_centre_lat="";
        String shopping_centre_long="";
        for (int i=0;i<mylist.size();i++){
            if (mylist.get(i).get("shopping_centre_name").equals(shopping_centre_name) && mylist.get(i).get("distance").equals(shopping_centre_distance)){
                shopping_centre_lat = mylist.get(i).get("latitude");
                shopping_centre_long = mylist.get(i).get("longitude");
            }
        }

        Intent intent = new Intent().setClass(this, ShowRoute.class);
        intent.putExtra("slat", myLoc.getLatitude());
        intent.putExtra("slon", myLoc.getLongitude());
        intent.putExtra("dlat", Double.parseDouble(shopping_centre_lat));
        intent.putExtra("dlon", Double.parseDouble(shopping_centre_long));
        intent.putExtra("marker_id", marker_id);
        startActivity(intent);
    }

    // Great-circle distance in metres between two lat/lng points (spherical law of cosines)
    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Same formula as in the bus stop list: degrees are divided by pk to get radians, and the
        // central angle is scaled by 6.371E06 to metres.
        double pk = 57.294002532958984;
        double lat1 = lat_a / pk;
        double lon1 = lng_a / pk;
        double lat2 = lat_b / pk;
        double lon2 = lng_b / pk;
        return 6.371E06
                * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1));
    }
}
