/*
 * Checks that the first open builds the database from the SQL asset with its sample row counts and
 * an empty bookmark table. It also checks that a bookmark written through one helper is still
 * there when a new helper opens the same file, so the stored data survives closing the helper.
 */
package com.welnero.utility.Wanderer;

import static com.welnero.utility.Wanderer.Ui.app;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {
    private static int count(SQLiteDatabase db, String table) {
        Cursor cur = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cur.moveToFirst();
        return cur.getInt(0);
    }

    @Test
    public void theDatabaseComesFromTheAssetAndKeepsBookmarks() {
        DataBaseHelper helper = new DataBaseHelper(app());
        helper.openDataBase();
        SQLiteDatabase db = helper.getReadableDatabase();
        assertEquals(9, count(db, "Bus_Stops"));
        assertEquals(9, count(db, "Bus_Stop_POI"));
        assertEquals(11, count(db, "Singapore_Clinics"));
        // Bookmark tables start empty; only the sample data tables carry rows.
        assertEquals(0, count(db, "bus_svc_bookmarks"));
        ContentValues values = new ContentValues();
        values.put("bus_number", "57");
        db.insert("bus_svc_bookmarks", null, values);
        db.close();
        helper.close();

        // A fresh helper on the same database name must read the row written before both close
        // calls.
        Cursor cur = new DataBaseHelper(app()).getReadableDatabase().rawQuery("SELECT bus_number FROM bus_svc_bookmarks", null);
        cur.moveToFirst();
        assertEquals("57", cur.getString(0));
        assertEquals(true, app().getDatabasePath("bus_svc.db").exists());
    }
}
