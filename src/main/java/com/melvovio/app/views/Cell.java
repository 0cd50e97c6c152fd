package com.melvovio.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.Converter;

/**
 * An action row built in code: an icon followed by a text. UI.addCell adds it to a screen.
 */
public class Cell extends LinearLayout {
	private ImageView icon;
	private TextView text;

	public Cell(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		int pad = (int) Converter.convertDpToPixel(8, context);
		setPadding(pad, pad, pad, pad);

		int size = (int) Converter.convertDpToPixel(32, context);
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams ilp = new LayoutParams(size, size);
		ilp.rightMargin = pad;
		addView(icon, ilp);

		text = new TextView(context);
		text.setTextColor(Color.rgb(34, 34, 34));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setText(String s) {
		text.setText(s);
	}

	public void setIcon(Drawable d) {
		icon.setImageDrawable(d);
	}

	/** Keeps the text on one line, cut off with "..." (for values such as an email address). */
	public void setSingleLine() {
		text.setSingleLine(true);
		text.setEllipsize(TextUtils.TruncateAt.END);
	}
}
