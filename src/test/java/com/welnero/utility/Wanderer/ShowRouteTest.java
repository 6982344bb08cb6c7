/*
 * Checks ShowRoute from two starts: from the nearby-stops list after a GPS fix, and opened
 * directly with a destination of 0,0. The first reads the distance text and the route overlay's
 * first and last points; the second waits for the failure toast and expects no overlay on the map.
 */
package com.welnero.utility.Wanderer;

import static com.welnero.utility.Wanderer.Ui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowRouteTest {
    @Test
    public void theRouteToANearbyStopAndItsDistance() {
        Nearby_Bus_Stops nearby = open(Nearby_Bus_Stops.class, new Intent());
        // 0.0045 degrees south of HDB Hub's stop: 500 m, a 6 minute walk.
        fix(nearby, 1.32760, 103.84890);
        ListView list = listed(nearby);
        // HDB Hub is found by its text1 name rather than a fixed position, then that row's map
        // button is pressed.
        pressButton(row(list, column(list, R.id.text1).indexOf("HDB Hub")));

        ShowRoute route = started(ShowRoute.class);
        TextView distance = route.findViewById(R.id.distance_description);
        waitUntil("route", () -> distance.getText().length() > 0);
        assertEquals("Distance: 500 m (6 mins walk)", distance.getText().toString());
        MapView map = route.findViewById(R.id.mapview);
        // The first overlay holds the route; its first point is the fix and its last the stop, on
        // the same longitude and 0.0045 degrees apart.
        Road road = ((ShowRoute.RouteOverlay) map.getOverlays().get(0)).mRoad;
        assertArrayEquals(new double[] {1.32760, 103.84890}, road.mRoute[0], 1e-9);
        assertArrayEquals(new double[] {1.33210, 103.84890}, road.mRoute[road.mRoute.length - 1], 1e-9);
    }

    @Test
    public void anAnswerThatIsNotOkShowsAMessage() {
        // A destination of 0,0 must end with the Could not find a route toast, and nothing is
        // added to the map.
        ShowRoute route = open(ShowRoute.class, new Intent().putExtra("slat", 1.33245).putExtra("slon", 103.84739)
                .putExtra("dlat", 0.0).putExtra("dlon", 0.0).putExtra("marker_id", R.drawable.marker_bus));
        waitForToast("Could not find a route");
        assertTrue(((MapView) route.findViewById(R.id.mapview)).getOverlays().isEmpty());
    }
}
