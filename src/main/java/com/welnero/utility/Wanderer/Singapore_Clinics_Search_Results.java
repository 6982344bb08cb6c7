package com.welnero.utility.Wanderer;

import android.app.ListActivity;
import android.content.ContentValues;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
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

/**
 * Geocodes the search keyword, then lists every clinic within 3 km of that point, nearest first.
 */
public class Singapore_Clinics_Search_Results extends ListActivity {

	private int mode;
	private String keyword;
	private ArrayList<HashMap<String, String>> mylist;
	private Button home_btn;
	private double location_lat;
	private double location_long;

	// on create event! SPECTAAAACULAR!
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_results_layout);

		// set home button listener
		this.home_btn = (Button) findViewById(R.id.home_btn);
		this.home_btn.setOnClickListener(home_btn_Clicked);

		// take the variables passed by the intent
		Intent thisintent = getIntent();
		// -1 when the extra is absent; only mode 0 changes the keyword before it is geocoded.
		this.mode = thisintent.getIntExtra("mode", -1);
		this.keyword = thisintent.getStringExtra("keyword");

		// list the characters the search doesnt accept
		char[] prohibitedchars = { ' ', '/', '\\', '\'', '.', '|', '?', '&',
				'*', '%', '$', '@', '~', '!', '`', ';', ':', '{', '}', '[',
				']', '_' };

		// substitute the characters above with +
		if (this.keyword.length() > 0) {
			for (int i = 0; i < prohibitedchars.length; i++) {
				this.keyword = this.keyword.replace(prohibitedchars[i], '+');
			}
		}

		// The geocode request runs off the UI thread; Search lists the clinics around its answer.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				switch (mode) {
				// Postal Code OR Address
				case 0:
					// For example "123456" becomes "postal+code+123456".
					keyword = "postal+code+" + keyword;
					break;
				}

				try {
					getGeoCode(keyword);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void unused) {
				Search();
			}
		}.execute();

	}

	// search handler: lists the clinics within 3 km of the geocoded point
	private void Search() {

		// False only when both coordinates are 0, the value getGeoCode leaves on a non-OK status;
		// in that case no list is built.
		if (this.location_lat != this.location_long || this.location_lat != 0) {
			// open database
			DataBaseHelper myDbHelper = new DataBaseHelper(this);
			SQLiteDatabase db = myDbHelper.getReadableDatabase();

			Cursor cur = db
					.rawQuery(
							"SELECT _id,clinic_name,addr_st,addr_unit,addr_postal,latitude,longitude FROM Singapore_Clinics",
							null);

			if (cur.getCount() > 0) {
				cur.moveToFirst();

				mylist = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < cur.getCount(); i++) {
					// The distance is truncated to whole metres.
					int distance = (int) gps2m(this.location_lat,
							this.location_long, cur.getDouble(5),
							cur.getDouble(6));

					if (distance < 3 * 1000) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", cur.getString(0));
						map.put("clinic_name", cur.getString(1));
						// Stored as the number followed by "m"; the comparator cuts at the first
						// "m", so the format must stay digits then "m".
						map.put("distance", Integer.toString(distance) + "m");
						map.put("addr_st", cur.getString(2));
						map.put("addr_unit", cur.getString(3));
						map.put("addr_postal", cur.getString(4));

						mylist.add(map);
					}
					cur.moveToNext();
				}
				cur.close();

				// Sorted before building the adapter, so a list position matches the row shown and
				// position below indexes mylist directly.
				Collections.sort(mylist, comparator);

				ListAdapter adapter = new SimpleAdapter(this, mylist,
						R.layout.singapore_clinics_detail_layout, new String[] {
								"clinic_name", "addr_st", "addr_unit",
								"addr_postal" }, new int[] { R.id.clinic_title,
								R.id.clinic_addr_st, R.id.clinic_addr_unit,
								R.id.clinic_addr_postal });

				setListAdapter(adapter);

				ListView lv = getListView();
				lv.setCacheColorHint(Color.TRANSPARENT);
				registerForContextMenu(lv);

				// open up the detail when the title is clicked
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent myintent = new Intent().setClass(
								Singapore_Clinics_Search_Results.this,
								Singapore_Clinics_Item_Detail.class);
						myintent.putExtra(
								"clinic_id",
								Integer.parseInt(mylist.get(position).get("id")));
						startActivity(myintent);
					}
				});

			}

			// Reset the location latitude and longitude
			this.location_long = 0;
			this.location_lat = 0;
			db.close();
			myDbHelper.close();
		}
	}

	// bookmark handler
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("Menu");
		// The item id is the view id; onContextItemSelected does not check it and treats every
		// item as Bookmark.
		menu.add(0, v.getId(), 0, "Bookmark");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		try {
			// create database object
			DataBaseHelper dbHelper = new DataBaseHelper(this);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			// check if the item is already existed in bookmarks table
			Cursor cur = db
					.rawQuery(
							"SELECT * FROM Singapore_Clinics_Bookmarks WHERE clinic_id = "
									+ mylist.get(info.position).get("id"),
							null);

			int count = cur.getCount();
			cur.close();
			// if exist, notify the user
			if (count > 0) {
				MessageBox("Already in Bookmarks");
			}
			// else, bookmark the item
			else {
				ContentValues insertvals = new ContentValues();
				insertvals.put("clinic_id", mylist.get(info.position)
						.get("id"));
				db.insert("Singapore_Clinics_Bookmarks", null, insertvals);

				MessageBox("Bookmarked");
			}

			db.close();
			dbHelper.close();

			return true;
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * Ascending by metres. The subtraction cannot overflow, because every distance listed is below
	 * 3000.
	 */
	Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>() {
		@Override
		public int compare(HashMap<String, String> o1,
				HashMap<String, String> o2) {
			return Integer
					.parseInt(o1.get("distance")
							.substring(0, o1.get("distance").indexOf("m")))
					- Integer
							.parseInt(o2
									.get("distance")
									.substring(
											0,
											o2.get("distance").indexOf("m")));
		}
	};

	// Let's build some messageBox, shall we? WAKAWAKAWAKAWA
	public void MessageBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	// it doesnt get any easier than this
	private void getGeoCode(String location) throws ClientProtocolException,
			IOException, JSONException {
		// create a new http client
		HttpClient hc = new DefaultHttpClient();

		// create posting; the location's '+' stand for spaces, and the rest of it is encoded so
		// that any character can go in the URL
		HttpPost hp = new HttpPost(
				"http://maps.googleapis.com/maps/api/geocode/json?address="
						+ URLEncoder.encode(location.replace('+', ' '), "UTF-8") + ",+Singapore&sensor=false");

		// Grab the response
		HttpResponse hs = hc.execute(hp);

		String json = EntityUtils.toString(hs.getEntity());

		JSONObject jsObj = new JSONObject(json);

		// Only the first result is used; any other status zeroes both coordinates.
		if (jsObj.getString("status").equals("OK")) {
			jsObj = jsObj.getJSONArray("results").getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location");

			// Reading latitude and longitude
			this.location_lat = jsObj.getDouble("lat");
			this.location_long = jsObj.getDouble("lng");
		} else {
			this.location_long = 0;
			this.location_lat = 0;
		}
	}

	// a conversion method from GPS to metre
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		// pk is about 180/π, so dividing turns degrees into the radians that Math.sin and Math.cos
		// expect.
		double pk = 57.294002532958984;

		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;

		// The spherical law of cosines gives the central angle, and multiplying by 6371000 m gives
		// metres. Points 0.01° of latitude apart come out at about 1112 m.
		double tt = Math.acos(Math.sin(a1) * Math.sin(b1) + Math.cos(a1)
				* Math.cos(b1) * Math.cos(b2 - a2));

		return (6371000 * tt);
	}

	private View.OnClickListener home_btn_Clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// redirect to home view
			Intent myintent = new Intent().setClass(
					Singapore_Clinics_Search_Results.this, HomeView.class);
			startActivity(myintent);
			finish();

		}
	};
}
