/*
 * Checks MyLocation's fallbacks through the screens that use it. When no new fix arrives within 20
 * s, the newest last known fix decides which list is shown, and with no fix at all the screen
 * shows its own message.
 */
package com.welnero.utility.Wanderer;

import static com.welnero.utility.Wanderer.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {
    private static Location at(String provider, double latitude, double longitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    @Test
    public void theNewestLastKnownFixServesWhenNoNewOneComes() {
        Nearby_Bus_Stops nearby = open(Nearby_Bus_Stops.class, new Intent());
        ShadowLocationManager device = shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE));
        long now = System.currentTimeMillis();
        // The GPS fix is a minute older than the network fix, so getLastLocation's time comparison
        // must choose the network fix at 1.3204, 103.8438.
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 1.33245, 103.84739, now - 60000));
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 1.3204, 103.8438, now));
        // The app asks again, now that the network provider is on too, and no fix comes.
        nearby.findViewById(R.id.refresh_btn).performClick();
        // Advancing the main looper by 20 s runs the delayed getLastLocation, because no location
        // update is ever sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        ListView list = listed(nearby);
        assertEquals(Arrays.asList("Novena Stn", "Thomson Medical Ctr"), column(list, R.id.text1));
    }

    @Test
    public void withNoFixAtAllTheScreenSaysSo() {
        open(Search_Nearby_Execute.class, new Intent().putExtra("keyword", "atm"));
        // With no fix at all, MyLocation never calls back, so the message has to come from the
        // screen itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitForToast("Could not get your current location!");
    }
}
