// A stand-in for the Maps v1 library, which is not served; draws no tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the overlays of the area its controller keeps. Points are placed linearly: the span fills
 * the middle of the view, the border left over keeps markers at the edges whole.
 */
public class MapView extends View {
	private static final float INNER = 0.8f;
	/** Size in px of each built-in zoom button, bottom right. */
	private static final int BUTTON = 60;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean zoomControls;

	{
		paint.setTextSize(BUTTON * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows "+" and "-" buttons that halve and double the span.
	 */
	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The layers, bottom first. Changes show at the next redraw.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	Point toPixels(GeoPoint p) {
		GeoPoint c = controller.getCenter();
		return new Point(
				Math.round(getWidth() / 2f + (p.getLongitudeE6() - c.getLongitudeE6()) * getWidth() * INNER / controller.getLongitudeSpan()),
				Math.round(getHeight() / 2f - (p.getLatitudeE6() - c.getLatitudeE6()) * getHeight() * INNER / controller.getLatitudeSpan()));
	}

	GeoPoint fromPixels(float x, float y) {
		GeoPoint c = controller.getCenter();
		return new GeoPoint(
				c.getLatitudeE6() + Math.round((getHeight() / 2f - y) * controller.getLatitudeSpan() / (getHeight() * INNER)),
				c.getLongitudeE6() + Math.round((x - getWidth() / 2f) * controller.getLongitudeSpan() / (getWidth() * INNER)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);

		if (zoomControls) {
			canvas.drawText("+", getWidth() - BUTTON * 1.5f, getHeight() - BUTTON * 0.3f, paint);
			canvas.drawText("-", getWidth() - BUTTON * 0.5f, getHeight() - BUTTON * 0.3f, paint);
		}
	}

	/**
	 * A tap goes to the zoom buttons, or as a point to the overlays, top first, until one takes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX(), y = event.getY();
			if (zoomControls && y > getHeight() - BUTTON && x > getWidth() - 2 * BUTTON) {
				// "+" halves the span, "-" doubles it.
				boolean in = x < getWidth() - BUTTON;
				int lat = controller.getLatitudeSpan(), lon = controller.getLongitudeSpan();
				controller.zoomToSpan(in ? lat / 2 : lat * 2, in ? lon / 2 : lon * 2);
				return true;
			}

			GeoPoint p = fromPixels(x, y);
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this))
					break;
			}
		}
		return true;
	}
}
