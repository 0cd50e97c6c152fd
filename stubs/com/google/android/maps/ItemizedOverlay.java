// A stand-in for the Maps v1 library, which is not served; draws no tiles.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of markers, one per item, all drawn with the default marker.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** How far from an item, as a share of the span, a tap still hits it. */
	private static final double TOLERANCE = 0.1;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds so the drawable's bottom centre is on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	/**
	 * Reads the items through createItem; needed after every change of them.
	 */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Called with the item that was tapped; true when handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * The item nearest to the tap, within the tolerance on both axes, gets it.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		MapController c = mapView.getController();
		double best = TOLERANCE;
		int nearest = -1;
		for (int i = 0; i < items.size(); i++) {
			GeoPoint q = items.get(i).getPoint();
			double d = Math.max(Math.abs(q.getLatitudeE6() - p.getLatitudeE6()) / (double) c.getLatitudeSpan(),
					Math.abs(q.getLongitudeE6() - p.getLongitudeE6()) / (double) c.getLongitudeSpan());
			if (d <= best) {
				best = d;
				nearest = i;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point pt = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(pt.x, pt.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
