package com.welnero.utility.Wanderer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's database, named by the bus_svc_db string. On first use it is created from the SQL
 * file in assets: the schema with its sample data, one statement per ';'.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String SQL_ASSET = "bus_svc.sql";

	private Context myContext;

	public DataBaseHelper(Context context) {
		super(context, context.getString(R.string.bus_svc_db), null, 1);
		this.myContext = context;
	}

	/**
	 * Opens the database, creating it from the asset first if it does not exist yet.
	 */
	public void openDataBase() {
		getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = myContext.getAssets().open(SQL_ASSET);
			Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*");
			while (statements.hasNext()) {
				db.execSQL(statements.next());
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("Could not read " + SQL_ASSET, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
