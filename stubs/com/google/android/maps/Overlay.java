// A stand-in for the Maps v1 library, which is not served; draws no tiles.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * A layer on a MapView. This base neither draws nor takes taps.
 */
public abstract class Overlay {
	/**
	 * True when the overlay took the tap, so the layers under it do not get it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing to draw in the base layer.
	}
}
