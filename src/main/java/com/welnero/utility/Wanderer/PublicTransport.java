/*
 * Builds a three-tab screen, with the tabs bus stops, bus services and nearby bus stops, and each
 * tab hosts its own activity that is started through an Intent. The header text comes from a
 * string resource, and the home button closes this screen.
 */
package com.welnero.utility.Wanderer;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

public class PublicTransport extends TabActivity {
	private TextView header_title;
	private Button home_btn;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost_layout);
		
		home_btn = (Button)this.findViewById(R.id.home_btn);
	    home_btn.setOnClickListener(home_btn_Clicked);
	    header_title = (TextView)this.findViewById(R.id.header_title_TV);
	    header_title.setText(this.getResources().getString(R.string.public_transport_menu));
	    
        TabHost tabhost = getTabHost();
        Resources res = getResources(); // Resource object to get Drawables
        Intent myIntent;
        TabHost.TabSpec spec;
        
        myIntent = new Intent().setClass(this,Bus_Stops.class);
        // Each tab is given an empty label, so it shows only its drawable as an icon. The tag
        // string is what identifies the tab inside the TabHost.
        spec = tabhost.newTabSpec("bus_stops").setIndicator("",res.getDrawable(R.drawable.publictransport_tab_bus_stops)).setContent(myIntent);
        tabhost.addTab(spec);

        myIntent = new Intent().setClass(this,Bus_Svcs.class);
        spec = tabhost.newTabSpec("bus_svcs").setIndicator("",res.getDrawable(R.drawable.publictransport_tab_bus_svcs)).setContent(myIntent);
        tabhost.addTab(spec);
        
        myIntent = new Intent().setClass(this,Nearby_Bus_Stops.class);
        spec = tabhost.newTabSpec("nearby_bus_stops").setIndicator("",res.getDrawable(R.drawable.publictransport_tab_nearby_bus_stops)).setContent(myIntent);
        tabhost.addTab(spec);
        // Tab index 0 is the first tab added, the bus stops list, so that tab opens first.
        tabhost.setCurrentTab(0);
    }
	
	private View.OnClickListener home_btn_Clicked = new View.OnClickListener(){
	 	public void onClick(View v) {
	 		// finish() ends this activity and goes back to whatever started it, rather than
	 		// starting a new home screen.
	 		finish();
	 	}
	 };
}
