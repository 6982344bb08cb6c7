/*
 * Shows the clinics of one area as a list of name and address rows read from the Singapore_Clinics
 * table. The area is chosen by the "area_id" int extra. onCreate wires the home button and title,
 * then starts a background task whose doInBackground fills the shared mylist and whose
 * onPostExecute binds it to the list on the UI thread. A tap on a row opens the detail screen with
 * that row's clinic id. A long press offers a menu whose one item stores the clinic in the
 * bookmarks table unless it is already there.
 */
package com.welnero.utility.Wanderer;

import android.app.ListActivity;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Singapore_Clinics_Area_Clinic_List extends ListActivity {

	private Button home_btn;
	private TextView title_TV;
	private int area_id;
	/**
	 * Holds one map per clinic row, keyed "id", "clinic_name", "addr_st", "addr_unit" and
	 * "addr_postal". List position equals adapter position, which the click and context-menu
	 * handlers rely on to find the clinic id.
	 */
	private ArrayList<HashMap<String,String>> mylist;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.list_activity_layout);
        
        //create Button
        home_btn = (Button)findViewById(R.id.home_btn);
        home_btn.setOnClickListener(home_btn_Clicked);
        //create TextView
        title_TV = (TextView)findViewById(R.id.header_title_TV);
        title_TV.setText((getResources().getString(R.string.title_area_clinic_list)));
        
        // A missing extra gives 0, and both task steps skip all work unless the id is above 0. The
        // screen then stays empty, while the dialog still closes.
        area_id = this.getIntent().getIntExtra("area_id", 0);
        /**
         * start background task for loading view
         */
        new performBackgroundTask().execute();
        
        
    }
    
    /**
     * doInBackground runs off the UI thread and only fills mylist. The adapter and listeners are
     * set in onPostExecute, which AsyncTask runs on the UI thread after doInBackground returns, so
     * the list is complete before anything reads it.
     */
    private class performBackgroundTask extends AsyncTask<Void,Void,Void>{
    	
    	/**
    	 * Created when the task is constructed in onCreate, so it is built on the UI thread with
    	 * the activity as its context.
    	 */
    	private ProgressDialog Dialog = new ProgressDialog(Singapore_Clinics_Area_Clinic_List.this); 
    	
    	@Override
    	protected void onPreExecute() {
    		Dialog.setMessage("Please wait...");
            Dialog.show();
    	}
    	
    	@Override
    	protected void onPostExecute(Void unused) {
    		if(area_id > 0){
    			 /**
		         * display the list
		         * */
		        ListAdapter adapter = new SimpleAdapter(Singapore_Clinics_Area_Clinic_List.this,
		        		mylist,
		        		R.layout.singapore_clinics_detail_layout,
		        		new String[] {"clinic_name",
		        				 	  "addr_st", 
		        				 	  "addr_unit", 
		        				 	  "addr_postal"},
		                new int[] {R.id.clinic_title,
		        				   R.id.clinic_addr_st,
		        				   R.id.clinic_addr_unit,
		        				   R.id.clinic_addr_postal});
		        
		        setListAdapter(adapter);
		        
		        /**
		         * create context menu, create a bookmark by long tap on an Item
		         */
		        final ListView lv = getListView();
		        lv.setCacheColorHint(Color.TRANSPARENT);
		        // Registering the list makes a long press call onCreateContextMenu below. The
		        // chosen item's AdapterContextMenuInfo then carries the pressed row position.
		        registerForContextMenu(lv);
		        
		        lv.setOnItemClickListener(
		        		new AdapterView.OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								Intent myintent = new Intent().setClass(Singapore_Clinics_Area_Clinic_List.this, Singapore_Clinics_Item_Detail.class);
		    					// The id was stored as text from column 0, so it is parsed back to
		    					// an int for the detail screen's "clinic_id" extra.
		    					myintent.putExtra("clinic_id", Integer.parseInt(mylist.get(position).get("id")));
		    					startActivity(myintent);  
							}        			
		        		}
		        );
    		}
    		// Dismissed outside the area_id check so the dialog closes whether or not a list was
    		// shown.
    		Dialog.dismiss();
    	}

		@Override
		protected Void doInBackground(Void... params) {
			if(area_id > 0){
				
				mylist = new ArrayList<HashMap<String, String>>();
				
				DataBaseHelper myDbHelper = new DataBaseHelper(Singapore_Clinics_Area_Clinic_List.this);
				SQLiteDatabase db = myDbHelper.getReadableDatabase(); 
				
				// Columns are read by index below, so their order here (0 is _id through 4 is
				// addr_postal) must match the map.put calls.
				Cursor cur = db.rawQuery("SELECT _id,clinic_name,addr_st,addr_unit,addr_postal FROM Singapore_Clinics WHERE area_id = " + Integer.toString(area_id), null);
				
				// Rows are copied in cursor order. With no matching rows, mylist stays empty but
				// not null.
				if(cur.getCount()>0){
					cur.moveToFirst();
					for(int i=0;i<cur.getCount();i++){
			        	HashMap<String,String> map = new HashMap<String,String>();
			        	
			        	map.put("id", cur.getString(0));
			        	map.put("clinic_name", cur.getString(1));
			        	map.put("addr_st", cur.getString(2));
			        	map.put("addr_unit", cur.getString(3));
			        	map.put("addr_postal", cur.getString(4));
			        	
			        	mylist.add(map);    	
			        	
			        	cur.moveToNext();
					}
				}
				// The maps hold plain strings, so nothing after this point needs the cursor,
				// database or helper.
				cur.close();
				
				db.close();
				myDbHelper.close();
			}
			return null;
		}
    	
    }
    
    private View.OnClickListener home_btn_Clicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	/**
        	 * if button home is clicked, go back to HomeView Activity
        	 */
        	Intent myintent = new Intent().setClass(Singapore_Clinics_Area_Clinic_List.this, HomeView.class);
			startActivity(myintent);
			// Finishing after starting HomeView takes this screen off the back stack, so Back from
			// home does not return here.
			Singapore_Clinics_Area_Clinic_List.this.finish();	 		
        }
    };
    
    public void MessageBox(String message){
    	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle("Menu");
    	// v.getId() becomes the item id, but onContextItemSelected ignores it and works from the
    	// pressed position instead.
    	menu.add(0, v.getId(), 0, "Bookmark");
    	
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	
    	try{
    		DataBaseHelper dbHelper = new DataBaseHelper(this);
        	SQLiteDatabase db = dbHelper.getReadableDatabase();
        	
        	// Counts existing bookmark rows for the pressed clinic. For example, if clinic 42 is
        	// already bookmarked, count is 1, "Already in Bookmarks" is shown and nothing is
        	// inserted, so repeated long presses add at most one row per clinic.
        	Cursor cur = db.rawQuery("SELECT * FROM Singapore_Clinics_Bookmarks WHERE clinic_id = " + mylist.get(info.position).get("id"), null);
        	int count = cur.getCount();
        	cur.close();
        	if(count > 0){
        		MessageBox("Already in Bookmarks");
        	}else{
        		ContentValues insertvals = new ContentValues();
        		insertvals.put("clinic_id", mylist.get(info.position).get("id"));
        		db.insert("Singapore_Clinics_Bookmarks", null, insertvals);
        		MessageBox("Bookmarked");
        	}
            
        	db.close();
        	dbHelper.close();
    	}catch(SQLException sqle){
    		throw sqle;
    	}
    	// Returning true marks the menu selection as handled.
    	return true;
    	
    }
    
}
