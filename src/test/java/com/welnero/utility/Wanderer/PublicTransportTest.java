/*
 * Drives the public-transport screens under Robolectric the way a user would, using the Ui
 * helpers: each test types into a field or taps a row, then takes the next activity the app
 * started with started() or startedIntent() and checks its extras and list texts. Lists and
 * arrival times are filled by background work, so every read of them waits first through listed()
 * or waitUntil(). Robolectric's getNextStartedActivity removes the start it returns, so each test
 * takes started screens in the order the app launched them. The tests share no state beyond the
 * constant list of stop names.
 */
package com.welnero.utility.Wanderer;

import static com.welnero.utility.Wanderer.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicTransportTest {
    /**
     * Stop names in the order they are expected near Toa Payoh Int, nearest first; both the
     * keyword search and the nearby-stops tab must list exactly these.
     */
    private static final List<String> NEAR_TOA_PAYOH_INT =
            Arrays.asList("Toa Payoh Int", "HDB Hub", "Toa Payoh Sports Cplx", "Braddell Stn");

    /**
     * Opens the stop search screen by itself and returns it only once the code field has an
     * adapter, so later steps never run before the screen's own loading has set it.
     */
    private static Bus_Stops busStops() {
        Bus_Stops stops = open(Bus_Stops.class, new Intent());
        waitUntil("hints", () -> ((AutoCompleteTextView) stops.findViewById(R.id.Bus_Stop_Code_AutoComplete)).getAdapter() != null);
        return stops;
    }

    /**
     * Fills one field and presses go; other fields are not cleared, so text from an earlier call
     * stays on the screen unless the test presses reset.
     */
    private static void go(Bus_Stops stops, int field, String text) {
        ((EditText) stops.findViewById(field)).setText(text);
        stops.findViewById(R.id.go_btn).performClick();
    }

    @Test
    public void busStopByCodeListsItsServices() {
        // Starts from the home screen, so the path home row1, then PublicTransport, then its first
        // tab is covered as well.
        HomeView home = Robolectric.buildActivity(HomeView.class).setup().get();
        home.findViewById(R.id.row1).performClick();
        Bus_Stops stops = tab(started(PublicTransport.class), 0);
        AutoCompleteTextView code = stops.findViewById(R.id.Bus_Stop_Code_AutoComplete);
        waitUntil("hints", () -> code.getAdapter() != null);
        // The code field is expected to offer 9 suggestions, and the name field's first one is
        // Novena Stn.
        assertEquals(9, code.getAdapter().getCount());
        assertEquals("Novena Stn", ((AutoCompleteTextView) stops.findViewById(R.id.Bus_Stop_AutoComplete)).getAdapter().getItem(0));

        // Code 52009 opens BusList, whose rows (id 0, the row view itself) read 145, 232 and 57 in
        // that order.
        go(stops, R.id.Bus_Stop_Code_AutoComplete, "52009");
        BusList buses = started(BusList.class);
        listed(buses);
        assertEquals(Arrays.asList("145", "232", "57"), column(buses.getListView(), 0));
    }

    @Test
    public void busStopByNameOpensOnlyOneMatch() {
        Bus_Stops stops = busStops();
        // A name that matches one stop opens it directly: HDB Hub gives code 52071.
        go(stops, R.id.Bus_Stop_AutoComplete, "HDB Hub");
        assertEquals("52071", startedIntent().getStringExtra("bus_stop_code"));
        // Toa Payoh matches several stops and Orchard none; both must give the same toast. The
        // name is the assert message, so a failure shows which input broke.
        for (String name : new String[] {"Toa Payoh", "Orchard"}) {
            go(stops, R.id.Bus_Stop_AutoComplete, name);
            assertEquals(name, "INCORRECT INPUT", toast());
        }
        stops.findViewById(R.id.reset_Btn).performClick();
        go(stops, R.id.Bus_Stop_AutoComplete, "");
        assertEquals("INCORRECT INPUT", toast());
        assertEquals(null, startedIntent());
    }

    @Test
    public void busStopsNearAPlace() {
        // The keyword field opens the search result screen; rows show the name in text1 and a
        // distance such as 95m in text3.
        go(busStops(), R.id.search_keyword, "toa payoh");
        PublicTransport_Bus_Stop_Search search = started(PublicTransport_Bus_Stop_Search.class);
        ListView list = listed(search);
        assertEquals(NEAR_TOA_PAYOH_INT, column(list, R.id.text1));
        assertNearestFirst(column(list, R.id.text3));

        // Row 1 is HDB Hub, so its bus list opens with code 52071.
        tap(list, 1);
        assertEquals("52071", started(BusList.class).getIntent().getStringExtra("bus_stop_code"));
        // Long-pressing row 0 twice must give Bookmarked, then Already in Bookmarks.
        bookmarksOnce(list, 0);

        // The map button waits for a position, so a fix is given; slat is that fix's latitude and
        // dlat HDB Hub's, 1.33210.
        pressButton(row(list, 1));
        fix(search, 1.3330, 103.8460);
        // peekNextStartedActivity leaves the intent queued, so startedIntent() on the next line
        // can still take it.
        waitUntil("route", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent route = startedIntent();
        assertEquals(ShowRoute.class.getName(), route.getComponent().getClassName());
        assertEquals(1.3330, route.getDoubleExtra("slat", 0), 1e-9);
        assertEquals(1.33210, route.getDoubleExtra("dlat", 0), 1e-9);
        assertEquals(R.drawable.marker_bus, route.getIntExtra("marker_id", 0));

        // Filtering narrows the list to one row, and positions then count within the filtered
        // list, so row 0 is Braddell Stn with code 52179.
        list.setFilterText("Braddell");
        waitUntil("the filter", () -> list.getCount() == 1);
        tap(list, 0);
        assertEquals("52179", started(BusList.class).getIntent().getStringExtra("bus_stop_code"));
    }

    @Test
    public void busListOpensNextBusAndBookmarksTheService() {
        go(busStops(), R.id.Bus_Stop_Code_AutoComplete, "52009");
        BusList buses = started(BusList.class);
        listed(buses);
        // Row 1 of 52009's list is service 232, so the arrival screen gets stop code 52009 and
        // shows 232.
        tap(buses.getListView(), 1);
        NextBus next = started(NextBus.class);
        assertEquals("52009", next.getIntent().getStringExtra("bus_stop_code"));
        TextView nextBus = next.findViewById(R.id.next_bus_TV);
        waitUntil("times", () -> nextBus.getText().length() > 0);
        assertEquals("232", ((TextView) next.findViewById(R.id.bus_number_TV)).getText().toString());
        // The next bus shows Arr or minutes; the one after it is always minutes.
        assertTrue(nextBus.getText().toString(), nextBus.getText().toString().matches("Arr|\\d+ min"));
        assertTrue(((TextView) next.findViewById(R.id.subsequence_bus_TV)).getText().toString().matches("\\d+ min"));

        // Bookmarks service 145, row 0 of the bus list, once and then again.
        bookmarksOnce(buses.getListView(), 0);
    }

    /** The arrival page gives a notice row, and no times, where the service does not call. */
    @Test
    public void timesAreNotAvailableForAServiceThatDoesNotStopThere() {
        // Service 145 is asked for at stop 52041; both the next and the following time read Not
        // Available.
        NextBus next = open(NextBus.class, new Intent().putExtra("bus_stop_code", "52041").putExtra("bus_number", "145"));
        TextView nextBus = next.findViewById(R.id.next_bus_TV);
        waitUntil("answer", () -> nextBus.getText().length() > 0);
        assertEquals("Not Available", nextBus.getText().toString());
        assertEquals("Not Available", ((TextView) next.findViewById(R.id.subsequence_bus_TV)).getText().toString());

        // The fare row for 232, direction 0, is written into the app's database before BusStopList
        // for that service and direction is opened, so the list is built with it in the table.
        new DataBaseHelper(app()).getWritableDatabase()
                .execSQL("INSERT INTO fares (bus_number, direction, bus_stop_id, fare_levels) VALUES ('232', 0, 8, 6)");
        ListView list = listed(open(BusStopList.class, new Intent().putExtra("bus_number", "232").putExtra("direction", 0)));
        assertEquals("Novena Stn", column(list, R.id.text1).get(5));
        // Tapping a stop row fills its text3 from background work; for Novena Stn it reads
        // Next:Not Available.
        tap(list, 5);
        TextView times = row(list, 5).findViewById(R.id.text3);
        waitUntil("times", () -> times.getText().length() > 0);
        assertEquals("Next:Not Available", times.getText().toString());
    }

    @Test
    public void aServiceItsDirectionsAndItsStops() {
        Bus_Svcs svcs = tab(open(PublicTransport.class, new Intent()), 1);
        AutoCompleteTextView number = svcs.findViewById(R.id.bus_number_autocomplete);
        // The service field is expected to offer 3 numbers.
        assertEquals(3, number.getAdapter().getCount());
        number.setText("145");
        svcs.findViewById(R.id.go_btn).performClick();
        BusRoutList loop = started(BusRoutList.class);
        listed(loop);
        // Service 145 has two directions: text1 holds each row's first stop and text2 its last, so
        // the rows run Toa Payoh Int to Novena Stn and back.
        assertEquals(Arrays.asList("Toa Payoh Int", "Novena Stn"), column(loop.getListView(), R.id.text1));
        assertEquals(Arrays.asList("Novena Stn", "Toa Payoh Int"), column(loop.getListView(), R.id.text2));
        tap(loop.getListView(), 0);

        BusStopList stops = started(BusStopList.class);
        // Row 0 is passed as direction 1 here, while 232's single row gives direction 0 in
        // busServiceRules.
        assertEquals(1, stops.getIntent().getIntExtra("direction", -1));
        ListView list = listed(stops);
        assertEquals(Arrays.asList("Toa Payoh Int", "HDB Hub", "Toa Payoh Sports Cplx", "Thomson Medical Ctr", "Novena Stn"),
                column(list, R.id.text1));
        tap(list, 1);
        TextView next = row(list, 1).findViewById(R.id.text3);
        waitUntil("times", () -> next.getText().length() > 0);
        // Tapping a stop fills text3 with Next: and text4 with Sub:, each followed by a time.
        assertTrue(next.getText().toString(), next.getText().toString().matches("Next:(Arr|\\d+ min)"));
        assertTrue(((TextView) row(list, 1).findViewById(R.id.text4)).getText().toString().matches("Sub:\\d+ min"));
        bookmarksOnce(list, 1);
    }

    @Test
    public void busServiceRules() {
        Bus_Svcs svcs = open(Bus_Svcs.class, new Intent());
        AutoCompleteTextView number = svcs.findViewById(R.id.bus_number_autocomplete);
        // Number 999 has no record and gives NO RECORD FOUND; after reset the empty field gives
        // INCORRECT INPUT instead.
        number.setText("999");
        svcs.findViewById(R.id.go_btn).performClick();
        assertEquals("NO RECORD FOUND", toast());
        svcs.findViewById(R.id.reset_btn).performClick();
        svcs.findViewById(R.id.go_btn).performClick();
        assertEquals("INCORRECT INPUT", toast());

        // Service 232 has one direction, so its route list has one row, and that row opens
        // direction 0.
        number.setText("232");
        svcs.findViewById(R.id.go_btn).performClick();
        BusRoutList oneWay = started(BusRoutList.class);
        listed(oneWay);
        assertEquals(1, oneWay.getListAdapter().getCount());
        tap(oneWay.getListView(), 0);
        assertEquals(0, startedIntent().getIntExtra("direction", -1));
    }

    @Test
    public void nearbyBusStops() {
        Nearby_Bus_Stops nearby = tab(open(PublicTransport.class, new Intent()), 2);
        // The fix is near Toa Payoh Int, so row 0 is that stop, with code 52009.
        fix(nearby, 1.33245, 103.84739);
        ListView list = listed(nearby);
        assertEquals(NEAR_TOA_PAYOH_INT, column(list, R.id.text1));
        assertEquals("52009", column(list, R.id.text2).get(0));
        assertNearestFirst(column(list, R.id.text3));

        // Row 3 is Braddell Stn: its bus list gets 52179 and its route ends at latitude 1.34040.
        tap(list, 3);
        assertEquals("52179", started(BusList.class).getIntent().getStringExtra("bus_stop_code"));
        bookmarksOnce(list, 3);
        pressButton(row(list, 3));
        Intent route = startedIntent();
        assertEquals(ShowRoute.class.getName(), route.getComponent().getClassName());
        assertEquals(1.34040, route.getDoubleExtra("dlat", 0), 1e-9);

        // Refresh, then a fix near Novena, must replace the rows; column() reads the list's
        // current adapter on each pass, so a new adapter is seen too.
        nearby.findViewById(R.id.refresh_btn).performClick();
        fix(nearby, 1.3204, 103.8438);
        waitUntil("stops near Novena", () -> column(list, R.id.text1).equals(Arrays.asList("Novena Stn", "Thomson Medical Ctr")));
    }
}
