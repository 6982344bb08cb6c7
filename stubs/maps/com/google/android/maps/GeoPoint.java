/*
 * Stand-in for the device's Google maps library (com.google.android.maps), which a phone hands to
 * the app through <uses-library> and which no registry serves. Only what ShowRoute calls is here:
 * a MapView that draws its overlays over a plain background (no map tiles), a projection from
 * latitude and longitude to pixels, and a controller that centres and zooms.
 */
package com.google.android.maps;

/** A position in micro-degrees. */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
