// Stand-in for Google Maps' GoogleMap (play-services-maps, a map renderer): no tiles, a plain view
// that draws each marker at its place around the camera's target (Web Mercator at the camera's
// zoom) and passes a tap on to the marker click listener, else to the map click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a flat colour and each marker's icon, placed by Web Mercator around the camera's target,
 * with no tiles, unlike Google Maps; a tap goes to the topmost marker under it.
 */
public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final View view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private LatLng target = new LatLng(0, 0);
	private float zoom;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap(Context context) {
		view = new MapView(context);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		view.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** The world is 256 dp wide at zoom 0 and doubles with each step. */
	private double worldSize() {
		return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	private PointF project(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		double x = (point.longitude + 180) / 360;
		double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
		return new PointF((float) (x * worldSize()), (float) (y * worldSize()));
	}

	/** Where a place lies on the view, the camera's target being at its centre. */
	private PointF toScreen(LatLng point) {
		PointF p = project(point), centre = project(target);
		return new PointF(view.getWidth() / 2f + p.x - centre.x, view.getHeight() / 2f + p.y - centre.y);
	}

	private LatLng fromScreen(float sx, float sy) {
		PointF centre = project(target);
		double x = (centre.x + sx - view.getWidth() / 2f) / worldSize();
		double y = (centre.y + sy - view.getHeight() / 2f) / worldSize();
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	private Rect bounds(Marker marker) {
		MarkerOptions options = marker.options;
		Drawable icon = options.icon.drawable(view.getContext());
		PointF at = toScreen(options.position);
		int left = (int) (at.x - options.anchorU * icon.getIntrinsicWidth());
		int top = (int) (at.y - options.anchorV * icon.getIntrinsicHeight());
		return new Rect(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
	}

	private class MapView extends View {

		MapView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.rgb(222, 232, 214));
			for (Marker marker : markers) {
				Drawable icon = marker.options.icon.drawable(getContext());
				icon.setBounds(bounds(marker));
				icon.draw(canvas);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_UP) return mapClickListener != null || markerClickListener != null;
			for (int i = markers.size() - 1; i >= 0; i--) {
				Marker marker = markers.get(i);
				if (bounds(marker).contains((int) event.getX(), (int) event.getY())) {
					if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
					break;
				}
			}
			// Here a marker tap whose listener is missing or returns false also reaches the map
			// click listener; Google Maps gives no map click for a tap on a marker.
			if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
			return true;
		}
	}
}
