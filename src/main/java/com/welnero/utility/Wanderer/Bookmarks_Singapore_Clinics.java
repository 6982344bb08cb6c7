/*
 * Shows the clinics whose ids are saved in Singapore_Clinics_Bookmarks, with a name and address
 * lines for each row. A tap opens Singapore_Clinics_Item_Detail, and a long-press menu removes a
 * bookmark. backgroundTask, started at the end of onCreate, fills mylist off the UI thread;
 * onPostExecute wraps that same list in a SimpleAdapter and registers the menu only if the list is
 * non-empty. Each row's map keeps the clinic id under "id", which both the tap and the delete read
 * by list position.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Bookmarks_Singapore_Clinics extends ListActivity{
/**
 * One map per clinic, keyed by "id" and by the four column names the adapter binds to views.
 */
ArrayList<HashMap<String, String>> mylist;
private TextView header_title;
private Button home_btn;
SimpleAdapter adapter;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.search_results_layout);
	this.mylist=new ArrayList<HashMap<String,String>>();
	header_title = (TextView) findViewById(R.id.header_title_TV);
	header_title.setText(getResources().getString(R.string.singapore_clinics_title));
	home_btn = (Button) findViewById(R.id.home_btn);
       home_btn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		Intent myintent = new Intent().setClass(Bookmarks_Singapore_Clinics.this,HomeView.class);
		startActivity(myintent);
		// finish closes this screen so going back from HomeView does not return here.
		finish();
	}
	});
	new backgroundTask().execute();
}
public void MessageBox(String message) {
	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
}
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	menu.setHeaderTitle("Menu");
	menu.add(0, v.getId(), 0, "Delete");
}
@Override
public boolean onContextItemSelected(MenuItem item) {
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	try { 
		DataBaseHelper dbHelper = new DataBaseHelper(this);  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The clinic id is looked up by the row's position in mylist; this list has no filtering,
		// so positions match mylist one for one.
		db.delete("Singapore_Clinics_Bookmarks", "clinic_id=?", new String[]{mylist.get(info.position).get("id")});
		// The adapter holds mylist itself, so removing the entry and notifying it drops the row
		// from the screen.
		mylist.remove(info.position);
		adapter.notifyDataSetChanged();
		this.MessageBox("Deleted");
		db.close();
		dbHelper.close();
	}catch (SQLException sqle) {
		throw sqle;
	}  
	return true;
}
private class backgroundTask extends AsyncTask<Void, Void, Void> {
	private ProgressDialog Dialog = new ProgressDialog(Bookmarks_Singapore_Clinics.this);
	protected void onPreExecute() {
		Dialog.setMessage("Please wait...");
		Dialog.show();
	}
	protected void onPostExecute(Void unused) {
		if (mylist.size()>0) {
			adapter = new SimpleAdapter(
			Bookmarks_Singapore_Clinics.this,
			mylist,
			R.layout.singapore_clinics_detail_layout,
			new String[]{"clinic_name","addr_st","addr_unit","addr_postal"},
			new int[]{R.id.clinic_title,R.id.clinic_addr_st,R.id.clinic_addr_unit,R.id.clinic_addr_postal});
			setListAdapter(adapter);
			ListView lv = getListView();
			lv.setCacheColorHint(Color.TRANSPARENT);
			registerForContextMenu(lv);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
			Intent myintent = new Intent().setClass(Bookmarks_Singapore_Clinics.this,Singapore_Clinics_Item_Detail.class);
			// The id was stored as text, so it is parsed back to an int for the detail screen.
			myintent.putExtra("clinic_id", Integer.parseInt(mylist.get(position).get("id")));
			startActivity(myintent);
			}
			});
		}
		else {
			MessageBox("No item bookmarked!");
		}
		if (Dialog.isShowing()) {
			Dialog.dismiss();
		}
	}
	@Override
	protected Void doInBackground(Void... params) {
		DataBaseHelper dbHelper = new DataBaseHelper(Bookmarks_Singapore_Clinics.this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Selects only clinics whose _id appears among the bookmarked ids; a clinic bookmarked
		// twice still yields one row because IN only tests membership.
		Cursor cur=db.rawQuery("SELECT _id,clinic_name,addr_st,addr_unit,addr_postal FROM Singapore_Clinics WHERE _id IN (SELECT clinic_id FROM Singapore_Clinics_Bookmarks)",null);
		if (cur.getCount()>0) {
			cur.moveToFirst();
			for(int i=0;i<cur.getCount();i++){
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("id",cur.getString(0));
				map.put("clinic_name",cur.getString(1));
				map.put("addr_st",cur.getString(2));
				map.put("addr_unit",cur.getString(3));
				map.put("addr_postal",cur.getString(4));
				// Appends into the list made in onCreate rather than a new one, and the adapter
				// later wraps that list.
				mylist.add(map);
				cur.moveToNext();
			} 
		}
		cur.close();
		db.close();
		dbHelper.close();
		return null;
	}
}
}
