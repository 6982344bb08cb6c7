/*
 * Reads a search keyword from a text field, turns spaces and a fixed set of punctuation into '+',
 * and opens Search_Nearby_Execute with the result under the "keyword" extra. An empty field shows
 * a toast instead. Reset clears the field and Home closes the screen. The text field is looked up
 * after the listeners are attached, which works because the handlers read it only when clicked.
 */
package com.welnero.utility.Wanderer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Search_Nearby extends Activity {
	//Variables declaration
	private EditText search_string_edittext;
	private Button go_btn;
	private Button reset_btn;	
	private Button home_btn;
	
	// Action handler when click Go Button
	private View.OnClickListener go_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {
			// Each of these becomes '+', the same as a space, so the keyword passed on holds none
			// of them; e.g. "atm? near" becomes "atm?+near" and then "atm++near".
			char[] prohibitedchars={'/','\\','\'','.','|','?','&','*','%','$','@','~','!','`',';',':','{','}','[',']','_'};
			String  keyword = search_string_edittext.getText().toString();
			// Only the raw length is checked, so a keyword of spaces alone passes and becomes all
			// '+'.
			if (keyword.length()>0) {
				keyword = keyword.replace(' ', '+');
				for (int i=0;i<prohibitedchars.length;i++){
					keyword=keyword.replace(prohibitedchars[i], '+');
				}				
				Intent myintent = new Intent().setClass(Search_Nearby.this, Search_Nearby_Execute.class);
				myintent.putExtra("keyword", keyword);
				startActivity(myintent);
				
					
				
			}
			else{
				MessageBox("You have to give a keyword!");
			}
			
			
					
		}
	};
	
	// Action handler when click Home Button
	private View.OnClickListener home_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {

			Search_Nearby.this.finish();
			
		}
	};
	
	// Action handler when click Reset Button
	private View.OnClickListener reset_btn_Clicked = new View.OnClickListener() {
		public void onClick(View v) {
			search_string_edittext.setText("");
		}
	};


    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_nearby_things_layout);	
        
        // Initiate variables
        go_btn = (Button) findViewById(R.id.go_btn);
    	reset_btn = (Button) findViewById(R.id.reset_btn);
    	home_btn = (Button) findViewById(R.id.home_btn);
    	
    	//Assign handlers for Click Action Event
    	home_btn.setOnClickListener(home_btn_Clicked);
    	reset_btn.setOnClickListener(reset_btn_Clicked);
    	go_btn.setOnClickListener(go_btn_Clicked);
    	
    	search_string_edittext = (EditText) findViewById(R.id.search_string_edittext);
    	
    	
    }

    //Show message at the buttom of the screen for a few seconds
    public void MessageBox(String message){
    	// Used by the Go handler to report an empty keyword; LENGTH_SHORT keeps the message up
    	// only briefly.
    	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    	
    }    
    
   
    
}
