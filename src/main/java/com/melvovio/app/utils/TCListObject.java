package com.melvovio.app.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.pzwlw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a list screen: a text with up to three sub lines, an icon (url or default resource)
 * and an optional arrow. Lists mix these with plain Strings, which show as separators.
 */
public class TCListObject {
	private String id, text, sub1, sub2, sub3, imageurl;
	private int defaultIcon;
	private boolean arrow;
	public boolean ispremium;

	public TCListObject(String id, String text, String sub1, String sub2, String sub3, String imageurl, int defaultIcon) {
		this.id = id;
		this.text = text;
		this.sub1 = sub1;
		this.sub2 = sub2;
		this.sub3 = sub3;
		this.imageurl = imageurl;
		this.defaultIcon = defaultIcon;
	}

	public TCListObject(String id, boolean premium, String text, String sub1, String sub2, String imageurl) {
		this(id, text, sub1, sub2, null, imageurl, 0);
		this.ispremium = premium;
	}

	public TCListObject(String id, String text, String sub1, String sub2, String sub3) {
		this(id, text, sub1, sub2, sub3, null, 0);
	}

	public TCListObject(String id, String text, String sub1, String sub2, String imageurl, boolean arrow) {
		this(id, text, sub1, sub2, null, imageurl, 0);
		this.arrow = arrow;
	}

	/** Takes the values from a row's columns; a missing column leaves that part empty. */
	public TCListObject(TCObject o, String idKey, String textKey, String sub1Key, String sub2Key, String imgKey) {
		this(o.get(idKey), o.get(textKey), o.get(sub1Key), o.get(sub2Key), null, o.get(imgKey), 0);
	}

	public TCListObject(TCObject o, String idKey, String textKey, String sub1Key, String sub2Key, String imgKey, boolean arrow) {
		this(o, idKey, textKey, sub1Key, sub2Key, imgKey);
		this.arrow = arrow;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	/** The text, so ArrayAdapter's filter matches rows by what they show. */
	@Override
	public String toString() {
		return text == null ? "" : text;
	}

	/**
	 * Shows Strings as separator rows and TCListObjects as cells.
	 */
	public static class TCListObjectAdapter extends ArrayAdapter<Object> {
		public boolean showSections;
		private int defaultIcon;
		private LayoutInflater inflater;
		private FastImageLoader fil = new FastImageLoader();

		public TCListObjectAdapter(List<?> list, int defaultIcon) {
			this(list, defaultIcon, false);
		}

		public TCListObjectAdapter(List<?> list, int defaultIcon, boolean showSections) {
			// A copy, so clear() and addAll() on the adapter leave the caller's list alone.
			super(App.act, 0, new ArrayList<Object>(list));
			this.defaultIcon = defaultIcon;
			this.showSections = showSections;
			inflater = LayoutInflater.from(App.act);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);

			if (o instanceof TCListObject) {
				TCListObject tlo = (TCListObject) o;
				View view = inflater.inflate(R.layout.cell_default, parent, false);

				TextView text = (TextView) view.findViewById(R.id.text);
				text.setText(tlo.text);
				TextView sub1 = setSub(view, R.id.sub1, tlo.sub1);
				TextView sub2 = setSub(view, R.id.sub2, tlo.sub2);
				TextView sub3 = setSub(view, R.id.sub3, tlo.sub3);

				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				int res = tlo.defaultIcon != 0 ? tlo.defaultIcon : defaultIcon;
				if (tlo.imageurl != null && tlo.imageurl.length() > 0) {
					if (res != 0)
						icon.setImageResource(res);
					fil.DisplayImage(tlo.imageurl, icon);
				} else if (res != 0) {
					icon.setImageResource(res);
				} else {
					icon.setVisibility(View.GONE);
				}

				view.findViewById(R.id.arrow).setVisibility(tlo.arrow ? View.VISIBLE : View.GONE);

				if (tlo.ispremium) {
					view.setBackgroundColor(LO.premiumCellBgColor);
					text.setTextColor(LO.premiumCellTextColor);
					sub1.setTextColor(LO.premiumCellTextColor);
					sub2.setTextColor(LO.premiumCellTextColor);
					sub3.setTextColor(LO.premiumCellTextColor);
				}
				return view;
			}

			View view = inflater.inflate(R.layout.separator, parent, false);
			TextView tv = (TextView) view.findViewById(R.id.text);
			tv.setBackgroundColor(LO.seperatorBackgroundColor);
			tv.setTextColor(LO.separatorTextColor);
			tv.setText(String.valueOf(o));
			return view;
		}

		/** Fills a sub line, or hides it when there is nothing to show. */
		private TextView setSub(View view, int id, String value) {
			TextView tv = (TextView) view.findViewById(id);
			if (value == null || value.length() == 0) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(value);
			}
			return tv;
		}
	}
}
