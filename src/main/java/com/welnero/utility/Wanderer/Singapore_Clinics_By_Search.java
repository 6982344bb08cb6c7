/*
 * Collects a search by postal code or by street address and hands it to the results screen.
 * Focusing either field clears the other. The search button sends whichever field has text,
 * preferring the postal code, as a "keyword" extra with "mode" 0 for postal code and 1 for street
 * address; with both empty it shows a toast instead. The reset button clears both fields.
 */
package com.welnero.utility.Wanderer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Singapore_Clinics_By_Search extends Activity  {
	
	private EditText postal_code_text;
    private EditText street_addr_text;
    private Button search_btn;
    private Button reset_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singapore_clinics_tab_search_layout);
        
        search_btn = (Button)findViewById(R.id.search_btn);
        search_btn.setOnClickListener(search_btn_Clicked);
        
        reset_btn = (Button)findViewById(R.id.reset_btn);
        reset_btn.setOnClickListener(reset_btn_Clicked);
        
        postal_code_text = (EditText)findViewById(R.id.postal_code_text);
        postal_code_text.setOnFocusChangeListener(postal_code_text_focus_Changed);
        
        street_addr_text = (EditText)findViewById(R.id.street_address_text);
        street_addr_text.setOnFocusChangeListener(street_addr_text_focus_Changed);
        
    }
    
    private View.OnClickListener search_btn_Clicked = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
        	
            
                // Any non-empty text counts, spaces included; for example "  " has length 2 and is
                // sent as a postal-code search. Postal code is checked first, so when both fields
                // hold text the street address is ignored.
                if(postal_code_text.getText().toString().length()>0){
                	/**
                	 * if postal code is not empty
                	 */
    				Intent myintent = new Intent().setClass(Singapore_Clinics_By_Search.this,Singapore_Clinics_Search_Results.class);	
                    myintent.putExtra("mode", 0);
                    myintent.putExtra("keyword", postal_code_text.getText().toString());
                    startActivity(myintent);
    				
                }else if(street_addr_text.getText().toString().length()>0){                  	
                	/**
                	 * if street address is not empty
                	 */                	
                	Intent myintent = new Intent().setClass(Singapore_Clinics_By_Search.this,Singapore_Clinics_Search_Results.class);	
                    myintent.putExtra("mode", 1);
                    myintent.putExtra("keyword", street_addr_text.getText().toString());
                    startActivity(myintent);
                    
                }else{
                	/**
                	 * both postal code and street address are empty, no search will be processed
                	 */
                	MessageBox("Please input for either postal code or street address!");
                }            
        }
            
    };
    
    private View.OnClickListener reset_btn_Clicked = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			/**
			 * clear both text fields
			 */
			postal_code_text.setText("");
	        street_addr_text.setText("");          
		}
    
    };
    
    private View.OnFocusChangeListener postal_code_text_focus_Changed = new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			/**
			 * if postal_code_text has focus, clear street_addr_text
			 */
			if(hasFocus){
				// Clearing the other field on focus means that after typing in one field the other
				// is empty, so the search mode follows the field last used.
				street_addr_text.setText("");
			}
		}
    	
    };
    
    private View.OnFocusChangeListener street_addr_text_focus_Changed = new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			/**
			 * if street_addr_text has focus, clear postal_code_text
			 */
			if(hasFocus){
				// Mirrors the postal-code listener, so focusing the street field empties the
				// postal code and the search falls through to mode 1.
				postal_code_text.setText("");
			}
			
		}
    	
    };
    
    /**
     * Shows a short toast; the search button uses it for the empty-input message.
     */
    public void MessageBox(String message){
    	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
