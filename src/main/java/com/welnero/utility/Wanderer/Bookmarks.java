/*
 * Bookmark menu screen: each of four table rows opens its own bookmark activity (row1 public
 * transport, row2 clinics, row3 ATMs, row4 shopping centres), and the home button only finishes
 * this screen.
 */
package com.welnero.utility.Wanderer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;

public class Bookmarks extends Activity {
	
	private Button home_btn;
	
	/**
	 * The four rows act as buttons; each gets its own listener in onCreate.
	 */
	private TableRow row1;
	private TableRow row2;
	private TableRow row3;
	private TableRow row4;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks_layout);
		
		home_btn = (Button)findViewById(R.id.home_btn);
		home_btn.setOnClickListener(home_btn_Clicked);

		row1 = (TableRow)findViewById(R.id.row1);
		row2 = (TableRow)findViewById(R.id.row2);
		row3 = (TableRow)findViewById(R.id.row3);
		row4 = (TableRow)findViewById(R.id.row4);
			
		row1.setOnClickListener(row1_Clicked);
		row2.setOnClickListener(row2_Clicked);
		row3.setOnClickListener(row3_Clicked);
		row4.setOnClickListener(row4_Clicked);
	}
	
	
	/**
	 * Only finishes; unlike the bookmark list screens, it starts no HomeView before closing.
	 */
	private View.OnClickListener home_btn_Clicked =	new View.OnClickListener()
	{  
	    public void onClick(View v){			
    		finish();
	    }
	};
	
	
	/**
	 * Started without finishing this menu, so Back from the opened screen comes back here.
	 */
	private View.OnClickListener row1_Clicked =	new View.OnClickListener()
	{  
	    public void onClick(View view){				
			Intent myintent = new Intent().setClass(Bookmarks.this, Bookmarks_PublicTransport.class);
			startActivity(myintent);
	    }
	};
	
	private View.OnClickListener row2_Clicked = new View.OnClickListener()
	{  
	    public void onClick(View view){
			Intent myintent = new Intent().setClass(Bookmarks.this, Bookmarks_Singapore_Clinics.class);
			startActivity(myintent);
	    }
	};
	
	private View.OnClickListener row3_Clicked =	new View.OnClickListener()
	{  
	    public void onClick(View view){
			Intent myintent = new Intent().setClass(Bookmarks.this, Bookmark_Nearby_Atms.class);
			startActivity(myintent);
	    }
	};
	
	private View.OnClickListener row4_Clicked =	new View.OnClickListener()
	{  
	    public void onClick(View view){
			Intent myintent = new Intent().setClass(Bookmarks.this, Bookmarks_Nearby_Shopping_Centres.class);
			startActivity(myintent);
	    }
	};
}
