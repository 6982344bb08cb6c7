package com.welnero.utility.Wanderer;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Hosts three tabs, each running its own activity: clinics by region, nearby clinics and clinic
 * search.
 */
public class Singapore_Clinics extends TabActivity {
	
	
	private Button home_btn;
	private TextView header_title;
	
	private View.OnClickListener home_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {
			Singapore_Clinics.this.finish();
			
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost_layout);
        home_btn = (Button) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(home_btn_Clicked);		
		header_title = (TextView) findViewById(R.id.header_title_TV);
		header_title.setText(getResources().getString(R.string.singapore_clinics_title));
		
        TabHost tabhost = getTabHost(); // The activity TabHost
        TabHost.TabSpec spec; // Reusable TabSpec for each tab
        Resources resources = getResources();
        Intent myIntent; // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        myIntent = new Intent().setClass(this, Singapore_Clinics_By_Region.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabhost.newTabSpec("region").setIndicator("",
        		resources.getDrawable(R.drawable.singapore_clinics_tab_region))
                      .setContent(myIntent);
        tabhost.addTab(spec);

        // Do the same for the other tabs
        myIntent = new Intent().setClass(this, Singapore_Clinics_By_Nearby.class);
        spec = tabhost.newTabSpec("nearby").setIndicator("", resources.getDrawable(R.drawable.singapore_clinics_tab_nearby))
                      .setContent(myIntent);
        tabhost.addTab(spec);

            
        myIntent = new Intent().setClass(this, Singapore_Clinics_By_Search.class);
        spec = tabhost.newTabSpec("search").setIndicator("", resources.getDrawable(R.drawable.singapore_clinics_tab_search))
                      .setContent(myIntent);
        tabhost.addTab(spec);

        
        // Index 0 is the region tab, because indices follow the order of the addTab calls.
        tabhost.setCurrentTab(0);
    }
}
