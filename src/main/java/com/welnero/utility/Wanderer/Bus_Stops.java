package com.welnero.utility.Wanderer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

//**Bus_Stops activity that allows user to search for bus stops using bus stop name, bus stop code, or search keyword. 
//**When user presses Go button, it checks which input field have value.
//**proceeds to other activity accordingly

public class Bus_Stops extends Activity {

	private Button go_btn, reset_btn;
	private EditText search_keyword;
	private AutoCompleteTextView bus_stop_code_autocomplete;
	private AutoCompleteTextView bus_stop_name_autocomplete;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_stops_layout);

		// calling all the resources
		go_btn = (Button) findViewById(R.id.go_btn);
		reset_btn = (Button) findViewById(R.id.reset_Btn);

		// set the onClickListener for each button
		go_btn.setOnClickListener(go_btn_Clicked);
		reset_btn.setOnClickListener(reset_btn_Clicked);

		search_keyword = (EditText) findViewById(R.id.search_keyword);
		bus_stop_code_autocomplete = (AutoCompleteTextView) findViewById(R.id.Bus_Stop_Code_AutoComplete);
		bus_stop_name_autocomplete = (AutoCompleteTextView) findViewById(R.id.Bus_Stop_AutoComplete);

		// when bus stop hint box is focused, clear other 2 hint boxes
		bus_stop_name_autocomplete
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						// Clearing the other fields usually leaves only one filled in when Go is
						// pressed.
						if (hasFocus) {

							search_keyword.setText("");
							bus_stop_code_autocomplete.setText("");
						}

					}

				});

		// when bus stop code box is focused, clear other 2 hint boxes
		bus_stop_code_autocomplete
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {

							search_keyword.setText("");
							bus_stop_name_autocomplete.setText("");
						}

					}

				});

		// when searchkeyword hint box is focused, clear other 2 hint boxes
		search_keyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					bus_stop_name_autocomplete.setText("");
					bus_stop_code_autocomplete.setText("");
				}

			}

		});
		
		//set the hint for the bus code and name views
		new performBackgroundTask().execute(Bus_Stops.this);
	}

	//**display a toast
	public void MessageBox(String message) {
		Toast.makeText(Bus_Stops.this, message, Toast.LENGTH_SHORT).show();
	}

	

	//**when go button is clicked
	private View.OnClickListener go_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {
			//if search is done via bus code
			if (bus_stop_code_autocomplete.getText().toString().length() == 5) {

				Intent myintent = new Intent().setClass(Bus_Stops.this,
						BusList.class);
				myintent.putExtra("bus_stop_code",
						bus_stop_code_autocomplete.getText().toString());
				startActivity(myintent);
			}
			//if search is done via bus name
			else if (bus_stop_name_autocomplete.getText().toString().length() > 0) {

				DataBaseHelper myDbHelper = new DataBaseHelper(Bus_Stops.this);

				try {
					myDbHelper.openDataBase();

					SQLiteDatabase db = myDbHelper.getReadableDatabase();

					// The name is matched as a substring (%text%). Only a single match opens
					// BusList. No match or several matches (for example, a fragment shared by many
					// stops) shows "INCORRECT INPUT".
					Cursor cur = db
							.rawQuery(
									"Select Bus_Stop_Code from Bus_Stops Where Bus_Stop_Name LIKE ?",
									new String[] { "%"
											+ bus_stop_name_autocomplete
													.getText().toString()
											+ "%" });
					if (cur.getCount() == 1) {
						cur.moveToFirst();

						Intent myintent = new Intent().setClass(
								Bus_Stops.this, BusList.class);
						myintent.putExtra("bus_stop_code", cur.getString(0));
						startActivity(myintent);
					}
					else{
						MessageBox("INCORRECT INPUT");
					}
					cur.close();

					db.close();
					myDbHelper.close();
				} catch (SQLException sqle) {
					throw sqle;
				}
				myDbHelper.close();
			}
			//if search is done via search keyword
			else if (search_keyword.getText().toString().length() > 0) {
				// Spaces become '+' before the keyword is passed on, so "orchard road" becomes
				// "orchard+road".
				String keyword = search_keyword.getText().toString()
						.replaceAll(" ", "+");

				Intent myintent = new Intent().setClass(Bus_Stops.this,
						PublicTransport_Bus_Stop_Search.class);
				myintent.putExtra("keyword", keyword);
				startActivity(myintent);
			}
			//if no input
			else{
				MessageBox("INCORRECT INPUT");
			}
		}

	};

	//**when reset button is clicked
	private View.OnClickListener reset_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {
			bus_stop_code_autocomplete.setText("");
			bus_stop_name_autocomplete.setText("");
			search_keyword.setText("");
		}
	};

	//**get value for autohint boxes
	private class performBackgroundTask extends
			AsyncTask<Context, Void, Void> {

		ArrayList<String> mylist;
		ArrayList<String> bus_stop_code;

		private ProgressDialog Dialog = new ProgressDialog(Bus_Stops.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait...");
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (Dialog.isShowing()) {
				Dialog.dismiss();
			}

			//set hint for bus name hint box
			String[] values = new String[mylist.size()];
			mylist.toArray(values);
			bus_stop_name_autocomplete.setAdapter(new ArrayAdapter<String>(
					Bus_Stops.this,
					android.R.layout.simple_dropdown_item_1line, values));

			//set hint for bus code hint box
			String[] values2 = new String[bus_stop_code.size()];
			bus_stop_code.toArray(values2);
			bus_stop_code_autocomplete.setAdapter(new ArrayAdapter<String>(
					Bus_Stops.this,
					android.R.layout.simple_dropdown_item_1line, values2));

		}

		@Override
		protected Void doInBackground(Context... params) {
			// params[0] is the activity passed to execute in onCreate.
			DataBaseHelper myDbHelper = new DataBaseHelper(params[0]);
			try {
				myDbHelper.openDataBase();
				SQLiteDatabase db = myDbHelper.getReadableDatabase();
				Cursor cur = db
						.rawQuery(
								"Select Bus_Stop_Name, Bus_Stop_Code from Bus_Stops ORDER BY Bus_Stop_Code",
								null);
				if (cur.getCount() > 0) {
					mylist = new ArrayList<String>();
					bus_stop_code = new ArrayList<String>();
					cur.moveToFirst();

					for (int i = 0; i < cur.getCount(); i++) {
						mylist.add(cur.getString(0));
						bus_stop_code.add(cur.getString(1));
						cur.moveToNext();
					}
				}
				cur.close();

				db.close();
				myDbHelper.close();
			} catch (SQLException sqle) {
				throw sqle;
			}
			myDbHelper.close();

			return null;
		}
	}
}
