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
 * One level of the exhibitor category or brand tree: the child groups of "parentid". A group with
 * children opens the next level, a leaf opens the exhibitors of that category or brand.
 */
public class GroupListNEW extends TCListActivity {
	private String parentid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		UI.setTitle(getIntent().getStringExtra("title"));

		parentid = getIntent().getStringExtra("parentid");

		List<TCListObject> list = new ArrayList<TCListObject>();
		for (TCObject group : DB.getListFromDb("groups", "parentid", parentid, "name COLLATE NOCASE"))
			list.add(new TCListObject(group.get("id"), group.get("name"), null, null, "", true));

		setListAdapter(new TCListObject.TCListObjectAdapter(list, 0));
	}

	@Override
	public void onResume() {
		super.onResume();

		TCAnalytics.log(this, "/App/" + App.id + analytics + "/exhibitors/groups/" + parentid, "1");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TCListObject group = (TCListObject) l.getAdapter().getItem(position);
		Intent intent;

		if (DB.getSize("groups", "parentid", group.getId()) > 0) {
			intent = new Intent(this, GroupListNEW.class);
			intent.putExtra("parentid", group.getId());
			intent.putExtra("title", group.getText());
		} else {
			intent = new Intent(this, ExhibitorList.class);
			intent.putExtra(inBrandTree() ? "brandid" : "categorieid", group.getId());
		}

		if (getIntent().hasExtra("analytics"))
			intent.putExtra("analytics", analytics);
		startActivity(intent);
	}

	/**
	 * True when this level hangs under the group named "exhibitorbrands", walking up the parentid
	 * links to the root.
	 */
	private boolean inBrandTree() {
		TCObject group = DB.getObject("groups", "id", parentid);
		while (group.has("id")) {
			if ("exhibitorbrands".equals(group.get("name")))
				return true;
			group = DB.getObject("groups", "id", group.get("parentid"));
		}
		return false;
	}
}
