/*
 * Stand-in for the device's Google maps library (com.google.android.maps), which a phone hands to
 * the app through <uses-library> and which no registry serves. Only what ShowRoute calls is here:
 * a MapView that draws its overlays over a plain background (no map tiles), a projection from
 * latitude and longitude to pixels, and a controller that centres and zooms.
 */
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
