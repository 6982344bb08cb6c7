/*
 * Bookmarks screen with two tabs, each hosting its own activity through an intent: bus stops
 * first, bus services second, with tab 0 shown on opening. The home button only finishes this
 * activity.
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

public class Bookmarks_PublicTransport extends TabActivity {
	
	private Button home_btn;
	private TextView header_title;

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
	 	super.onCreate(savedInstanceState);
	 	setContentView(R.layout.tabhost_layout);
	 	
	 	home_btn = (Button)findViewById(R.id.home_btn);
		home_btn.setOnClickListener(home_btn_Clicked);
		header_title =  (TextView)findViewById(R.id.header_title_TV);
		header_title.setText(getResources().getString(R.string.bookmarks_menu));
	 	
	 	TabHost tabhost = getTabHost();
	 	
	 	// Resources to reference the icons
    	Resources resources = getResources();
    	
       	// BusStop
    	Intent myIntent = new Intent().setClass(this, Bookmarks_PublicTransport_Bus_Stop.class);
    	// An empty label leaves the drawable as the only visible indicator; the tag "bus_stop"
    	// names the tab within the host.
    	TabHost.TabSpec spec = tabhost.newTabSpec("bus_stop").setIndicator("",
    	                        resources.getDrawable(R.drawable.publictransport_tab_bus_stops)).setContent(myIntent);
    	tabhost.addTab(spec);
    	
    	// Bus Service
    	myIntent = new Intent().setClass(this, Bookmarks_PublicTransport_Bus_Svc.class);
       	spec = tabhost.newTabSpec("bus_svc").setIndicator("",
       	                    resources.getDrawable(R.drawable.publictransport_tab_bus_svcs)).setContent(myIntent);
       	tabhost.addTab(spec); 
       	
       	// Index 0 is the bus stop tab, the first one added.
       	tabhost.setCurrentTab(0);
	}
	
	/**
	 * Only finishes this screen; nothing else is started.
	 */
	private View.OnClickListener home_btn_Clicked = new View.OnClickListener(){
	    public void onClick(View v){
	    	finish();
		}
	};
}
