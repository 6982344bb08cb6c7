/*
 * Fetches a walking route between two coordinates from the directions service on a background
 * thread and draws it over a map. onCreate reads the coordinates and marker from the intent and
 * starts performBackgroundTask. Its doInBackground calls getRoad, which builds a Road from the
 * JSON reply; onPostExecute then runs on the UI thread and either shows the distance text and
 * calls showRoad or shows a toast. showRoad frames the map around the route points and adds a
 * RouteOverlay, which redraws the line and both markers on each draw pass. The task's road field
 * is written on the background thread and read only after that work has finished.
 */
package com.welnero.utility.Wanderer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Shows the walking route from the start (extras "slat", "slon") to the destination ("dlat",
 * "dlon") on a map, with its distance. The destination gets the "marker_id" drawable.
 */
public class ShowRoute extends MapActivity {
	private double slat, slon, dlat, dlon;
	private int marker_id;
	private MapView mapView;
	private TextView distance_description;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showroute_layout);

		// A missing extra falls back to 0, so a caller that leaves one out gets a route from or to
		// latitude or longitude 0.
		slat = getIntent().getDoubleExtra("slat", 0);
		slon = getIntent().getDoubleExtra("slon", 0);
		dlat = getIntent().getDoubleExtra("dlat", 0);
		dlon = getIntent().getDoubleExtra("dlon", 0);
		marker_id = getIntent().getIntExtra("marker_id", R.drawable.marker_others);

		mapView = (MapView) findViewById(R.id.mapview);
		distance_description = (TextView) findViewById(R.id.distance_description);

		// Network work has to stay off the UI thread; the map stays empty until onPostExecute
		// hands over a road.
		new performBackgroundTask().execute(this);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}

	public void MessageBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks the directions service for the walking route. Returns null when its status is not OK.
	 * The route points are {latitude, longitude} pairs: the start of each step, then the end of
	 * the last one.
	 */
	private Road getRoad() throws ClientProtocolException, IOException, JSONException {
		HttpClient hc = new DefaultHttpClient();
		// The coordinates go into the URL in Java's default double form, so a start of 1.33245,
		// 103.84739 becomes origin=1.33245,103.84739.
		HttpPost hp = new HttpPost("https://maps.googleapis.com/maps/api/directions/json?origin="
				+ slat + "," + slon + "&destination=" + dlat + "," + dlon + "&mode=walking&sensor=true");
		JSONObject jsObj = new JSONObject(EntityUtils.toString(hc.execute(hp).getEntity()));
		// Any other status gives null, and onPostExecute turns that into the "Could not find a
		// route" toast; a reply without a status throws JSONException, which also ends in null.
		if (!jsObj.getString("status").equals("OK")) {
			return null;
		}
		JSONObject leg = jsObj.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
		JSONArray steps = leg.getJSONArray("steps");

		Road road = new Road();
		road.mDescription = "Distance: " + leg.getJSONObject("distance").getString("text") + " ("
				+ leg.getJSONObject("duration").getString("text") + " walk)";
		// The colour is ARGB with alpha 0xC0, so the line is partly see-through over the map.
		road.mColor = 0xC01565C0;
		road.mWidth = 6;
		// There is one slot per step start plus one for the final end, so three steps give four
		// points. An empty steps array makes the index -1, getJSONObject throws JSONException, and
		// the route fails like any bad reply.
		road.mRoute = new double[steps.length() + 1][];
		for (int i = 0; i < steps.length(); i++) {
			road.mRoute[i] = latLng(steps.getJSONObject(i).getJSONObject("start_location"));
		}
		road.mRoute[steps.length()] = latLng(steps.getJSONObject(steps.length() - 1).getJSONObject("end_location"));

		// These are the requested start and destination, not the route's own end points.
		// RouteOverlay draws markers[i] at mPoints[i], so index 0 must be the start and index 1
		// the destination.
		road.mPoints = new Point[] { new Point(), new Point() };
		road.mPoints[0].mLatitude = slat;
		road.mPoints[0].mLongitude = slon;
		road.mPoints[1].mLatitude = dlat;
		road.mPoints[1].mLongitude = dlon;
		return road;
	}

	private static double[] latLng(JSONObject location) throws JSONException {
		return new double[] { location.getDouble("lat"), location.getDouble("lng") };
	}

	private static GeoPoint geoPoint(double lat, double lon) {
		// GeoPoint takes integer microdegrees, so 1.33245 becomes about 1332450; the cast cuts off
		// any fraction toward zero.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	/** Centres the map on the route and zooms so that all of it shows. */
	private void showRoad(Road road) {
		// The bounds start inverted, so the first point sets both the minimum and the maximum.
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (double[] p : road.mRoute) {
			minLat = Math.min(minLat, p[0]);
			maxLat = Math.max(maxLat, p[0]);
			minLon = Math.min(minLon, p[1]);
			maxLon = Math.max(maxLon, p[1]);
		}
		mapView.getController().setCenter(geoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2));
		// The span is also in microdegrees. A route whose points all share one latitude gives a
		// span of 0 on that axis.
		mapView.getController().zoomToSpan((int) ((maxLat - minLat) * 1E6), (int) ((maxLon - minLon) * 1E6));
		mapView.getOverlays().add(new RouteOverlay(road));
		mapView.invalidate();
	}

	/** Draws the route as a line, with marker_me at the start and marker_id at the destination. */
	class RouteOverlay extends Overlay {
		final Road mRoad;
		private final Drawable[] markers;

		RouteOverlay(Road road) {
			mRoad = road;
			// The drawables are loaded once per overlay, not once per draw, and their order
			// matches mPoints: the user's marker first, then the destination.
			markers = new Drawable[] { getResources().getDrawable(R.drawable.marker_me),
					getResources().getDrawable(marker_id) };
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Overlay.draw runs once for the shadow layer and once for the normal layer; skipping
			// the shadow pass keeps the line from being drawn twice.
			if (shadow) {
				return;
			}
			Projection projection = mapView.getProjection();
			Path path = new Path();
			for (int i = 0; i < mRoad.mRoute.length; i++) {
				// Points are projected again on every draw because their pixel positions change
				// with each pan and zoom.
				android.graphics.Point p = projection.toPixels(geoPoint(mRoad.mRoute[i][0], mRoad.mRoute[i][1]), null);
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(mRoad.mColor);
			paint.setStrokeWidth(mRoad.mWidth);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);

			for (int i = 0; i < mRoad.mPoints.length; i++) {
				android.graphics.Point p = projection.toPixels(geoPoint(mRoad.mPoints[i].mLatitude, mRoad.mPoints[i].mLongitude), null);
				Drawable marker = markers[i];
				// Half the marker's size on each side centres it on the point. The bounds are set
				// before every draw because the same Drawable is reused from frame to frame.
				int w = marker.getIntrinsicWidth() / 2, h = marker.getIntrinsicHeight() / 2;
				marker.setBounds(p.x - w, p.y - h, p.x + w, p.y + h);
				marker.draw(canvas);
			}
		}
	}

	private class performBackgroundTask extends AsyncTask<Context, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(ShowRoute.this);
		private Road road;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait...");
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {
			// road is null after a non-OK status and after any exception caught in doInBackground.
			if (road != null) {
				distance_description.setText(road.mDescription);
				showRoad(road);
			} else {
				MessageBox("Could not find a route");
			}
			// The dialog is closed on both the success path and the failure path.
			if (Dialog.isShowing()) {
				Dialog.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Context... params) {
			// Each exception is only printed, so road stays null and the user sees the failure
			// toast.
			try {
				road = getRoad();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
