/*
 * Stand-in for the device's Google maps library (com.google.android.maps), which a phone hands to
 * the app through <uses-library> and which no registry serves. Only what ShowRoute calls is here:
 * a MapView that draws its overlays over a plain background (no map tiles), a projection from
 * latitude and longitude to pixels, and a controller that centres and zooms.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A map: a plain background with the overlays drawn over it, in the order of the list. */
public class MapView extends View {
    /** About 100 m: the least span the view zooms to. */
    static final int MIN_SPAN_E6 = 1000;
    private static final int BACKGROUND = 0xFFEDE9DF;
    /** Part of the view that a span zoomed to fills, leaving a margin for markers. */
    private static final double FILL = 0.8;

    GeoPoint center = new GeoPoint(0, 0);
    int latSpanE6 = 180000000;
    int lonSpanE6 = 360000000;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    /** Plain scaling around the centre: at Singapore's latitude a degree is nearly square. */
    public Projection getProjection() {
        final double scale = Math.min(getWidth() / (double) lonSpanE6, getHeight() / (double) latSpanE6) * FILL;
        return new Projection() {
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) {
                    out = new Point();
                }
                out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
                out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
                return out;
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }
}
