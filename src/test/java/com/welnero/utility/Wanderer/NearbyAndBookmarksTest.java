/*
 * Robolectric tests for keyword search near a fix, nearby shopping malls and every bookmark list.
 * Search and mall screens are checked for their result names, their distance order and the route
 * intent each row's button starts. Bookmark tests first insert rows straight into the database
 * with bookmark, then open the list from the bookmarks menu or on its own. They tap rows, delete
 * through the long-press menu and check that the list and a reopened screen both reflect the
 * change. The ATM and shopping centre bookmark tests share bookmarkedPlaces, because both store
 * the same two places and differ only in menu row, screen and marker.
 */
package com.welnero.utility.Wanderer;

import static com.welnero.utility.Wanderer.Ui.*;
import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyAndBookmarksTest {
    /**
     * Types the keyword into the form, presses go and returns the results screen that this starts.
     */
    private static Search_Nearby_Execute searchNearby(Search_Nearby form, String keyword) {
        ((EditText) form.findViewById(R.id.search_string_edittext)).setText(keyword);
        form.findViewById(R.id.go_btn).performClick();
        return started(Search_Nearby_Execute.class);
    }

    private static void bookmark(String sql) {
        // Each call opens a new helper on the same database, so rows inserted here are seen by the
        // screens opened afterwards.
        new DataBaseHelper(app()).getWritableDatabase().execSQL(sql);
    }

    /**
     * Opens the bookmarks menu by its home row, so the row-5 navigation is exercised on the way.
     */
    private static Bookmarks bookmarksMenu() {
        HomeView home = Robolectric.buildActivity(HomeView.class).setup().get();
        home.findViewById(R.id.row5).performClick();
        return started(Bookmarks.class);
    }

    @Test
    public void searchNearby() {
        HomeView home = Robolectric.buildActivity(HomeView.class).setup().get();
        home.findViewById(R.id.row3).performClick();
        Search_Nearby_Execute results = searchNearby(started(Search_Nearby.class), "atm");
        assertEquals("Search Results", ((TextView) results.findViewById(R.id.header_title_TV)).getText().toString());
        fix(results, 1.33245, 103.84739);
        ListView list = listed(results);
        assertEquals(Arrays.asList("OCBC ATM Toa Payoh Central", "POSB ATM HDB Hub", "UOB ATM Braddell"), column(list, R.id.text1));
        assertEquals("480 Lorong 6 Toa Payoh", column(list, R.id.text2).get(1));
        // The distance column must read nearest first.
        assertNearestFirst(column(list, R.id.text3));

        pressButton(row(list, 2));
        Intent route = startedIntent();
        assertEquals(ShowRoute.class.getName(), route.getComponent().getClassName());
        // The third row's button sends that ATM's latitude, 1.33780, as the destination, with the
        // generic marker.
        assertEquals(1.33780, route.getDoubleExtra("dlat", 0), 1e-9);
        assertEquals(R.drawable.marker_others, route.getIntExtra("marker_id", 0));

        // Refresh asks for a location again. The list is updated later, so the test waits until
        // the new fix near Novena leaves a single ATM.
        results.findViewById(R.id.refresh_btn).performClick();
        fix(results, 1.3204, 103.8438);
        waitUntil("ATMs near Novena", () -> column(list, R.id.text1).equals(Collections.singletonList("DBS ATM Novena Square")));
    }

    @Test
    public void searchNearbyRules() {
        Search_Nearby form = Robolectric.buildActivity(Search_Nearby.class).setup().get();
        form.findViewById(R.id.go_btn).performClick();
        assertEquals("You have to give a keyword!", toast());

        Search_Nearby_Execute posb = searchNearby(form, "\"posb atm!\"");
        // The keyword is passed on with its quotes kept and with both the space and the '!' turned
        // into '+': "posb atm!" becomes "posb+atm+".
        assertEquals("\"posb+atm+\"", posb.getIntent().getStringExtra("keyword"));
        fix(posb, 1.33245, 103.84739);
        assertEquals(Collections.singletonList("POSB ATM HDB Hub"), column(listed(posb), R.id.text1));

        Search_Nearby_Execute cinema = searchNearby(form, "cinema");
        fix(cinema, 1.33245, 103.84739);
        // A keyword with no matches gives a toast that names the keyword.
        waitForToast("No cinema found");
    }

    @Test
    public void nearbyShoppingMalls() {
        HomeView home = Robolectric.buildActivity(HomeView.class).setup().get();
        home.findViewById(R.id.row4).performClick();
        Nearby_ShoppingMalls malls = started(Nearby_ShoppingMalls.class);
        fix(malls, 1.3204, 103.8438);
        ListView list = listed(malls);
        assertEquals(Arrays.asList("Novena Square", "Square 2", "United Square"), column(list, R.id.text1));
        assertNearestFirst(column(list, R.id.text3));
        bookmarksOnce(list, 2);

        pressButton(row(list, 2));
        Intent route = startedIntent();
        // The third mall's latitude, 1.31750, becomes the route destination, with the shopping
        // marker.
        assertEquals(1.31750, route.getDoubleExtra("dlat", 0), 1e-9);
        assertEquals(R.drawable.marker_shopping, route.getIntExtra("marker_id", 0));
    }

    @Test
    public void bookmarkedBusStops() {
        bookmark("INSERT INTO bus_stop_bookmarks (bus_stop_code) VALUES ('52009')");
        bookmark("INSERT INTO bus_stop_bookmarks (bus_stop_code) VALUES ('52179')");
        bookmarksMenu().findViewById(R.id.row1).performClick();
        Bookmarks_PublicTransport tabs = started(Bookmarks_PublicTransport.class);
        assertEquals("Bookmarks", ((TextView) tabs.findViewById(R.id.header_title_TV)).getText().toString());
        ListView list = listed(tab(tabs, 0));
        assertEquals(Arrays.asList("52009", "52179"), column(list, 0));
        tap(list, 1);
        assertEquals("52179", started(BusList.class).getIntent().getStringExtra("bus_stop_code"));
        // Deleting through the long-press menu must refresh this list in place, leaving only
        // 52179.
        longPress(list, 0, "Delete");
        assertEquals("Deleted", toast());
        assertEquals(Collections.singletonList("52179"), column(list, 0));
        // Reopening the bus stop tab on its own shows that the delete reached the database.
        assertEquals(Collections.singletonList("52179"), column(listed(open(Bookmarks_PublicTransport_Bus_Stop.class, new Intent())), 0));
    }

    @Test
    public void bookmarkedBusServices() {
        bookmark("INSERT INTO bus_svc_bookmarks (bus_number) VALUES ('145')");
        Bookmarks_PublicTransport tabs = open(Bookmarks_PublicTransport.class, new Intent());
        ListView list = listed(tab(tabs, 1));
        assertEquals(Collections.singletonList("145"), column(list, 0));
        tap(list, 0);
        assertEquals("145", started(BusRoutList.class).getIntent().getStringExtra("bus_svc"));
        longPress(list, 0, "Delete");
        assertEquals("Deleted", toast());
        open(Bookmarks_PublicTransport_Bus_Svc.class, new Intent());
        // With the only bookmark deleted, reopening the screen shows the empty-list toast instead
        // of rows.
        waitForToast("No Item Bookmarked");
    }

    @Test
    public void bookmarkedClinics() {
        bookmark("INSERT INTO Singapore_Clinics_Bookmarks (clinic_id) VALUES (4)");
        bookmarksMenu().findViewById(R.id.row2).performClick();
        ListView list = listed(started(Bookmarks_Singapore_Clinics.class));
        assertEquals(Collections.singletonList("Novena Medical Clinic"), column(list, R.id.clinic_title));
        assertEquals("10 Sinaran Drive", column(list, R.id.clinic_addr_st).get(0));
        tap(list, 0);
        assertEquals(4, started(Singapore_Clinics_Item_Detail.class).getIntent().getIntExtra("clinic_id", 0));
        longPress(list, 0, "Delete");
        assertEquals("Deleted", toast());
        open(Bookmarks_Singapore_Clinics.class, new Intent());
        waitForToast("No item bookmarked!");
    }

    /** Jobs 19 and 20: bookmarked ATMs and shopping centres, with their distances from the fix. */
    private static void bookmarkedPlaces(int row, Class<? extends ListActivity> screen, int marker) {
        bookmarksMenu().findViewById(row).performClick();
        ListActivity places = started(screen);
        fix(places, 1.33245, 103.84739);
        ListView list = listed(places);
        // Seen from the fix at 1.33245, 103.84739, HDB Hub is nearer than Novena Square, so it is
        // listed first in both tables.
        assertEquals(Arrays.asList("HDB Hub", "Novena Square"), column(list, R.id.text1));
        assertEquals(Arrays.asList("480 Lorong 6 Toa Payoh", "238 Thomson Road"), column(list, R.id.text2));
        assertNearestFirst(column(list, R.id.text3));
        pressButton(row(list, 1));
        Intent route = startedIntent();
        assertEquals(ShowRoute.class.getName(), route.getComponent().getClassName());
        // Row 1 is Novena Square, whose stored latitude 1.3204 becomes the destination.
        assertEquals(1.3204, route.getDoubleExtra("dlat", 0), 1e-9);
        assertEquals(marker, route.getIntExtra("marker_id", 0));
        // Removing row 0 must leave only Novena Square in the list.
        longPress(list, 0, "Delete");
        assertEquals("Deleted", toast());
        assertEquals(Collections.singletonList("Novena Square"), column(list, R.id.text1));
    }

    @Test
    public void bookmarkedAtms() {
        // The coordinates are inserted as quoted text, so the screen has to read them from text
        // columns.
        bookmark("INSERT INTO atm_bookmarks (atm_name, atm_loc, atm_latitude, atm_longitude) VALUES ('HDB Hub', '480 Lorong 6 Toa Payoh', '1.33235', '103.8488')");
        bookmark("INSERT INTO atm_bookmarks (atm_name, atm_loc, atm_latitude, atm_longitude) VALUES ('Novena Square', '238 Thomson Road', '1.3204', '103.8438')");
        bookmarkedPlaces(R.id.row3, Bookmark_Nearby_Atms.class, R.drawable.marker_atm);
    }

    @Test
    public void bookmarkedShoppingCentres() {
        bookmark("INSERT INTO shopping_centre_bookmarks (shopping_centre_name, shopping_centre_loc, shopping_centre_latitude, shopping_centre_longitude) VALUES ('HDB Hub', '480 Lorong 6 Toa Payoh', '1.3324', '103.8487')");
        bookmark("INSERT INTO shopping_centre_bookmarks (shopping_centre_name, shopping_centre_loc, shopping_centre_latitude, shopping_centre_longitude) VALUES ('Novena Square', '238 Thomson Road', '1.3204', '103.8438')");
        bookmarkedPlaces(R.id.row4, Bookmarks_Nearby_Shopping_Centres.class, R.drawable.marker_shopping);
    }

    @Test
    public void emptyBookmarkListsSaySo() {
        // Each empty bookmark list must say so in a toast; the ATM and shopping centre screens get
        // a fix first, as their other tests do.
        open(Bookmarks_PublicTransport_Bus_Stop.class, new Intent());
        waitForToast("No Item Bookmarked");
        fix(open(Bookmark_Nearby_Atms.class, new Intent()), 1.33245, 103.84739);
        waitForToast("No ATM bookmarked");
        fix(open(Bookmarks_Nearby_Shopping_Centres.class, new Intent()), 1.33245, 103.84739);
        waitForToast("No Shopping Centre bookmarked");
    }
}
