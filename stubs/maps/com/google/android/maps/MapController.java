/*
 * Stand-in for the device's Google maps library (com.google.android.maps), which a phone hands to
 * the app through <uses-library> and which no registry serves. Only what ShowRoute calls is here:
 * a MapView that draws its overlays over a plain background (no map tiles), a projection from
 * latitude and longitude to pixels, and a controller that centres and zooms.
 */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }

    /** Zooms so that the given spans, in micro-degrees, fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mapView.latSpanE6 = Math.max(latSpanE6, MapView.MIN_SPAN_E6);
        mapView.lonSpanE6 = Math.max(lonSpanE6, MapView.MIN_SPAN_E6);
        mapView.invalidate();
    }
}
