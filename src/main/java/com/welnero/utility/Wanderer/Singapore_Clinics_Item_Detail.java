/*
 * Shows the details of one clinic whose id comes in the launching intent, and can open a route to
 * it. onCreate binds the views and buttons, then starts a background task that reads that clinic's
 * row from the local database into a map of column name to text. On the UI thread the task copies
 * the map into the text views while a progress dialog is shown. The map button asks MyLocation for
 * a fix and starts a second task that waits up to 30 seconds for the callback to set the shared
 * location flag. If a location is then known, it opens ShowRoute with the current position, the
 * clinic's coordinates and the clinic marker.
 */
package com.welnero.utility.Wanderer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

public class Singapore_Clinics_Item_Detail extends Activity {

	private int clinic_id;
	private int marker_id;
	private TextView header_title;
	private TextView clinic_name;
	private TextView addr_st;
	private TextView addr_unit;
	private TextView addr_postal;
	private TextView doctors;
	private TextView contact;
	private TextView wkdays_workinghr;
	private TextView wkend_workinghr;
	private TextView special_desc_1;
	private TextView special_desc_2;

	private Button home_btn;
	private Button map_btn;

	/**
	 * Volatile because the waiting task reads it in a loop on a background thread while the
	 * location callback writes it.
	 */
	private volatile boolean hasLocation = false;
	/**
	 * Filled by performBackgroundTask only when a row matches. It is read on the UI thread for
	 * display and later for the route's latitude and longitude.
	 */
	HashMap<String, String> clinic_detail;
	Location myLoc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.singapore_clinics_item_detail_layout);

		this.header_title = (TextView) findViewById(R.id.header_title_TV);
		this.header_title.setText(getResources().getString(
				R.string.title_clinic_info));

		// set home button listener
		this.home_btn = (Button) findViewById(R.id.home_btn);
		this.home_btn.setOnClickListener(home_btn_Clicked);

		this.map_btn = (Button) findViewById(R.id.map_btn);
		this.map_btn.setOnClickListener(map_btn_Clicked);

		// take the variables passed by the intent
		Intent thisintent = getIntent();
		// Defaults to 0 when the extra is missing. Every later step treats a non-positive id as
		// nothing to show, so no query runs and the fields keep their layout text.
		this.clinic_id = thisintent.getIntExtra("clinic_id", 0);

		this.clinic_name = (TextView) findViewById(R.id.clinic_name);
		this.addr_st = (TextView) findViewById(R.id.addr_st);
		this.addr_unit = (TextView) findViewById(R.id.addr_unit);
		this.addr_postal = (TextView) findViewById(R.id.addr_postal);
		this.doctors = (TextView) findViewById(R.id.doctors);
		this.contact = (TextView) findViewById(R.id.contact);
		this.wkdays_workinghr = (TextView) findViewById(R.id.wkdays_workinghrs);
		this.wkend_workinghr = (TextView) findViewById(R.id.wkend_workinghrs);
		this.special_desc_1 = (TextView) findViewById(R.id.special_desc_1);
		this.special_desc_2 = (TextView) findViewById(R.id.special_desc_2);
		this.marker_id = R.drawable.marker_clinic;

		// Started last so that every view and clinic_id are set before onPostExecute writes to
		// them.
		new performBackgroundTask().execute();
	}

	// Background task to load the clinic details from the database
	private class performBackgroundTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(
				Singapore_Clinics_Item_Detail.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait...");
			Dialog.show();

		}

		@Override
		protected void onPostExecute(Void unused) {
			// Check if clinic_id is valid
			// if > 0 means it's valid
			if (clinic_id > 0) {
				clinic_name.setText(clinic_detail.get("clinic_name"));
				addr_st.setText(clinic_detail.get("addr_st"));
				addr_unit.setText(clinic_detail.get("addr_unit"));
				addr_postal.setText(clinic_detail.get("addr_postal"));
				doctors.setText(clinic_detail.get("doctors"));
				contact.setText(clinic_detail.get("contact"));
				wkdays_workinghr.setText(clinic_detail.get("wkday_workinghr"));
				wkend_workinghr.setText(clinic_detail.get("wkend_workinghr"));
				// The stored text "empty" marks a missing description; the view then keeps what
				// the layout gave it.
				if (!clinic_detail.get("special_desc_1").equals("empty")) {
					special_desc_1.setText(clinic_detail.get("special_desc_1"));
				}
				if (!clinic_detail.get("special_desc_2").equals("empty")) {
					special_desc_2.setText(clinic_detail.get("special_desc_2"));
				}

			}
			// Dismissed for every id, after the fields are filled.
			Dialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (clinic_id > 0) {

				// open database
				DataBaseHelper myDbHelper = new DataBaseHelper(
						Singapore_Clinics_Item_Detail.this);
				SQLiteDatabase db = myDbHelper.getReadableDatabase();

				// Values are later read by position, so the order of this SELECT list must match
				// the columns array below.
				Cursor cur = db
						.rawQuery(
								"SELECT clinic_name,addr_st,addr_unit,addr_postal,contact,"
										+ "doctors,wkday_workinghr,wkend_workinghr,special_desc_1, special_desc_2,"
										+ "latitude,longitude FROM Singapore_Clinics "
										+ "WHERE _id = " + clinic_id, null);

				if (cur.getCount() > 0) {
					clinic_detail = new HashMap<String, String>();
					cur.moveToFirst();

					// Column i of the query is stored under columns[i]; for example, index 10 is
					// saved as "latitude".
					String[] columns = { "clinic_name", "addr_st", "addr_unit",
							"addr_postal", "contact", "doctors",
							"wkday_workinghr", "wkend_workinghr",
							"special_desc_1", "special_desc_2", "latitude",
							"longitude" };

					for (int i = 0; i < columns.length; i++) {

						clinic_detail.put(columns[i], cur.getString(i));

					}
					
				}
				// Closed cursor first, then the database, then the helper.
				cur.close();
				db.close();
				myDbHelper.close();

			}

			return null;
		}
	}

	// waits for the current location, then shows the route to the clinic
	private class getLocationTask extends AsyncTask<Context, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(
				Singapore_Clinics_Item_Detail.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait...");
			Dialog.show();

		}

		@Override
		protected void onPostExecute(Void unused) {
			if (Dialog.isShowing()) {
				Dialog.dismiss();
			}

			// Null when no fix has arrived yet, for example when the 30 s wait ran out on the
			// first press; then no route screen opens.
			if (myLoc != null) {
				Intent intent = new Intent().setClass(
						Singapore_Clinics_Item_Detail.this, ShowRoute.class);
				intent.putExtra("slat", myLoc.getLatitude());
				intent.putExtra("slon", myLoc.getLongitude());

				// The coordinates were stored as text, so they are parsed back to double for the
				// extras.
				intent.putExtra("dlat",
						Double.parseDouble(clinic_detail.get("latitude")));
				intent.putExtra("dlon",
						Double.parseDouble(clinic_detail.get("longitude")));
				intent.putExtra("marker_id", marker_id);

				startActivity(intent);
			}
		}

		@Override
		protected Void doInBackground(Context... params) {
			Long t = Calendar.getInstance().getTimeInMillis();
			// Polls once per second and stops when the flag turns true or 30000 ms have passed, so
			// the wait lasts at most about 31 s.
			while (!hasLocation) {
				// give up after 30 seconds
				if (Calendar.getInstance().getTimeInMillis() - t >= 30000L) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps waiting.
					e.printStackTrace();
				}
			}
			return null;
		}

	}

	// home button event handler
	private View.OnClickListener home_btn_Clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent myintent = new Intent().setClass(
					Singapore_Clinics_Item_Detail.this, HomeView.class);
			startActivity(myintent);
			// Finishing keeps this detail screen from staying behind HomeView.
			finish();
		}
	};

	// map button event handler
	private View.OnClickListener map_btn_Clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cleared before the request so that a fix from an earlier press cannot end the new
			// wait at once.
			hasLocation = false;
			myLocation.getLocation(Singapore_Clinics_Item_Detail.this,
					locationResult);

			// The location request is made before the task starts, so even a quick callback sets a
			// flag the task will see.
			new getLocationTask().execute(Singapore_Clinics_Item_Detail.this);
		}
	};

	MyLocation myLocation = new MyLocation();

	// location result variable
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			// Got the location!
			myLoc = location;
			// myLoc is written before the volatile flag, so a thread that sees hasLocation true
			// also sees the new location.
			hasLocation = true;
		}

	};
}
