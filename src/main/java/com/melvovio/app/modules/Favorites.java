package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.pzwlw.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference bag: the attendees the user added to it, then the favorite sessions, each under
 * a header when there are any.
 */
public class Favorites extends TCListActivity {
	/**
	 * Rows before this position are the bag's attendees (and their header), the rest sessions.
	 */
	private int bagRows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		UI.setTitle(DB.getObject("launchers", "moduletypeid", "42").get("title", "img"));
	}

	/**
	 * Refills the list, as the bag and the favorites change on the detail screens.
	 */
	@Override
	public void onResume() {
		super.onResume();

		TCAnalytics.log(this, "/App/" + App.id + analytics + "/favorites/list", "1");

		List<Object> rows = new ArrayList<Object>();

		// Removed attendees keep their personal row, with deleted '1'.
		List<TCObject> attendees = DB.getListFromDb("attendees", "id IN (SELECT tableid FROM personal WHERE type == 'confbag' AND deleted == '0') AND eventid", App.curEventId, "name COLLATE NOCASE");
		if (attendees.size() > 0)
			rows.add(getString(R.string.favorites_attendees));
		for (TCObject a : attendees)
			rows.add(new TCListObject(a.get("id"), a.get("firstname", "") + " " + a.get("name", ""), a.get("company"), null, a.get("imagethumb", ""), true));
		bagRows = rows.size();

		List<TCObject> sessions = DB.getQueryFromDb("SELECT * FROM sessions WHERE id IN (SELECT sessionid FROM favorites) ORDER BY date, starttime");
		if (sessions.size() > 0)
			rows.add(getString(R.string.favorites_sessions));
		for (TCObject s : sessions)
			rows.add(new TCListObject(s.get("id"), s.get("name"), s.get("date"), s.get("location"), s.get("imageurl", ""), true));

		setListAdapter(new TCListObject.TCListObjectAdapter(rows, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = l.getAdapter().getItem(position);
		// Headers are plain Strings and open nothing.
		if (o.getClass() == TCListObject.class) {
			Intent intent = new Intent(this, position < bagRows ? AttendeeDetail.class : ProgramDetail.class);
			if (getIntent().hasExtra("analytics"))
				intent.putExtra("analytics", analytics);
			intent.putExtra("id", ((TCListObject) o).getId());
			startActivity(intent);
		}
	}
}
