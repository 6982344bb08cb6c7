/*
 * Shows regions as groups, each expandable to its areas, and opens the area's clinic list when an
 * area is tapped. A background task reads every region and, for each one, its areas, building
 * parent and child lists in matching order. onPostExecute then binds them to an expandable list on
 * the UI thread. The child click handler turns the tapped area's stored id into the "area_id"
 * extra that the clinic list screen needs.
 */
package com.welnero.utility.Wanderer;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Singapore_Clinics_By_Region extends ExpandableListActivity  {
	
	/**
	 * One map per region, keyed "id" and "region"; parent index i corresponds to child index i.
	 */
	ArrayList<HashMap<String,String>> parent;
	/**
	 * One list of area maps, keyed "id" and "area", per region.
	 */
	ArrayList<ArrayList<HashMap<String,String>>> child;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        new performBackgroundTask().execute();
        
    }
    
    private class performBackgroundTask extends AsyncTask<Void,Void,Void>{
    	
    	private ProgressDialog Dialog = new ProgressDialog(Singapore_Clinics_By_Region.this); 
    	
    	@Override
    	protected void onPreExecute() {
    		Dialog.setMessage("Please wait...");
            Dialog.show();
    	}
    	
    	@Override
    	protected void onPostExecute(Void unused) {
    		
    		// Uses the lists filled by doInBackground; AsyncTask runs this on the UI thread only
    		// after that method returns.
    		SimpleExpandableListAdapter expListAdapter = new SimpleExpandableListAdapter(Singapore_Clinics_By_Region.this,
                    parent,				//parent data list
                    R.layout.expandablelist_parent_row,	//parent view
                    new String[]{"region"},				//parent data key
                    new int[]{R.id.text1},				//parent view id
                    child,				//child data list
                    R.layout.expendable_sub_parent_row,			//child view
                    new String[]{"area"},		//child data key
                    new int[]{R.id.text1}		//child view id
            );
            
            setListAdapter(expListAdapter);
            
            final ExpandableListView lv = getExpandableListView();
            lv.setCacheColorHint(Color.TRANSPARENT);
        	lv.setOnChildClickListener(childClicked);
        	
        	Dialog.dismiss();
    		
    	}

		@Override
		protected Void doInBackground(Void... params) {
			DataBaseHelper myDbHelper = new DataBaseHelper(Singapore_Clinics_By_Region.this);
            SQLiteDatabase db = myDbHelper.getReadableDatabase(); 			
			Cursor cur = db.rawQuery("SELECT _id,region_name FROM Singapore_Regions", null);
			if(cur.getCount()>0){
				parent = new ArrayList<HashMap<String,String>>();
				child = new ArrayList<ArrayList<HashMap<String,String>>>();
				
				cur.moveToFirst();
				for(int i=0;i<cur.getCount();i++){
					HashMap<String,String> mapparent = new HashMap<String,String>();
					mapparent.put("id", cur.getString(0));
					mapparent.put("region", cur.getString(1));
					
					parent.add(mapparent);
					
					// Areas are queried once per region, inside the region loop, so child lists
					// come in region order, one for each region, empty where it has no areas.
					Cursor childcur = db.rawQuery("SELECT _id,area_name FROM Singapore_Areas WHERE region_id = " + cur.getString(0), null);
					ArrayList<HashMap<String,String>> childitemlist = new ArrayList<HashMap<String,String>>();
					if(childcur.getCount()>0){
						childcur.moveToFirst();
						
						for(int j=0;j<childcur.getCount();j++){
							HashMap<String,String> mapchild = new HashMap<String,String>();
							mapchild.put("id", childcur.getString(0));
							mapchild.put("area", childcur.getString(1));
							
							childcur.moveToNext();
							
							childitemlist.add(mapchild); 
						}
					}
					// Skipping this add for a region without areas would shift every later
					// region's areas onto the wrong group.
					child.add(childitemlist);
					childcur.close();
					cur.moveToNext();
				}
			}
			cur.close();
			db.close();
			myDbHelper.close();
			return null;
		}
    	
    }
    
    private ExpandableListView.OnChildClickListener childClicked = new ExpandableListView.OnChildClickListener(){

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
	
			Intent myintent = new Intent().setClass(Singapore_Clinics_By_Region.this, Singapore_Clinics_Area_Clinic_List.class);
			// For example, tapping the third area of the first region reads child.get(0).get(2)
			// and passes its id. The clinic list loads only when this id is above 0.
			myintent.putExtra("area_id", Integer.parseInt(child.get(groupPosition).get(childPosition).get("id")));
			startActivity(myintent);   
			// Returning false leaves the click not reported as handled.
			return false;
		}
    	
    };
    
    
    public void MessageBox(String message){
    	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
