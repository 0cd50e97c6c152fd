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
 * The speakers of the current event by name. A speaker opens the list of their sessions.
 */
public class SpeakerList extends TCListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		UI.setTitle(getIntent().getStringExtra("title"));

		List<TCListObject> list = new ArrayList<TCListObject>();
		for (TCObject speaker : DB.getListFromDb("speakers", "eventid", App.curEventId, "name COLLATE NOCASE"))
			list.add(new TCListObject(speaker.get("id"), speaker.get("name"), null, null, "", true));

		setListAdapter(new TCListObject.TCListObjectAdapter(list, 0));
	}

	@Override
	public void onResume() {
		super.onResume();

		TCAnalytics.log(this, "/App/" + App.id + analytics + "/speakers/list", "1");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TCListObject speaker = (TCListObject) l.getAdapter().getItem(position);

		Intent intent = new Intent(this, SessionsPerSeparator.class);
		if (getIntent().hasExtra("analytics"))
			intent.putExtra("analytics", analytics);
		intent.putExtra("speakerid", speaker.getId());
		startActivity(intent);
	}
}
