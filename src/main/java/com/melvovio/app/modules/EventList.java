/*
 * Lists events from the local database in sections (running now, permanent, future, past) under
 * string headers, with a live text filter and buttons that jump to the start of a section.
 * showEvents builds listitems once in onCreate; the filter watcher makes filtered copies from it
 * and leaves it unchanged. Tapping an event stores its id here and in App.curEventId. LoadDataTask
 * then downloads that event's data behind a progress dialog and opens either a launcher screen or
 * the event's single launcher.
 */
package com.melvovio.app.modules;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCLauncherV2;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.pzwlw.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EventList extends TCListActivity {
	/**
	 * Mixes String section headers with TCListObject events; the filter and the click handler tell
	 * them apart by each element's class.
	 */
	List<Object> listitems;
	String eventid = App.curEventId;
	private Drawable defaultIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TCObject app = DB.getObject("app", "id", App.id);
		// App type "4" gets its own layout and a styled title bar; other types use the plain list
		// view.
		if (app.get("apptypeid").equals("4")) {
			setContentView(R.layout.bus_listview);
		} else {
			setContentView(R.layout.listview);
		}
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		findViewById(R.id.searchbtn).setVisibility(View.VISIBLE);

		Drawable search = getResources().getDrawable(R.drawable.search_small);
		search.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.searchbtn)).setImageDrawable(search);

		EditText filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);

		filterText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} else {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		if (app.get("apptypeid").equals("4")) {
			UI.setTitle("img");

			String title = getIntent().getStringExtra("title");
			// The title is shown with only its first letter upper case, e.g. "SUMMER FAIR" becomes
			// "Summer fair".
			UI.setText(R.id.name, title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());

			TextView n = (TextView) findViewById(R.id.name);
			n.setBackgroundColor(LO.titleBackgroundColor - 0x22000000);
			n.setTextColor(LO.titleFontColor);
		}

		showEvents();
	}

	@Override
	public void onResume() {
		super.onResume();

		TCAnalytics.log(EventList.this, "/App/" + App.id + analytics + "/events/list", "1");
	}

	/**
	 * Index of each section header in listitems, used by the jump buttons; a section that is
	 * absent leaves its value at 0, so its button scrolls to the top.
	 */
	int posnow = 0;
	int posperm = 0;
	int posfutur = 0;
	int pospast = 0;

	private void showEvents() {
		listitems = new ArrayList<Object>();

		Date d = new Date();
		// Builds today as zero-padded year-month-day text so that it compares in order against the
		// stored date strings in SQL, e.g. month 3 becomes "03".
		String dnow = (d.getYear() + 1900) + "-";
		dnow += d.getMonth() + 1 < 10 ? "0" : "";
		dnow += (d.getMonth() + 1) + "-";

		dnow += d.getDate() < 10 ? "0" : "";
		dnow += d.getDate();

		String where = "";

		// With an eventid extra, only child events of that event are listed; otherwise all events
		// of this app.
		if (getIntent().hasExtra("eventid"))
			where = " AND events.parentid == " + sqlLiteral(getIntent().getStringExtra("eventid"));

		if (where.equals(""))
			where = " AND events.appid == " + App.id;

		List<TCObject> now;
		List<TCObject> futur;
		List<TCObject> past;
		List<TCObject> ongoing;
		// A tag other than "all" adds a case-insensitive tag match, which needs events joined to
		// tags; apart from that, the four queries mirror the untagged branch.
		if (getIntent().hasExtra("tag") && !getIntent().getStringExtra("tag").equalsIgnoreCase("all")) {
			where += " AND tags.tag == '" + getIntent().getStringExtra("tag").replace("'", "''") + "' COLLATE NOCASE ";
			now = DB.getQueryFromDb("select events.* from events LEFT JOIN tags on events.id == tags.eventid where datefrom <= '" + dnow + "' AND dateto >= '" + dnow + "'" + where
					+ " ORDER BY order_value +0, datefrom ASC, dateto ASC");
			futur = DB.getQueryFromDb("select events.* from events LEFT JOIN tags on events.id == tags.eventid where datefrom > '" + dnow + "'" + where + " ORDER BY order_value +0, datefrom ASC");
			past = DB.getQueryFromDb("select events.* from events LEFT JOIN tags on events.id == tags.eventid where dateto < '" + dnow + "' AND datefrom != '1970-01-01'" + where
					+ " ORDER BY order_value +0, datefrom ASC, dateto ASC");
			ongoing = DB.getQueryFromDb("select events.* from events LEFT JOIN tags on events.id == tags.eventid where datefrom == '1970-01-01'" + where + " ORDER BY order_value +0");
		} else {
			// Running events start on or before today and end on or after it; future ones start
			// after today; past ones ended before today. Permanent ones carry a fixed marker
			// datefrom, which the past query excludes so that they appear only once.
			now = DB.getQueryFromDb("select * from events where datefrom <= '" + dnow + "' AND dateto >= '" + dnow + "'" + where + " ORDER BY order_value +0, datefrom ASC, dateto ASC");
			futur = DB.getQueryFromDb("select * from events where datefrom > '" + dnow + "'" + where + " ORDER BY order_value +0, datefrom ASC");
			past = DB.getQueryFromDb("select * from events where dateto < '" + dnow + "' AND datefrom != '1970-01-01'" + where + " ORDER BY order_value +0, datefrom ASC, dateto ASC");
			ongoing = DB.getQueryFromDb("select * from events where datefrom == '1970-01-01'" + where + " ORDER BY order_value +0");
		}

		// Each non-empty section adds its header string and records its index before its items, in
		// the order now, permanent, future, past.
		if (now.size() > 0) {
			listitems.add(getString(R.string.eventsnow));
			posnow = listitems.size() - 1;
			for (TCObject tco : now)
				listitems.add(new TCListObject(tco.get("id"), tco.get("name"), Converter.datesToString(tco.get("datefrom"), tco.get("dateto")), "", "", tco.get("eventlogo", ""), R.drawable.l_def_events));
		}
		if (ongoing.size() > 0) {
			listitems.add(getString(R.string.permanentevents));
			posperm = listitems.size() - 1;
			for (TCObject tco : ongoing) {
				listitems.add(new TCListObject(tco.get("id"), tco.get("name"), getString(R.string.permanent), "", "", tco.get("eventlogo", ""), R.drawable.l_def_events));
			}
		}
		if (futur.size() > 0) {
			listitems.add(getString(R.string.futurevents));
			posfutur = listitems.size() - 1;
			for (TCObject tco : futur)
				listitems.add(new TCListObject(tco.get("id"), tco.get("name"), Converter.datesToString(tco.get("datefrom"), tco.get("dateto")), "", "", tco.get("eventlogo", ""), R.drawable.l_def_events));
		}

		boolean showpast = true;

		// A displaytype containing "-past" hides the past section.
		if (getIntent().hasExtra("displaytype") && getIntent().getStringExtra("displaytype").contains("-past"))
			showpast = false;

		if (showpast && past.size() > 0) {
			listitems.add(getString(R.string.pastevents));
			pospast = listitems.size() - 1;
			for (TCObject tco : past)
				listitems.add(new TCListObject(tco.get("id"), tco.get("name"), Converter.datesToString(tco.get("datefrom"), tco.get("dateto")), "", "", tco.get("eventlogo", ""), R.drawable.l_def_events));
		}

		defaultIcon = getResources().getDrawable(R.drawable.l_def_events);
		defaultIcon.setColorFilter(LO.actionImageOverlayColor, PorterDuff.Mode.MULTIPLY);

		// The adapter gets the full list; the filter swaps in other adapters without changing
		// listitems.
		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.l_def_events));
	}

	private static String sqlLiteral(String value) {
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}

	public void now(View v) {
		getListView().setSelection(posnow);
	}

	public void permanent(View v) {
		getListView().setSelection(posperm);
	}

	public void futur(View v) {
		getListView().setSelection(posfutur);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = l.getAdapter().getItem(position);
		// Taps on header strings are ignored; only events start loading.
		if (o.getClass() == TCListObject.class) {
			TCListObject tlo = (TCListObject) o;

			eventid = tlo.getId();
			// Also kept in App.curEventId, which startNextActivity uses for the analytics path and
			// which seeds eventid in new instances.
			App.curEventId = eventid;

			new LoadDataTask().execute();
		}
	}

	private void startNextActivity() {
		// When the event has more than one launcher, the launcher screen opens for it; otherwise
		// its first launcher row is turned straight into an intent.
		if (DB.getSize("launchers", "eventid", eventid) > 1) {
			Intent i = new Intent(App.act, TCLauncherV2.class);
			i.putExtra("eventid", eventid);
			i.putExtra("analytics", analytics + "/event/" + App.curEventId);
			App.act.startActivity(i);
		} else {
			Intent i = LauncherUtil.getIntent(DB.getFirstObject("launchers", "eventid", eventid));
			i.putExtra("analytics", analytics + "/event/" + App.curEventId);
			App.act.startActivity(i);
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// START Filter
			if (s.length() != 0) {
				List<Object> buffer = new ArrayList<Object>();
				List<Object> newlist = new ArrayList<Object>();
				for (Object listitem : listitems) {
					if (listitem.getClass() == TCListObject.class) {
						TCListObject tlo = (TCListObject) listitem;
						String name = tlo.getText();
						if (name.toLowerCase().contains(s.toString().toLowerCase())) {
							buffer.add(listitem);
						}
					} else {
						buffer.add(listitem);
					}
				}

				// keep section headers only when followed by a matching item
				int len = buffer.size();
				// E.g. buffer [H1, H2, a, H3] gives [H2, a]: H1 is followed by another header and
				// H3 ends the list.
				for (int i = 0; i < len; i++) {
					Object item = buffer.get(i);
					if (item.getClass() == TCListObject.class) {
						newlist.add(item);
					} else {
						if (i + 1 < len) {
							Object nextitem = buffer.get(i + 1);
							if (nextitem.getClass() == TCListObject.class) {
								newlist.add(item);
							}
						}
					}
				}
				setListAdapter(new TCListObject.TCListObjectAdapter(newlist, R.drawable.l_def_events));
				// END filter
			} else {
				// Empty text restores the unfiltered list.
				setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.l_def_events));
			}
		}
	};
	private boolean searchVisi = false;

	public void search(View v) {
		EditText tv = (EditText) findViewById(R.id.search_box);
		View search = findViewById(R.id.search);

		if (searchVisi) {
			// Clearing the text fires the watcher, which restores the full list; clearing focus
			// makes the focus listener hide the keyboard.
			tv.setText("");
			tv.clearFocus();
			search.setVisibility(View.GONE);
			searchVisi = false;
		} else {
			// Requesting focus makes the focus listener show the keyboard.
			tv.requestFocus();
			search.setVisibility(View.VISIBLE);
			UI.hide(R.id.search_cat);
			searchVisi = true;

		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search before it leaves the screen.
		if (searchVisi) {
			search(null);
		} else {
			super.onBackPressed();
		}
	}

	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog = new ProgressDialog(App.act);

		@Override
		protected void onPreExecute() {
			String name = DB.getObject("app", "id", App.id).get("name");
			String text = getString(R.string.loading);
			// The last argument makes the dialog cancelable, which onPostExecute relies on to tell
			// that the user backed out.
			this.dialog = ProgressDialog.show(App.act, name, text, false, true);
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("appid", App.id));
			postparams.add(new BasicNameValuePair("eventid", eventid));
			// Sends appid and eventid to getEvent and stores the reply, passing a condition that
			// scopes it to this event.
			DB.jsonToDB(Internet.request("getEvent", postparams), "eventid == " + eventid);
			List<TCObject> maps = DB.getListFromDb("map", "eventid", eventid);
			// Each of the four image fields of every map row of the event goes to
			// downloadIfNotExists before the task finishes.
			for (TCObject to : maps) {
				FastImageLoader fil = new FastImageLoader();
				fil.downloadIfNotExists(to.get("image1"));
				fil.downloadIfNotExists(to.get("image2"));
				fil.downloadIfNotExists(to.get("image3"));
				fil.downloadIfNotExists(to.get("image4"));
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled dialog is no longer showing, so the next screen is opened only if the
			// user waited.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
				startNextActivity();
			}
		}
	}
}
