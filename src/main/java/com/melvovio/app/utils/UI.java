package com.melvovio.app.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.views.Cell;
import com.melvovio.pzwlw.R;

/**
 * Small view helpers. They all work on the current screen, App.act.
 */
public class UI {

	public static void show(int id) {
		App.act.findViewById(id).setVisibility(View.VISIBLE);
	}

	/** Hides the view and frees its space (GONE). */
	public static void hide(int id) {
		App.act.findViewById(id).setVisibility(View.GONE);
	}

	public static void setText(int id, String text) {
		((TextView) App.act.findViewById(id)).setText(text);
	}

	/**
	 * Sets the title bar text. "img" shows the app's image on the title bar instead of text.
	 */
	public static void setTitle(String title) {
		TextView tv = (TextView) App.act.findViewById(R.id.textview_header_title);
		if ("img".equals(title)) {
			tv.setText("");
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon, 0, 0, 0);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tv.setText(title);
			tv.setTextColor(LO.titleFontColor);
		}
	}

	/**
	 * The drawable, tinted with colour (MULTIPLY). The tint is not on a private copy: it reaches
	 * the drawables later loaded from the same resource, as the launcher's page markers need.
	 */
	public static Drawable getColorOverlay(int res, int colour) {
		Drawable d = App.act.getResources().getDrawable(res);
		d.setColorFilter(colour, PorterDuff.Mode.MULTIPLY);
		return d;
	}

	/**
	 * Adds an action cell to the screen's R.id.cells container.
	 */
	public static Cell addCell(String text, View.OnClickListener listener, Drawable icon) {
		Cell cell = new Cell(App.act);
		cell.setText(text);
		cell.setIcon(icon);
		cell.setOnClickListener(listener);
		((LinearLayout) App.act.findViewById(R.id.cells)).addView(cell);
		return cell;
	}

	/**
	 * Same as addCell, for values (email, phone): the text stays on one line, ellipsized.
	 */
	public static Cell addCell2(String text, View.OnClickListener listener, Drawable icon) {
		Cell cell = addCell(text, listener, icon);
		cell.setSingleLine();
		return cell;
	}
}
