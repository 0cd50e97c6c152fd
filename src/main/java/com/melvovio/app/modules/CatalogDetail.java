/*
 * Shows one catalog entry looked up by the intent's id: its name, an optional image, its
 * description, and a shop icon when the entry has a url, which shop() opens in a webview. onResume
 * logs a page view under a path built from the app id, the analytics prefix, the module and the
 * item id.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.pzwlw.R;
import com.melvovio.tcanalytics.TCAnalytics;

public class CatalogDetail extends TCActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bus_detail);

		super.onCreate(savedInstanceState);

		TCObject o = DB.getObject("catalog", "id", getIntent().getStringExtra("id"));

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		UI.setTitle("img");

		// Any exception while setting the name is ignored so that the rest of the screen still
		// fills in.
		try {
			UI.setText(R.id.name, o.get("name"));
		} catch (Exception e) {
		}

		TextView n = (TextView) findViewById(R.id.name);
		// Subtracting 0x22000000 lowers the alpha byte, e.g. an opaque 0xFF colour becomes 0xDD
		// and slightly see-through.
		findViewById(R.id.namecont).setBackgroundColor(LO.titleBackgroundColor - 0x22000000);
		n.setTextColor(LO.titleFontColor);

		if (o.has("imageurl")) {
			new ImageLoader().DisplayImage(o.get("imageurl"), (ImageView) findViewById(R.id.icon), -1);
		} else {
			UI.hide(R.id.icon);
		}
		
		if(o.has("url")){
			UI.show(R.id.shopimg);
			((ImageView) findViewById(R.id.shopimg)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_shop, LO.titleFontColor));
		}
		
		UI.setText(R.id.text, o.get("description", ""));
	}

	@Override
	public void onResume() {
		super.onResume();

		TCAnalytics.log(CatalogDetail.this, "/App/" + App.id + analytics + "/catalog/" + getIntent().getStringExtra("module") + "/detail/" + getIntent().getStringExtra("id"), "2");
	}
	
	public void shop(View v){
		// Reads the url from the database again rather than keeping it from onCreate.
		Actions.openWebview(DB.getObject("catalog", "id", getIntent().getStringExtra("id")).get("url"));
	}
}
