/*
 * Clicks each of the five home rows in turn and checks that each one starts its own screen,
 * matched by the started intent's class name.
 */
package com.welnero.utility.Wanderer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {
    @Test
    public void eachRowOpensItsScreen() {
        HomeView home = Robolectric.buildActivity(HomeView.class).setup().get();
        int[] rows = {R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5};
        Class<?>[] screens = {PublicTransport.class, Singapore_Clinics.class, Search_Nearby.class,
                Nearby_ShoppingMalls.class, Bookmarks.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each loop pass reads only
            // the intent from its own click.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
