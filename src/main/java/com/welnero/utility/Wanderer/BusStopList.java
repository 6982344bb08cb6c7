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
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

//**To display bus stop for bus services  
public class BusStopList extends ListActivity {

	SimpleAdapter adapter;
	ArrayList<HashMap<String, String>> mylist;
	private String bus_number;
	private Button home_btn;
	private int direction;
	
	/**
	 * These point to the timing views of the most recently clicked row. Each getNextBusTiming takes
	 * them when it is made, and writes into that row when it finishes.
	 */
	private TextView next_bus_TV, subseq_bus_TV;

	/**
	 * Set on item click and read by getNextBusTiming to pick the stop code, so it must be assigned
	 * before that task is made.
	 */
	private int clicked_position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_stop_list_layout);

		// get parsed value from BusRoutList
		bus_number = getIntent().getStringExtra("bus_number");
		// A default of 0 matches the value BusRoutList sends for a single-direction route.
		direction = getIntent().getIntExtra("direction", 0);

		// call resources
		home_btn = (Button) findViewById(R.id.home_btn);

		// set listener
		home_btn.setOnClickListener(home_btn_Clicked);

		// get bus stop from db
		new performBackgroundTask().execute(BusStopList.this);
	}

	//**context menu for when user long click on the row
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Menu");
		// This is the only item, so onContextItemSelected does not check the item id.
		menu.add(0, v.getId(), 0, "Bookmark");
	}

	//**add the clicked bus stop to the database
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// get bus stop code of that row, as the list shows it (it may be filtered)
		String bus_stop_code = ((HashMap<String, String>) adapter.getItem(info.position)).get("Bus_Stop_Code");

		try {
			// check whether that bus stop is already in bookmarks
			DataBaseHelper dbHelper = new DataBaseHelper(
					BusStopList.this);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			Cursor cur = db.rawQuery(
					"SELECT COUNT(*) FROM bus_stop_bookmarks WHERE bus_stop_code = ?",
					new String[] { bus_stop_code });

			// COUNT(*) always returns exactly one row, so moveToFirst and getInt(0) are valid even
			// when nothing matches.
			cur.moveToFirst();

			int count = cur.getInt(0);
			cur.close();
			// if present
			if (count > 0) {
				MessageBox("Already in Bookmarks");
			}
			// if not present
			else {
				ContentValues insertvals = new ContentValues();
				insertvals.put("bus_stop_code", bus_stop_code);
				// Insert happens only when the count is 0, so one pass through this menu never
				// stores the same code twice.
				db.insert("bus_stop_bookmarks", null, insertvals);
				MessageBox("Bookmarked");
			}

			db.close();
			dbHelper.close();

			// Returning true marks the menu selection as handled.
			return true;
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	//**display toast
	public void MessageBox(String message) {
		Toast.makeText(BusStopList.this, message, Toast.LENGTH_SHORT).show();
	}

	//**load home activity
	private View.OnClickListener home_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {
			Intent myIntent = new Intent().setClass(BusStopList.this,
					HomeView.class);
			startActivity(myIntent);
			finish();
		}
	};

	//**this class and routine access the website to get the information for the timings of the bus
	private class getNextBusTiming extends AsyncTask<Void, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(BusStopList.this);

		// They stay "Not Available" when the page can't be had.
		String next_bus_val = "Not Available", subsequence_bus_val = "Not Available";

		// The tapped row's stop and timing views, taken when the task is made, so that a later tap
		// does not change where this one asks or answers.
		private String bus_stop_code = ((HashMap<String, String>) adapter.getItem(clicked_position)).get("Bus_Stop_Code");
		private TextView next_TV = next_bus_TV, subseq_TV = subseq_bus_TV;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait...");
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {

			Dialog.dismiss();

			// set the timings to the respective text views
			next_TV.setText("Next:" + next_bus_val);
			subseq_TV.setText("Sub:" + subsequence_bus_val);
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient hc = new DefaultHttpClient();
			// The request carries the clicked row's stop code and this bus number as query
			// parameters.
			HttpPost hp = new HttpPost(
					"http://www.publictransport.sg/publish/mobile/en/busarrivaltime.jsp?bus_stop="
							+ bus_stop_code
							+ "&bus_service=" + bus_number + "&submit=1");

			try {
				HttpResponse hs = hc.execute(hp);
				Document doc = Jsoup.parse(EntityUtils.toString(hs.getEntity()));

				// retrieve the table rows
				Elements rows = doc.select("tr");

				int i = 0;

				// loop thru each row
				for (Element row : rows) {
					// get the columns elements
					Elements cols = row.children();

					// Only the third table row (index 2) is read. Its cells 1 and 2 hold the next
					// and subsequent timings. With fewer rows or cells, both values stay as they are.
					if (i == 2 && cols.size() > 2) {
						// get the respective fields containing the timings and
						// set it to the variables
						next_bus_val = cols.get(1).ownText();
						subsequence_bus_val = cols.get(2).ownText();
					}
					i++;
				}

				// if the variable have no value, set it to not available
				if (next_bus_val.length() == 0) {
					next_bus_val = "Not Available";
				}

				if (subsequence_bus_val.length() == 0) {
					subsequence_bus_val = "Not Available";
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	//**class to retrieve the bus stops for the clicked bus
	private class performBackgroundTask extends
			AsyncTask<Context, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(BusStopList.this);

		private boolean gotitem = false;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait...");
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (gotitem) {
				// bind the bus stops to the list
				setListAdapter(adapter);

				ListView lv = getListView();
				lv.setCacheColorHint(Color.TRANSPARENT);
				lv.setTextFilterEnabled(true);

				//pass in context menu
				registerForContextMenu(lv);

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						clicked_position = position;
						
						//get the timing text views
						next_bus_TV = (TextView) (((LinearLayout)((LinearLayout)view).getChildAt(1)).getChildAt(0));
						subseq_bus_TV = (TextView) (((LinearLayout)((LinearLayout)view).getChildAt(1)).getChildAt(1));
						
						// An AsyncTask instance can run only once, so each click creates a new
						// task.
						new getNextBusTiming().execute();
					}
				});
			} else {
				// notify user no record found
				MessageBox("Could not find any bus stop");
			}

			if (Dialog.isShowing()) {
				Dialog.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Context... params) {
			DataBaseHelper myDbHelper = new DataBaseHelper(
					BusStopList.this);

			try {
				// call db for use
				myDbHelper.openDataBase();
				SQLiteDatabase db = myDbHelper.getReadableDatabase();

				Cursor cur = db
						.rawQuery(
								"SELECT Bus_Stop_Name, Bus_Stop_Code FROM Bus_Stops WHERE _id IN (SELECT bus_stop_id FROM fares WHERE bus_number = ?"
										+ " AND direction = "
										+ Integer.toString(direction)
										+ " ORDER BY fare_levels)", new String[] { bus_number });

				if (cur.getCount() > 0) {
					gotitem = true;
					mylist = new ArrayList<HashMap<String, String>>();
					cur.moveToFirst();
					for (int i = 0; i < cur.getCount(); i++) {
						// display all bus stops

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Bus_Stop_Name", cur.getString(0));
						map.put("Bus_Stop_Code", cur.getString(1));
						mylist.add(map);
						cur.moveToNext();
					}
				}
				cur.close();

				// Built on the background thread. It is bound to the list in onPostExecute only
				// when rows were found.
				adapter = new SimpleAdapter(BusStopList.this, mylist,
						R.layout.bus_stop_list_views_three_items, new String[] {
								"Bus_Stop_Name", "Bus_Stop_Code" }, new int[] {
								R.id.text1, R.id.text2 });
				
				db.close();
				myDbHelper.close();
			} catch (SQLException sqle) {
				throw sqle;
			}

			return null;
		}
	}
}
