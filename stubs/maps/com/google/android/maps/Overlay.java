/*
 * Stand-in for the device's Google maps library (com.google.android.maps), which a phone hands to
 * the app through <uses-library> and which no registry serves. Only what ShowRoute calls is here:
 * a MapView that draws its overlays over a plain background (no map tiles), a projection from
 * latitude and longitude to pixels, and a controller that centres and zooms.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map; MapView calls draw for each of its overlays. */
public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
