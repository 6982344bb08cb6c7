package com.welnero.utility.Wanderer;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

//**List of routes a bus service can take. Queries the database for the routes when the activity is created.
//**The result can be either no route, 1 direction or 2 directions (loop). For a loop, both directions are listed.
//**When user clicks on a route, it sends the bus service and the selected direction to BusStopList.
public class BusRoutList extends ListActivity {

	/**
	 * Filled by the background task. It is only assigned when the query returns at least one row.
	 */
	ArrayList<HashMap<String, String>> mylist;
	private String bus_svc;
	private Button home_btn;
	/**
	 * Set for every row read, so the last row's loop column decides how every click encodes its
	 * direction.
	 */
	private boolean loop;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_rout_list_layout);
		
		//get parsed value from Bus_Svcs
		bus_svc = getIntent().getStringExtra("bus_svc");
		
		//call resources
		home_btn = (Button) findViewById(R.id.home_btn);
		
		//set listener
		home_btn.setOnClickListener(home_btn_Clicked);
		
		// The routes load after the home listener is attached, so the button works while the query
		// runs. The list and its click handler are set up only when the task finishes.
		new performBackgroundTask().execute(BusRoutList.this);
	}

	//**display Toast
	public void MessageBox(String message) {
		Toast.makeText(BusRoutList.this, message, Toast.LENGTH_SHORT).show();
	}
	
	//**return to HomeView when home button is clicked
	private View.OnClickListener home_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {
			Intent myIntent = new Intent().setClass(BusRoutList.this, HomeView.class);
			startActivity(myIntent);
			finish();
		}
	};

	//**class that queries for routes. Sends the direction selected to BusStopList. For a single-direction route,
	//**the integer 0 is sent. For a loop, the direction sent is the clicked row's place in the unfiltered list + 1.
	private class performBackgroundTask extends
			AsyncTask<Context, Void, Void> {
		/**
		 * Created when the task object is built, which happens in onCreate on the UI thread.
		 */
		private ProgressDialog Dialog = new ProgressDialog(BusRoutList.this);
		private boolean gotitem = false;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait...");
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {
			// gotitem is true only when the query returned rows. Without rows, mylist is never
			// assigned, so no adapter or click handler is set.
			if(gotitem){
			//bind the routes to the list
			SimpleAdapter adapter = new SimpleAdapter(BusRoutList.this, mylist,
					R.layout.bus_rout_list_items, new String[] {
							"Start_BStop_Name", "End_BStop_Name" }, new int[] {
							R.id.text1, R.id.text2 });

			setListAdapter(adapter);

			ListView lv = getListView();
			// A transparent cache colour hint keeps the list background visible while scrolling.
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent myIntent = new Intent().setClass(
							BusRoutList.this, BusStopList.class);
					myIntent.putExtra("bus_number",
							bus_svc);
					// For a loop, row 0 (start to end) sends direction 1 and row 1 (end to start)
					// sends direction 2. Otherwise 0 is sent, which is also BusStopList's default
					// when the extra is missing.
					if(loop){
						myIntent.putExtra("direction", mylist.indexOf(parent.getItemAtPosition(position))+1);
					}
					else{
						myIntent.putExtra("direction", 0);
					}
					startActivity(myIntent);
				}
			});
			}
			else{
				//notify user no record found
				MessageBox("Could not find any route");
			}

			if (Dialog.isShowing()) {
				Dialog.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Context... params) {
			DataBaseHelper myDbHelper = new DataBaseHelper(
					BusRoutList.this);
			myDbHelper.openDataBase();

			SQLiteDatabase db = myDbHelper.getReadableDatabase();

			Cursor cur = db.rawQuery("Select loop, start_stop_name, end_stop_name from Bus_Directions Where bus_number = ?", new String[] { bus_svc });
			// Each pass reads the current row, then advances with moveToNext, so getCount() passes
			// cover every row once.
			cur.moveToFirst();
			if (cur.getCount() > 0) {
				gotitem = true;
				mylist = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < cur.getCount(); i++){
					String start_stop_name = cur.getString(1);
					String end_stop_name = cur.getString(2);
						
					// A loop column of 1 adds two rows, the second with start and end swapped.
					// Click positions therefore map to directions 1 and 2.
					if(cur.getInt(0)==1){
						loop=true;
						//display first direction
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Start_BStop_Name", start_stop_name);
						map.put("End_BStop_Name", end_stop_name);
						mylist.add(map);
						
						//display second direction
						HashMap<String, String> map1 = new HashMap<String, String>();
						map1.put("Start_BStop_Name", end_stop_name);
						map1.put("End_BStop_Name", start_stop_name);
						mylist.add(map1);
						
					}
					else{
						loop=false;
						//display first direction
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Start_BStop_Name", start_stop_name);
						map.put("End_BStop_Name", end_stop_name);
						mylist.add(map);
					}			
					cur.moveToNext();
				}			
			}
			// The database is closed only after every row has been copied into mylist, because the
			// cursor is not read after this point.
			cur.close();
			db.close();
			myDbHelper.close();
			return null;
		}
	}
}
