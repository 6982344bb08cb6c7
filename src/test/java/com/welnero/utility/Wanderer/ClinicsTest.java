/*
 * Robolectric tests that walk the clinic screens on the sample data from the database asset:
 * browsing by region, clinics near a fix, search by postal code or street, and the detail screen
 * with its route. Each test drives the screens with clicks and then checks which activity was
 * started and with which extras, what the lists show, and which toasts appear. The two list
 * helpers read group texts straight from an expandable list's adapter, and firstChild expands a
 * group and returns the flat list position of its first child. Several screens fill their lists
 * only after loading, so the tests wait for an adapter or for text to appear before they assert
 * anything.
 */
package com.welnero.utility.Wanderer;

import static com.welnero.utility.Wanderer.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClinicsTest {
    /**
     * Each group view is built through the adapter rather than taken from the list's laid-out
     * children, so every group can be read even when the list has no layout yet.
     */
    private static List<String> groups(ExpandableListView list, int id) {
        List<String> texts = new ArrayList<String>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            texts.add(((TextView) adapter.getGroupView(i, false, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Expands the group and returns the list position of its first child. */
    private static int firstChild(ExpandableListView list, int group) {
        list.expandGroup(group);
        idle();
        // Flat positions count the group rows and the rows of expanded children. With only group 0
        // expanded, its first child is at position 1; in aRegionWithNoAreas group 0 has no
        // children and group 1 is expanded, so that first child is at position 2.
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void clinicsByRegion() {
        // Starting from the home screen makes row 2's click part of the path under test.
        HomeView home = Robolectric.buildActivity(HomeView.class).setup().get();
        home.findViewById(R.id.row2).performClick();
        Singapore_Clinics_By_Region regions = tab(started(Singapore_Clinics.class), 0);
        ExpandableListView list = regions.getExpandableListView();
        // The adapter is set only once the regions have loaded, so the test waits for it instead
        // of reading the list at once.
        waitUntil("regions", () -> list.getExpandableListAdapter() != null);
        assertEquals(Arrays.asList("Central", "North-East"), groups(list, R.id.text1));
        int child = firstChild(list, 0);
        assertEquals("Toa Payoh", ((TextView) row(list, child).findViewById(R.id.text1)).getText().toString());
        // child + 1 is the second area of the first region; the next activity must receive it as
        // area_id 2.
        tap(list, child + 1);

        Singapore_Clinics_Area_Clinic_List area = started(Singapore_Clinics_Area_Clinic_List.class);
        assertEquals(2, area.getIntent().getIntExtra("area_id", 0));
        ListView clinics = listed(area);
        assertEquals(Arrays.asList("Novena Medical Clinic", "Thomson Road Clinic"), column(clinics, R.id.clinic_title));
        assertEquals("#B1-05 United Square", column(clinics, R.id.clinic_addr_unit).get(1));
        tap(clinics, 1);
        assertEquals(5, started(Singapore_Clinics_Item_Detail.class).getIntent().getIntExtra("clinic_id", 0));
        bookmarksOnce(clinics, 1);
    }

    @Test
    public void aRegionWithNoAreas() {
        // A region with no areas must still appear as a group, with zero children, and it moves
        // Central to group 1.
        new DataBaseHelper(app()).getWritableDatabase().execSQL("INSERT INTO Singapore_Regions VALUES (0, 'Islands')");
        ExpandableListView list = open(Singapore_Clinics_By_Region.class, new Intent()).getExpandableListView();
        waitUntil("regions", () -> list.getExpandableListAdapter() != null);
        assertEquals(Arrays.asList("Islands", "Central", "North-East"), groups(list, R.id.text1));
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        int child = firstChild(list, 1);
        assertEquals("Toa Payoh", ((TextView) row(list, child).findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void clinicsNearby() {
        Singapore_Clinics_By_Nearby nearby = tab(open(Singapore_Clinics.class, new Intent()), 1);
        fix(nearby, 1.33245, 103.84739);
        ExpandableListView list = nearby.getExpandableListView();
        waitUntil("clinics", () -> list.getExpandableListAdapter() != null);
        List<String> names = groups(list, R.id.title_clinic_name);
        // The seven names are expected in the order the screen lists them from the fix at 1.33245,
        // 103.84739.
        assertEquals(Arrays.asList("HDB Hub Medical Centre", "Toa Payoh Family Clinic", "Toa Payoh Polyclinic",
                "Novena Medical Clinic", "Thomson Road Clinic", "Bishan Family Medicine", "Junction 8 Clinic"), names);
        List<String> distances = groups(list, R.id.clinic_distance);
        // The distance texts end in "m", so a text like 2150m parses to 2150; even the seventh,
        // last clinic must be under 3000.
        assertTrue(distances.toString(), Integer.parseInt(distances.get(6).replace("m", "")) < 3000);

        int child = firstChild(list, 1);
        assertEquals("Blk 190 Lorong 6 Toa Payoh", ((TextView) row(list, child).findViewById(R.id.addr_st)).getText().toString());
        tap(list, child);
        assertEquals(2, started(Singapore_Clinics_Item_Detail.class).getIntent().getIntExtra("clinic_id", 0));
        // The row's button starts the route with the fix as its start and this clinic's
        // coordinates and the clinic marker as its destination.
        pressButton(row(list, child));
        Intent route = startedIntent();
        assertEquals(ShowRoute.class.getName(), route.getComponent().getClassName());
        assertEquals(1.33245, route.getDoubleExtra("slat", 0), 1e-9);
        assertEquals(1.33330, route.getDoubleExtra("dlat", 0), 1e-9);
        assertEquals(R.drawable.marker_clinic, route.getIntExtra("marker_id", 0));
    }

    /** The search's results, once its geocode request has answered. */
    private static Singapore_Clinics_Search_Results search(Singapore_Clinics_By_Search form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
        form.findViewById(R.id.search_btn).performClick();
        Singapore_Clinics_Search_Results results = started(Singapore_Clinics_Search_Results.class);
        settled();
        return results;
    }

    @Test
    public void clinicsNearAPostalCode() {
        Singapore_Clinics_By_Search form = tab(open(Singapore_Clinics.class, new Intent()), 2);
        ListView list = search(form, R.id.postal_code_text, "319260").getListView();
        List<String> names = column(list, R.id.clinic_title);
        assertEquals("Toa Payoh Polyclinic", names.get(0));
        // The message shows the actual list whenever the count of eight is wrong.
        assertEquals(names.toString(), 8, names.size());
        assertTrue(names.contains("Serangoon Central Clinic") && !names.contains("Ang Mo Kio Polyclinic"));
        assertTrue(names.indexOf("HDB Hub Medical Centre") < names.indexOf("Novena Medical Clinic"));

        tap(list, 0);
        assertEquals(1, started(Singapore_Clinics_Item_Detail.class).getIntent().getIntExtra("clinic_id", 0));
        bookmarksOnce(list, 0);
    }

    @Test
    public void clinicSearchRules() {
        Singapore_Clinics_By_Search form = open(Singapore_Clinics_By_Search.class, new Intent());
        form.findViewById(R.id.search_btn).performClick();
        // With both fields empty the form only shows a toast, and no activity is started.
        assertEquals("Please input for either postal code or street address!", toast());
        assertNull(startedIntent());

        // A street address in quotes must still match, and Novena Medical Clinic must come first.
        assertEquals("Novena Medical Clinic", column(search(form, R.id.street_address_text, "\"Thomson Road\"").getListView(),
                R.id.clinic_title).get(0));
        form.findViewById(R.id.reset_btn).performClick();
        // For an address with no nearby clinics the results screen sets no adapter at all, rather
        // than an empty one.
        assertNull(search(form, R.id.street_address_text, "Orchard Road").getListAdapter());
    }

    @Test
    public void clinicDetailAndItsRoute() {
        Singapore_Clinics_Item_Detail detail = open(Singapore_Clinics_Item_Detail.class, new Intent().putExtra("clinic_id", 3));
        // The detail fields are filled after loading, so an empty clinic name means the data has
        // not arrived yet.
        waitUntil("detail", () -> text(detail, R.id.clinic_name).length() > 0);
        assertEquals("Clinic Information", text(detail, R.id.header_title_TV));
        assertEquals("HDB Hub Medical Centre", text(detail, R.id.clinic_name));
        assertEquals("480 Lorong 6 Toa Payoh", text(detail, R.id.addr_st));
        assertEquals("#02-11", text(detail, R.id.addr_unit));
        assertEquals("Singapore 310480", text(detail, R.id.addr_postal));
        assertEquals("Dr Koh Mei Xin", text(detail, R.id.doctors));
        assertEquals("6259 2020", text(detail, R.id.contact));
        assertEquals("Mon-Fri 8.30am - 6.00pm", text(detail, R.id.wkdays_workinghrs));
        assertEquals("Sat 8.30am - 1.00pm", text(detail, R.id.wkend_workinghrs));
        assertEquals("Health screening", text(detail, R.id.special_desc_1));
        // A clinic with only one special service leaves the second field empty.
        assertEquals("", text(detail, R.id.special_desc_2));

        detail.findViewById(R.id.map_btn).performClick();
        // The map button starts the route only after a location arrives, which is why the test
        // then waits for a started activity.
        fix(detail, 1.3204, 103.8438);
        waitUntil("route", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent route = startedIntent();
        assertEquals(ShowRoute.class.getName(), route.getComponent().getClassName());
        assertEquals(1.3204, route.getDoubleExtra("slat", 0), 1e-9);
        // dlon is clinic 3's own longitude, while the start is the fix that was supplied.
        assertEquals(103.84870, route.getDoubleExtra("dlon", 0), 1e-9);
    }
}
