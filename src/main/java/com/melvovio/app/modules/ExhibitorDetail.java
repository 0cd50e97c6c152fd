package com.melvovio.app.modules;

import android.os.Bundle;
import android.widget.ImageView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.pzwlw.R;
import com.melvovio.tcanalytics.TCAnalytics;

/**
 * Shows one exhibitor: name, booth, description and image. The lists pass its "id", a map marker
 * only its "name".
 */
public class ExhibitorDetail extends TCActivity {
	private TCObject exhibitor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.exhibitordetail);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		UI.setTitle(getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : getString(R.string.detail));

		if (getIntent().hasExtra("id"))
			exhibitor = DB.getObject("exhibitors", "id", getIntent().getStringExtra("id"));
		else
			exhibitor = DB.getObject("exhibitors", "name", getIntent().getStringExtra("name"));

		UI.setText(R.id.name, exhibitor.get("name", ""));

		if (exhibitor.has("booth"))
			UI.setText(R.id.location, getString(R.string.location) + exhibitor.get("booth"));
		else
			UI.hide(R.id.location);

		if (exhibitor.has("description")) {
			UI.setText(R.id.info, exhibitor.get("description"));
		} else {
			UI.hide(R.id.info);
			UI.hide(R.id.sepInfo);
		}

		// An exhibitor has no contact cells.
		UI.hide(R.id.sepCont);

		new ImageLoader().DisplayImage(exhibitor.get("imageurl"), (ImageView) findViewById(R.id.icon), R.drawable.l_def_exhibitors);
	}

	@Override
	public void onResume() {
		super.onResume();

		TCAnalytics.log(this, "/App/" + App.id + analytics + "/exhibitors/detail/" + exhibitor.get("id"), "2");
	}
}
