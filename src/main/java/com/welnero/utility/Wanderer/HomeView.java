package com.welnero.utility.Wanderer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

/**
 * Main menu, the launcher activity. Each of the five table rows opens one part of the app.
 */
public class HomeView extends Activity {
	
	private TableRow row1;
	private TableRow row2;
	private TableRow row3;
	private TableRow row4;
	private TableRow row5;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		row1 = (TableRow)findViewById(R.id.row1);
		row2 = (TableRow)findViewById(R.id.row2);
		row3 = (TableRow)findViewById(R.id.row3);
		row4 = (TableRow)findViewById(R.id.row4);
		row5 = (TableRow)findViewById(R.id.row5);
			
		row1.setOnClickListener(row_Clicked(PublicTransport.class));
		row2.setOnClickListener(row_Clicked(Singapore_Clinics.class));
		row3.setOnClickListener(row_Clicked(Search_Nearby.class));
		row4.setOnClickListener(row_Clicked(Nearby_ShoppingMalls.class));
		row5.setOnClickListener(row_Clicked(Bookmarks.class));
	}
	
	
	/**
	 * Row 1 opens public transport, row 2 clinics, row 3 search nearby, row 4 nearby shopping
	 * malls and row 5 bookmarks.
	 */
	private View.OnClickListener row_Clicked(final Class<?> screen)
	{
		return new View.OnClickListener()
		{  
		    public void onClick(View view){				
				Intent myintent = new Intent().setClass(HomeView.this, screen);
				startActivity(myintent);
		    }
		};
	}
}
