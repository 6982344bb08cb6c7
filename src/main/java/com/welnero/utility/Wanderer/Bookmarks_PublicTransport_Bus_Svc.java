/*
 * Shows the bus service numbers saved in bus_svc_bookmarks, deletes one from a long-press menu,
 * and opens BusRoutList for a tapped number. getBookmarkedItemsTask, started from onCreate, loads
 * the numbers in the background. onPostExecute attaches the adapter, filtering and context menu
 * only when the table held rows; otherwise it just shows a toast. Deletes reach the adapter field
 * only through that menu, so the field is set by then.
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

public class Bookmarks_PublicTransport_Bus_Svc extends ListActivity {
/**
 * Starts as an empty list so onPostExecute sees size 0 when the query returns nothing; a non-empty
 * result replaces it.
 */
ArrayList<String> arrStr;
ArrayAdapter<String> adapter;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	arrStr= new ArrayList<String>();
	new getBookmarkedItemsTask().execute();
}
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	menu.setHeaderTitle("Menu");
	menu.add(0, v.getId(), 0, "Delete");
}
public boolean onContextItemSelected(MenuItem item) {
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	// The long-pressed row's text is the bus number, used as the delete key.
	TextView selecteditem = (TextView) info.targetView;
	try { 
		DataBaseHelper myDbHelper = new DataBaseHelper(this);  
		SQLiteDatabase db=myDbHelper.getReadableDatabase();
		// Removes all rows holding that bus number, so a number bookmarked twice goes in one call.
		db.delete("bus_svc_bookmarks", "bus_number=?", new String[]{selecteditem.getText().toString()});
		// The adapter removes the row from its whole list, filtered or not; a text filter then
		// runs again, so that the rows shown lose it too.
		adapter.remove(adapter.getItem(info.position));
		if (getListView().hasTextFilter())
			adapter.getFilter().filter(getListView().getTextFilter());
		MessageBox("Deleted");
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
	/**
	 * Shown before the query starts and dismissed after the list is set up or the empty toast is
	 * shown.
	 */
	private ProgressDialog Dialog = new ProgressDialog(Bookmarks_PublicTransport_Bus_Svc.this);
	protected void onPreExecute() {
		Dialog.setMessage("Please wait...");
		Dialog.show();
	}
	protected void onPostExecute(Void unused) {
		if (arrStr.size()>0) {
			adapter = new ArrayAdapter<String>(Bookmarks_PublicTransport_Bus_Svc.this, R.layout.list_items,arrStr);
			setListAdapter(adapter);
			ListView lv = getListView();
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setTextFilterEnabled(true);
			registerForContextMenu(lv);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
					public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)  {
					// The row text is the service number, sent under the extra name bus_svc.
					TextView tv = (TextView) view;
					Intent myintent = new Intent().setClass(Bookmarks_PublicTransport_Bus_Svc.this, BusRoutList.class);
					myintent.putExtra("bus_svc", tv.getText().toString());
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
		DataBaseHelper myDbHelper = new DataBaseHelper(Bookmarks_PublicTransport_Bus_Svc.this);
		try { 
     	    SQLiteDatabase db=myDbHelper.getReadableDatabase();
    	    Cursor cur=db.rawQuery("SELECT bus_number FROM bus_svc_bookmarks",null);
    	    // Copies one number per row, moving the cursor after each read; for 2 rows the loop
    	    // runs twice and leaves the cursor past the end.
    	    if (cur.getCount()>0) {
        		cur.moveToFirst();
			arrStr =new ArrayList<String>();
        		for(int i=0;i<cur.getCount();i++){
				arrStr.add(cur.getString(0));
				cur.moveToNext();
			}
    	    }
		cur.close();
		db.close();
		myDbHelper.close();
		}catch (SQLException sqle) {
			throw sqle;
		}
		return null;
	}
}
}
