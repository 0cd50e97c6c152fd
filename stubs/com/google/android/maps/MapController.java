// A stand-in for the Maps v1 library, which is not served; draws no tiles.
package com.google.android.maps;

/**
 * Keeps what a MapView shows: the centre and the span (microdegrees) from edge to edge.
 */
public class MapController {
	private static final int WORLD_LAT = 180000000, WORLD_LON = 360000000;
	/** About 100 m, so a single marker still gets a span to be drawn in. */
	private static final int MIN_SPAN = 1000;

	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private int latSpan = WORLD_LAT, lonSpan = WORLD_LON;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Level 1 shows the whole world, each level up halves the span.
	 */
	public int setZoom(int zoomLevel) {
		int level = Math.max(1, Math.min(zoomLevel, 21));
		zoomToSpan(WORLD_LAT >> (level - 1), WORLD_LON >> (level - 1));
		return level;
	}

	public void animateTo(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		latSpan = Math.max(MIN_SPAN, Math.min(latSpanE6, WORLD_LAT));
		lonSpan = Math.max(MIN_SPAN, Math.min(lonSpanE6, WORLD_LON));
		mapView.invalidate();
	}

	GeoPoint getCenter() {
		return center;
	}

	int getLatitudeSpan() {
		return latSpan;
	}

	int getLongitudeSpan() {
		return lonSpan;
	}
}
