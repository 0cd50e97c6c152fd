/*
 * Shows the current event's sessions one location at a time. Prev/next buttons step through the
 * distinct locations, and a search box narrows the rows by session name. onCreate loads the
 * location list and calls showSessions. showSessions rebuilds the rows for the selected location:
 * group-name strings become header rows followed by their TCObject sessions. The text watcher
 * swaps in a filtered copy of those rows. The `sessions` field always holds the list behind the
 * current adapter, so onListItemClick can index it with the clicked position.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.pzwlw.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SessionsPerLocation extends TCListActivity {

	/**
	 * Rows of the distinct `location` column for the current event; selectedlocation indexes into
	 * it.
	 */
	List<TCObject> locations;
	/**
	 * Rows behind the adapter now shown, mixing String headers and TCObject sessions. Search
	 * replaces it with a new list while locationsessions keeps the full set.
	 */
	List<Object> sessions;
	/**
	 * All rows of the selected location, which the search filters.
	 */
	List<Object> locationsessions;
	private boolean searchVisi = false;

	private int selectedlocation = 0;

	private EditText filterText = null;
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence str, int start, int before,
				int count) {
			// A null `sessions` means showSessions has not filled the rows yet, so there is
			// nothing to filter.
			if (str != null && sessions != null) {
				// Filters all rows of the selected location, so removing characters widens the list
				// again, and an empty query shows every row, headers included.
				List<Object> source = locationsessions;
				sessions = new ArrayList<Object>();
				for (int i = 0; i < source.size(); i++) {
					Object o = source.get(i);
					if (str.length() == 0) {
						sessions.add(o);
					} else if (o.getClass() == TCObject.class) {
						TCObject s = (TCObject) o;
						// Rows without a name key are skipped rather than matched.
						if (s.vars.containsKey("name")) {
							if (s.get("name").toLowerCase()
									.contains(str.toString().toLowerCase())) {
								sessions.add(s);
							}
						}
					}
				}
				if (sessions == null) {
					for (Object o : sessions) {
						if (o.getClass() == TCObject.class) {
							TCObject to = (TCObject) o;
							sessions.add(to);
						}
					}
				}
				setListAdapter(new SessionAdapter(sessions, getListView(),
						R.drawable.icon));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sessionoverview);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		// DISTINCT yields one row per location. The list order decides which location prev/next
		// show.
		locations = DB
				.getQueryFromDb("SELECT DISTINCT location FROM sessions WHERE eventid == "
						+ App.curEventId);

		showSessions();

		((ImageView) findViewById(R.id.searchbtn)).setImageDrawable(UI
				.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		UI.hide(R.id.search);

		findViewById(R.id.prevnext).setBackgroundColor(
				LO.sessionHeaderColor);
		((TextView) findViewById(R.id.group))
				.setTextColor(LO.sessionHeaderTextColor);

		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);

		if (!getIntent().hasExtra("viewtype")
				&& DB.getSize("speakers") > 0) {
			((ImageView) findViewById(R.id.toLeftOfSearch))
					.setImageDrawable(UI.getColorOverlay(
							R.drawable.icon_speaker, LO.navigationColor));
			UI.show(R.id.toLeftOfSearch);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		TCAnalytics.log(this, "/App/" + App.id + analytics + "/sessions/list",
				"1");

	}

	public void showlist(View v) {
		Intent intent = new Intent(this, SpeakerList.class);
		if (getIntent().hasExtra("analytics"))
			intent.putExtra("analytics", analytics);
		intent.putExtra("title", getString(R.string.speakers));
		startActivity(intent);
	}

	private void showSessions() {
		try {
			// Prev is hidden on the first location and next on the last. With a single location
			// both are hidden.
			if (selectedlocation == 0)
				findViewById(R.id.prev).setVisibility(View.INVISIBLE);
			else
				UI.show(R.id.prev);

			if (selectedlocation == locations.size() - 1)
				findViewById(R.id.next).setVisibility(View.INVISIBLE);
			else
				UI.show(R.id.next);

			// If `locations` is empty this get throws. The catch below then prints it and leaves
			// the list as it was.
			String location = locations.get(selectedlocation).get("location",
					"");

			((TextView) findViewById(R.id.group)).setText(location);

			sessions = new ArrayList<Object>();
			// Both fields point at the same list here. The watcher later assigns `sessions` a new
			// list, so this full set survives filtering.
			locationsessions = sessions;
			// Single quotes are doubled to stay inside the SQL string literal. The +0 makes
			// order_value sort as a number, so "10" comes after "9".
			List<TCObject> temp = DB
					.getQueryFromDb("SELECT sessions.*, sessiongroups.name AS groupname FROM sessions LEFT JOIN sessiongroups on sessiongroupid = sessiongroups.id WHERE sessions.location = '"
							+ location.replace("'", "''")
							+ "' ORDER BY sessions.order_value +0, sessions.starttime;");
			// Starts empty, so sessions with no group before the first named group get no header
			// row.
			String prevgroup = "";

			for (TCObject tco : temp) {
				// A header is added whenever the group name changes, ignoring case. Groups A, A, B
				// give rows "A", s1, s2, "B", s3.
				if (!tco.get("groupname", "").equalsIgnoreCase(prevgroup)) {
					prevgroup = tco.get("groupname", "");
					sessions.add(prevgroup);
				}
				sessions.add(tco);
			}

			setListAdapter(new SessionAdapter(sessions, getListView(), 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void next(View v) {
		selectedlocation++;
		showSessions();
	}

	public void prev(View v) {
		selectedlocation--;
		showSessions();
	}

	/**
	 * Renders a mixed list of TCObject session rows and String header rows. It also implements
	 * SectionIndexer, keyed on the first letter of each session name.
	 */
	public static class SessionAdapter extends ArrayAdapter implements
			SectionIndexer {
		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;

		private LayoutInflater mInflater;

		public SessionAdapter(List list, ListView listView, int defaultResource) {
			super(App.act, 0, list);

			mInflater = LayoutInflater.from(App.act);

			alphaIndexer = new HashMap<String, Integer>();

			// Walks backwards so each letter's last put is its lowest index. With "Alpha" at 1 and
			// "Apple" at 3, "A" maps to 1.
			for (int i = list.size() - 1; i >= 0; i--) {
				Object o = list.get(i);
				if (o.getClass() == TCObject.class) {
					String element = ((TCObject) o).get("name");
					if (element != null && !element.equals("")) {
						alphaIndexer.put(element.substring(0, 1), i);
					}
				}
			}

			Set<String> keys = alphaIndexer.keySet();

			ArrayList<String> keyList = new ArrayList<String>();

			Iterator<String> it = keys.iterator();

			while (it.hasNext()) {
				String key = it.next();
				keyList.add(key);
			}

			// Sections are ordered by natural string order of the letters.
			Collections.sort(keyList);

			sections = new String[keyList.size()];
			keyList.toArray(sections);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			Object o = getItem(position);

			if (o.getClass() == TCObject.class) {
				TCObject tlo = (TCObject) o;

				view = mInflater.inflate(R.layout.cell_session, null);

				Holder holder = new Holder();
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.sub1 = (TextView) view.findViewById(R.id.sub1);
				holder.t1 = (TextView) view.findViewById(R.id.t1);
				holder.t2 = (TextView) view.findViewById(R.id.t2);
				view.findViewById(R.id.sessiontijdcel)
						.setBackgroundDrawable(
								UI.getColorOverlay(R.drawable.sessiontijdcel,
										LO.sessionDateCellColor));
				((ImageView) view.findViewById(R.id.seperator_agendacell))
						.setImageDrawable(UI.getColorOverlay(
								R.drawable.seperator_agendacell,
								LO.sessionDateCellTextColor));

				try {
					// A session without a name shows only its description, with no arrow or time
					// cell, as a plain info row.
					if (tlo.get("name") == null) {
						holder.text.setVisibility(View.GONE);
						holder.sub1.setText(tlo.get("description"));

						view.findViewById(R.id.arrow).setVisibility(View.GONE);
						view.findViewById(R.id.sessiontijdcel).setVisibility(
								View.GONE);
					} else {
						holder.text.setText(Converter.unicodeToString(tlo
								.get("name")));
						holder.sub1.setVisibility(View.GONE);

						// When start and end times are equal, the separator becomes the info icon
						// and no times are set.
						if (tlo.get("starttime", "")
								.equals(tlo.get("endtime", ""))) {
							((ImageView) view
									.findViewById(R.id.seperator_agendacell))
									.setImageResource(R.drawable.l_info);
						} else {
							// Times store "h" as the separator, so "09h30" is shown as "09:30".
							holder.t1.setText(tlo.get("starttime").replace("h",
									":"));
							holder.t1.setTextColor(LO.sessionDateCellTextColor);
							holder.t2.setText(tlo.get("endtime").replace("h",
									":"));
							holder.t2.setTextColor(LO.sessionDateCellTextColor);
						}
					}
				} catch (Exception e) {
					Log.d("MelvoVio", "CRASH class: "
							+ view.getTag().getClass());
				}
			} else if (o.getClass() == String.class) {
				// String items are group headers drawn with the separator layout and colors.
				view = mInflater.inflate(R.layout.separator, null);

				TextView tv = (TextView) view.findViewById(R.id.text);
				tv.setBackgroundColor(LO.seperatorBackgroundColor);
				tv.setTextColor(LO.separatorTextColor);

				view.setTag(tv);

				tv.setText((String) o);
			} else {
				Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
				view = new View(App.act);
			}

			return view;
		}

		/**
		 * Returns the first list position whose session name starts with that section's letter.
		 */
		public int getPositionForSection(int section) {
			String letter = sections[section];

			return alphaIndexer.get(letter);
		}

		public int getSectionForPosition(int position) {
			Log.v("getSectionForPosition", "called");
			return 0;
		}

		public Object[] getSections() {
			return sections;
		}

		private static class Holder {
			TextView text;
			TextView sub1;
			TextView t1;
			TextView t2;
		}
	}

	public void search(View v) {
		TextView tv = (TextView) findViewById(R.id.search_box);

		if (searchVisi) {
			// Slides the box up 100 pixels before hiding it. Fill-after keeps the end position
			// once the animation stops.
			TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -100);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.GONE);
			searchVisi = false;
		} else {
			// Opposite slide: starts 100 pixels above and comes down into place as the box is
			// shown.
			TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.VISIBLE);
			searchVisi = true;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads `sessions`, which backs the current adapter, so filtered positions line up with
		// the visible rows.
		Object o = sessions.get(position);
		if (o.getClass() == TCObject.class) {
			TCObject to = (TCObject) o;
			// Description-only rows have no name and do not open a detail screen.
			if (to.get("name") != null) {
				Intent intent = new Intent(this, ProgramDetail.class);
				Bundle b = new Bundle();
				if (getIntent().hasExtra("analytics"))
					b.putString("analytics", analytics);
				b.putString("id", to.get("id"));
				b.putString("title",
						getResources().getString(R.string.programdetail));
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the watcher attached in onCreate.
		filterText.removeTextChangedListener(filterTextWatcher);
	}
}
