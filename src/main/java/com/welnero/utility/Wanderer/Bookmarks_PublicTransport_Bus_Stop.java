/*
 * Shows the bus stop codes saved in bus_stop_bookmarks, deletes one through a long-press menu, and
 * opens BusList for a tapped code. onCreate starts getBookmarkedItemsTask, which reads the codes
 * off the UI thread. Its onPostExecute builds the adapter, turns on text filtering and registers
 * the context menu only when at least one code came back. So the adapter field is always set
 * before a delete can run.
 */
package com.welnero.utility.Wanderer;

import android.app.ListActivity;
import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Bookmarks_PublicTransport_Bus_Stop extends ListActivity {
/**
 * Bus stop codes shown in the list; doInBackground replaces it with a new list only when the table
 * has rows, otherwise the empty list from onCreate stays.
 */
private ArrayList<String> arrStr;
private ArrayAdapter<String> adapter;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.arrStr= new ArrayList<String>();
	new getBookmarkedItemsTask().execute();
}
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	menu.setHeaderTitle("Menu");
	// The item id is the list view's id; the selection handler does not read it and finds the row
	// through the menu info instead.
	menu.add(0, v.getId(), 0, "Delete");
}
public boolean onContextItemSelected(MenuItem item) {
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	// The long-pressed row is a TextView whose text is the stop code, which serves as the delete
	// key.
	TextView selecteditem = (TextView) info.targetView;
	try { 
		DataBaseHelper myDbHelper = new DataBaseHelper(this);  
		SQLiteDatabase db=myDbHelper.getReadableDatabase();
		// Deletes every bookmark row with that code, so duplicates of one code go together.
		db.delete("bus_stop_bookmarks", "bus_stop_code=?", new String[]{selecteditem.getText().toString()});
		// The adapter removes the row from its whole list, filtered or not; a text filter then
		// runs again, so that the rows shown lose it too.
		adapter.remove(adapter.getItem(info.position));
		if (getListView().hasTextFilter())
			adapter.getFilter().filter(getListView().getTextFilter());
		this.MessageBox("Deleted");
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
private class getBookmarkedItemsTask extends AsyncTask<Void, Void, Void> {
	private ProgressDialog Dialog = new ProgressDialog(Bookmarks_PublicTransport_Bus_Stop.this);
	protected void onPreExecute() {
		Dialog.setMessage("Please wait...");
		Dialog.show();
	}
	protected void onPostExecute(Void unused) {
		if (arrStr.size()>0) {
			adapter = new ArrayAdapter<String>(Bookmarks_PublicTransport_Bus_Stop.this, R.layout.list_items,arrStr);
			setListAdapter(adapter);
			ListView lv = getListView();
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setTextFilterEnabled(true);
			registerForContextMenu(lv);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
					public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)  {
					// Passes the row's stop code to BusList, which reads it from this extra.
					TextView tv = (TextView) view;
					Intent myintent = new Intent().setClass(Bookmarks_PublicTransport_Bus_Stop.this, BusList.class);
					myintent.putExtra("bus_stop_code", tv.getText().toString());
					startActivity(myintent);
					}
			});
		}
		else {
			MessageBox("No Item Bookmarked");
		}
		if (Dialog.isShowing()) {
			Dialog.dismiss();
		}
	}
	@Override  
	protected Void doInBackground(Void... params) {
		DataBaseHelper myDbHelper = new DataBaseHelper(Bookmarks_PublicTransport_Bus_Stop.this);
		SQLiteDatabase db=myDbHelper.getReadableDatabase();
		Cursor cur=db.rawQuery("SELECT bus_stop_code FROM bus_stop_bookmarks",null);
		// Reads one code per row, stepping the cursor after each read; with 3 rows the codes land
		// at indexes 0, 1 and 2 in cursor order.
		if (cur.getCount()>0) {
			cur.moveToFirst();
			arrStr = new ArrayList<String>();
			for(int i=0;i<cur.getCount();i++){
				arrStr.add(cur.getString(0));
				cur.moveToNext();
			}
		}
		cur.close();
		db.close();
		myDbHelper.close();
		return null;
	}
}
}
