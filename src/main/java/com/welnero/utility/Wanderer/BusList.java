/*
 * Lists the bus numbers serving the stop code passed in the bus_stop_code extra, read from
 * Bus_Stop_Bus_Svc_Relationship. performBackgroundTask runs the query, builds the adapter and sets
 * gotitem in doInBackground. onPostExecute attaches the list, filtering and context menu only when
 * gotitem is true. Tapping a row opens NextBus with the stop code and the bus number, and the
 * long-press Bookmark item adds the number to bus_svc_bookmarks unless it is there already.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class BusList extends ListActivity {
private Button home_btn;
private TextView header_title;
/**
 * Replaced in onCreate by the extra; getStringExtra gives null when the extra is absent.
 */
private String bus_stop_code="";
private View.OnClickListener home_btn_Clicked=new View.OnClickListener()  {
	public void onClick(View v) {
		Intent myIntent=new Intent().setClass(BusList.this,HomeView.class);
		startActivity(myIntent);
		// finish closes this list so it is not left under the home screen.
		finish();
	}
};
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.search_results_layout);

	bus_stop_code= getIntent().getStringExtra("bus_stop_code");
	home_btn=(Button)findViewById(R.id.home_btn);

	header_title = (TextView) findViewById(R.id.header_title_TV);
	header_title.setText(getResources().getString(R.string.list_of_buses));
	home_btn.setOnClickListener(home_btn_Clicked);
	// doInBackground does not use the Context argument; it uses BusList.this.
	new performBackgroundTask().execute(this);
}
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	menu.setHeaderTitle("Menu");
	menu.add(0, v.getId(), 0, "Bookmark");
}
public boolean onContextItemSelected(MenuItem item) {
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	TextView selecteditem = (TextView) info.targetView;
	try { 
		DataBaseHelper myDbHelper = new DataBaseHelper(this);  
		SQLiteDatabase db=myDbHelper.getReadableDatabase();
		// Counts existing bookmarks for this number so the same number is not inserted twice; if
		// "12" is already saved, the count is 1 and only the toast shows.
		Cursor cur=db.rawQuery("SELECT COUNT(*) FROM bus_svc_bookmarks WHERE bus_number = ?", new String[]{selecteditem.getText().toString()});
	
		// COUNT(*) always returns one row, so moving to the first row is enough to read it.
		cur.moveToFirst();
		int count = cur.getInt(0);
		cur.close();
		if (count>0) {
			this.MessageBox("Already in Bookmarks");
		}
		else {
			ContentValues insertvals = new ContentValues();
			insertvals.put("bus_number", selecteditem.getText().toString());
			db.insert("bus_svc_bookmarks", null, insertvals);
			MessageBox("Bookmarked");
		}
		db.close();
		myDbHelper.close();
	}catch (SQLException sqle) {
		throw sqle;
	}  
	return true;
}
public void MessageBox(String message) {
	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
}
private class performBackgroundTask extends AsyncTask<Context, Void, Void> {
	private ProgressDialog Dialog= new ProgressDialog(BusList.this);
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work ends.
	 */
	private boolean gotitem=false;
	private ArrayAdapter<String> adapter;
	protected void onPreExecute() {
		Dialog.setMessage("Please wait...");
		Dialog.show();
	}
	protected void onPostExecute(Void unused) {
		if (gotitem==true) {
			setListAdapter(adapter);
			ListView lv = getListView();
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setTextFilterEnabled(true);
			registerForContextMenu(lv);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
					public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)  {
					Intent myIntent = new Intent().setClass(BusList.this,NextBus.class);
					// bus_stop_code is the field set in onCreate, the same stop this list was
					// built for.
					myIntent.putExtra("bus_stop_code", bus_stop_code);
					// The row's text is the String that the adapter set, which NextBus reads
					// with getStringExtra.
					myIntent.putExtra("bus_number", ((TextView) view).getText());
					startActivity(myIntent);
					}
			});
		}
		else {
			MessageBox("Could not find any bus");
		}
		if (Dialog.isShowing()) {
			Dialog.dismiss();
		}
	}
	@Override
	protected Void doInBackground(Context... params) {
		DataBaseHelper myDbHelper = new DataBaseHelper(BusList.this);
		try { 
     		SQLiteDatabase db=myDbHelper.getReadableDatabase();
			// String.valueOf turns a null code into the text "null" rather than passing null to
			// the query.
			Cursor cur=db.rawQuery("Select bus_number from Bus_Stop_Bus_Svc_Relationship Where bus_stop_code = ?", new String[]{String.valueOf(bus_stop_code)});
			if (cur.getCount()>0) {
				gotitem=true;
				// The array is sized to the row count and filled in cursor order; 4 rows give
				// indexes 0 to 3.
				String[] arrStr=new String[cur.getCount()];
				cur.moveToFirst();
				for(int i=0;i<arrStr.length;i++){
					arrStr[i] = cur.getString(0);
					cur.moveToNext();
  				}
				adapter = new ArrayAdapter<String> (BusList.this, R.layout.list_items,arrStr);
			}
			cur.close();
			db.close();
		}catch (SQLException sqle) {
			throw sqle;
		}
		myDbHelper.close();
		return null;
	}
}
}
