/*
 * Lets the user pick a bus service by its code. onCreate fills the autocomplete box with every
 * bus_code in Bus_Services, and Go checks the typed text against that table before opening
 * BusRoutList with it. Reset only clears the box. All database reads here run on the UI thread.
 */
package com.welnero.utility.Wanderer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

//**Bus Services class. Displays hint text box for user to input the bus code.
//**Checks validity of input by querying the database

public class Bus_Svcs extends Activity {

	private Button go_btn, reset_btn;
	private AutoCompleteTextView bus_number_autocomplete;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_svcs_layout);

		bus_number_autocomplete = (AutoCompleteTextView) findViewById(R.id.bus_number_autocomplete);
		go_btn = (Button) findViewById(R.id.go_btn);
		reset_btn = (Button) findViewById(R.id.reset_btn);

		// set the onClickListener for each button
		go_btn.setOnClickListener(go_btn_Clicked);
		reset_btn.setOnClickListener(reset_btn_Clicked);

		// get hint for hint text box
		DataBaseHelper myDbHelper = new DataBaseHelper(Bus_Svcs.this);

		try {
			myDbHelper.openDataBase();

			SQLiteDatabase db = myDbHelper.getReadableDatabase();

			Cursor cur = db.rawQuery("Select bus_code from Bus_Services", null);
			// With no rows the adapter is never set, so the box offers no hints, but Go still runs
			// its own query and reports no record.
			if (cur.getCount() > 0) {
				ArrayList<String> mylist = new ArrayList<String>();
				cur.moveToFirst();

				for (int i = 0; i < cur.getCount(); i++) {
					mylist.add(cur.getString(0));
					cur.moveToNext();
				}

				String[] values = new String[mylist.size()];
				mylist.toArray(values);
				bus_number_autocomplete.setAdapter(new ArrayAdapter<String>(
						Bus_Svcs.this,
						android.R.layout.simple_dropdown_item_1line, values));
			}
			cur.close();

			db.close();
			myDbHelper.close();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	//**display Toast
	public void MessageBox(String message) {
		Toast.makeText(Bus_Svcs.this, message, Toast.LENGTH_SHORT).show();
	}

	
	//**when go button is clicked
	private View.OnClickListener go_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {
			// Only emptiness is checked here. Whether the code exists is decided by the COUNT
			// query below.
			if (bus_number_autocomplete.getText().length() > 0) {

				DataBaseHelper myDbHelper = new DataBaseHelper(Bus_Svcs.this);
				myDbHelper.openDataBase();

				SQLiteDatabase db = myDbHelper.getReadableDatabase();

				// The typed text is passed as a bound argument, so it is matched as a value and
				// never spliced into the SQL.
				Cursor cur = db.rawQuery("Select COUNT(*) from Bus_Services where bus_code = ?", new String[] { bus_number_autocomplete.getText().toString() });
				cur.moveToFirst();
				// COUNT(*) always yields exactly one row, so column 0 can be read right after
				// moveToFirst. A code stored twice gives a count of 2, which still passes the
				// check.
				int count = cur.getInt(0);
				cur.close();
				if (count > 0) {

					Intent myintent = new Intent().setClass(Bus_Svcs.this,
							BusRoutList.class);
					// The key "bus_svc" must match the one BusRoutList reads in its onCreate, or
					// that screen gets a null service.
					myintent.putExtra("bus_svc",
							bus_number_autocomplete.getText().toString());
					startActivity(myintent);
				}
				// notify user no record found
				else{
					MessageBox("NO RECORD FOUND");
				}
				db.close();
				myDbHelper.close();
			}
			else{
				MessageBox("INCORRECT INPUT");
			}
		}
	};

	//**when reset button is clicked
	private View.OnClickListener reset_btn_Clicked = new View.OnClickListener() {

		public void onClick(View v) {
			bus_number_autocomplete.setText("");
		}
	};
}
