/*
 * Builds one scrolling session list for the current event. It may start with a premium header and
 * the premium sessions, followed by each session group in order as a name header plus its
 * sessions. A "speakerid" extra limits every query to sessions linked to that speaker. A session
 * that has a premium row is shown as that joined row instead of the plain one. The search box
 * rebuilds the adapter from `list` with non-matching sessions and empty headers removed. Clicks
 * read the item from the adapter, so they match the filtered rows.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.pzwlw.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SessionsPerSeparator extends TCListActivity {

	/**
	 * The full, unfiltered row set. The search watcher always filters from this, so clearing the
	 * query restores everything.
	 */
	List<Object> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		((ImageView) findViewById(R.id.searchbtn)).setImageDrawable(UI
				.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		UI.show(R.id.searchbtn);

		// Null means the list is not limited to one speaker.
		String speakerid = null;
		if (getIntent().hasExtra("speakerid")) {
			speakerid = getIntent().getStringExtra("speakerid");
		}

		EditText filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);

		List<TCObject> groups = DB.getListFromDb("sessiongroups", "eventid",
				App.curEventId, "order_value +0");
		List<TCObject> sessions;

		list = new ArrayList<Object>();

		List<TCObject> premiumsessions;

		// Premium sessions sort by sortorder descending, with +0 forcing numeric order, then by
		// date and time.
		if (speakerid != null) {
			premiumsessions = DB
					.getQueryFromDb("SELECT * FROM premium INNER JOIN sessions ON premium.tableId == sessions.id "
							+ "WHERE tablename == 'session' AND sessions.id IN "
							+ "(SELECT sessionid FROM speaker_session WHERE speakerid == '"
							+ speakerid.replace("'", "''")
							+ "') "
							+ "ORDER BY premium.sortorder +0 DESC, date ASC, starttime, endtime");
		} else {
			premiumsessions = DB
					.getQueryFromDb("SELECT * FROM premium INNER JOIN sessions ON premium.tableId == sessions.id "
							+ "WHERE tablename == 'session' "
							+ "ORDER BY premium.sortorder +0 DESC, date ASC, starttime, endtime");
		}

		if (premiumsessions.size() > 0) {
			// `list` is still empty here, so the premium header becomes the first row.
			if (!list.contains(getString(R.string.premium))) {
				list.add(getString(R.string.premium));
			}

			list.addAll(premiumsessions);
		}

		for (TCObject group : groups) {

			// In speaker mode only sessions of this group linked to the speaker are fetched.
			if (speakerid != null) {
				sessions = DB
						.getQueryFromDb("SELECT * FROM speaker_session LEFT JOIN sessions ON sessions.id == speaker_session.sessionid "
								+ "WHERE sessions.sessiongroupid == '"
								+ group.get("id")
								+ "' AND speaker_session.speakerid == '"
								+ speakerid.replace("'", "''")
								+ "' "
								+ "ORDER BY order_value +0, date ASC, starttime, endtime");
			} else {
				sessions = DB.getListFromDb("sessions", "sessiongroupid",
						group.get("id"), "date ASC, starttime, endtime");
			}

			// Groups with no sessions get no header. Groups without a name add their sessions with
			// no header.
			if (sessions.size() > 0) {
				if (group.has("name")) {
					list.add(group.get("name"));
				}

				for (TCObject session : sessions) {
					// One query per session checks for a premium entry. If one exists, the joined
					// row, which carries the premium columns, replaces the plain session.
					List<TCObject> premium = DB
							.getQueryFromDb("SELECT * FROM premium INNER JOIN sessions ON premium.tableId == sessions.id "
									+ "WHERE tablename == 'session' AND sessions.id == '"
									+ session.get("id")
									+ "' ORDER BY date ASC, starttime, endtime");

					if (premium.size() > 0) {
						list.add(premium.get(0));
					} else {
						list.add(session);
					}
				}
			}
		}

		SessionAdapter adapter = new SessionAdapter(list, R.drawable.icon);
		setListAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!getIntent().hasExtra("viewtype") && DB.getSize("speakers") > 0) {
			((ImageView) findViewById(R.id.toLeftOfSearch))
					.setImageDrawable(UI.getColorOverlay(
							R.drawable.icon_speaker_small, LO.navigationColor));
			UI.show(R.id.toLeftOfSearch);
		}

		TCAnalytics.log(this, "/App/" + App.id + analytics + "/sessions/list",
				"1");

	}

	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence str, int start, int before,
				int count) {
			// An empty query shows the full list again.
			if (str.length() == 0) {
				SessionAdapter adapter = new SessionAdapter(list,
						R.drawable.l_def_events);
				setListAdapter(adapter);
			} else {
				// First pass keeps matching sessions and every header. Second pass drops headers
				// that are not directly followed by a session.
				List<Object> buffer = new ArrayList<Object>();
				List<Object> newlist = new ArrayList<Object>();
				for (Object listitem : list) {
					if (listitem.getClass() == TCObject.class) {
						String name = ((TCObject) listitem).get("name");
						if (name.toLowerCase().contains(
								str.toString().toLowerCase()))
							buffer.add(listitem);
					} else {
						buffer.add(listitem);
					}
				}

				int len = buffer.size();
				for (int i = 0; i < len; i++) {
					Object item = buffer.get(i);
					
					if (item.getClass() == TCObject.class) {
						newlist.add(item);
					} else {
						// A header is kept only if the next buffered item is a session. For buffer
						// ["A", "B", s1] "A" is dropped, "B" is kept, and a trailing header is
						// always dropped.
						if (i + 1 < len) { // There is an extra item
							Object nextitem = buffer.get(i + 1);
							if (nextitem.getClass() == TCObject.class) {
								newlist.add(item);
							}
						}
					}
				}
				SessionAdapter adapter = new SessionAdapter(newlist,
						R.drawable.l_def_events);
				setListAdapter(adapter);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Draws each TCObject as a session cell and each String as a header. Any other type gets an
	 * empty View.
	 */
	public static class SessionAdapter extends ArrayAdapter {
		private LayoutInflater mInflater;

		public SessionAdapter(List<Object> list, int defaultResource) {
			super(App.act, 0, list);

			mInflater = LayoutInflater.from(App.act);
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
				holder.sub2 = (TextView) view.findViewById(R.id.sub2);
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
					String extraline = tlo.get("extraline");

					// Premium rows get their own text and background colors.
					if (tlo.get("ispremium", "0").equals("1")) {
						holder.text.setTextColor(LO.premiumCellTextColor);
						holder.sub1.setTextColor(LO.premiumCellTextColor);
						holder.sub2.setTextColor(LO.premiumCellTextColor);
						view.setBackgroundColor(LO.premiumCellBgColor);
					}

					if (extraline != null) {
						holder.sub2.setVisibility(View.VISIBLE);
						holder.sub2.setText(extraline);
					}

					// Names are parsed as HTML, so markup in them is rendered rather than shown as
					// text.
					holder.text.setText(Html.fromHtml(tlo.get("name")));

					// Speaker names are queried each time a row is drawn.
					List<TCObject> speakers = DB
							.getQueryFromDb("SELECT name FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == '"
									+ tlo.get("id") + "';");

					if (speakers.size() > 0) {
						String sub1 = "";

						// Joins names with ", " and no comma after the last, for example "Ann,
						// Bob".
						for (TCObject speaker : speakers) {
							sub1 += speaker.get("name");

							if (!speaker.equals(speakers.get(speakers.size() - 1))) {
								sub1 += ", ";
							}
						}

						holder.sub1.setText(sub1);
					} else {
						holder.sub1.setVisibility(View.GONE);
					}

					// Times store "h" as the separator, so "14h00" shows as "14:00".
					holder.t1.setText(tlo.get("starttime").replace("h", ":"));
					holder.t1.setTextColor(LO.sessionDateCellTextColor);
					holder.t2.setText(tlo.get("endtime").replace("h", ":"));
					holder.t2.setTextColor(LO.sessionDateCellTextColor);
				} catch (Exception e) {
					Log.d("MelvoVio", "CRASH class: "
							+ view.getTag().getClass());
				}
			} else if (o.getClass() == String.class) {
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

		private static class Holder {
			TextView text;
			TextView sub1;
			TextView sub2;
			TextView t1;
			TextView t2;
		}
	}

	public void search(View v) {
		EditText tv = (EditText) findViewById(R.id.search_box);
		View search = findViewById(R.id.search);

		// Hiding clears the text first, which fires the watcher with an empty query and restores
		// the full list.
		if (search.getVisibility() == View.VISIBLE) {
			tv.setText("");
			tv.clearFocus();
			search.setVisibility(View.GONE);

			UI.show(R.id.relsearch);
		} else {
			tv.requestFocus();
			search.setVisibility(View.VISIBLE);

			UI.hide(R.id.relsearch);
		}

		// The title bar background is reapplied on every toggle, preferring the navigation
		// drawable over the plain color.
		if (LO.dNavbg != null)
			findViewById(R.id.relsearch).setBackgroundDrawable(LO.dNavbg);
		else
			findViewById(R.id.relsearch).setBackgroundColor(
					LO.titleBackgroundColor);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads from the adapter, not `list`, so positions stay correct while the list is
		// filtered.
		Object clicked = l.getAdapter().getItem(position);
		if (clicked.getClass() == TCObject.class) {
			TCObject tco = (TCObject) clicked;

			Intent intent = new Intent(this, ProgramDetail.class);
			Bundle b = new Bundle();
			if (getIntent().hasExtra("analytics"))
				b.putString("analytics", analytics);
			b.putString("id", tco.get("id"));
			b.putString("title",
					getResources().getString(R.string.programdetail));
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		View search = findViewById(R.id.search);

		// Back first closes an open search box, and only leaves the screen when search is hidden.
		if (search.getVisibility() == View.VISIBLE) {
			search(new View(this));
		} else {
			super.onBackPressed();
		}
	}

	public void showlist(View v) {
		Intent intent = new Intent(this, SpeakerList.class);
		if (getIntent().hasExtra("analytics"))
			intent.putExtra("analytics", analytics);
		intent.putExtra("title", getString(R.string.speakers));
		startActivity(intent);
	}
}
