/*
 * Shows the detail screen for one session record, chosen by the "id" intent extra, and lets the
 * user open its links or add it to favorites. onCreate loads the session into a field that the
 * click handlers read later, so they depend on that lookup having returned a record. The favorite
 * button is hidden whenever a favorites row already refers to this session id, both at load time
 * and right after adding.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.pzwlw.R;

public class ProgramDetail extends TCActivity {

	private TCObject session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.programdetail);
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras; if it has none, getExtras() returns null and
		// this line throws.
		String id = getIntent().getExtras().getString("id");

		session = DB.getObject("sessions", "id", id);

		// A count of 0 shows the favorite button, and any count of 1 or more hides it.
		int favCount = DB.getSize("favorites", "sessionid", id);
		if (favCount > 0)
			findViewById(R.id.favo).setVisibility(View.GONE);
		else
			findViewById(R.id.favo).setVisibility(View.VISIBLE);

		// Any exception here, such as a missing session, silently stops filling the remaining views.
		// A session without a location shows an empty one.
		try {
			UI.setTitle(getString(R.string.programdetail));
			UI.setText(R.id.name, session.get("name"));
			UI.setText(R.id.sub1, session.get("starttime") + " - " + session.get("endtime"));
			UI.setText(R.id.sub2, session.get("location", "").toUpperCase());
			UI.setText(R.id.sub3, session.get("date"));
			UI.setText(R.id.info, Converter.unicodeToString(session.get("description")));

			ImageLoader imageLoader = new ImageLoader();
			imageLoader.DisplayImage(session.get("imageurl"), (ImageView) findViewById(R.id.img), R.drawable.icon);

			// Only a null url greys the result label; an empty url keeps its normal colour, yet
			// result() still ignores it.
			if (session.get("url") == null) {
				TextView tv = (TextView) findViewById(R.id.result); 
				tv.setTextColor(getResources().getColor(R.color.resultstartlistcolor));
			}

			// The startlist label depends on the "twitter" field, not on "url", matching what
			// startlist() opens.
			if (session.get("twitter") == null) {
				TextView tv = (TextView) findViewById(R.id.startlist); 
				tv.setTextColor(getResources().getColor(R.color.resultstartlistcolor));
			}
		}catch(Exception e){}
	}

	/**
	 * Opens the session's "url" value in Webview under the extra key "url"; a null or empty value
	 * makes the tap do nothing.
	 */
	public void result(View v){
		if (session.get("url")!=null && !session.get("url").equalsIgnoreCase("")){
			Intent intent = new Intent(this, Webview.class);
			Bundle b = new Bundle();
			b.putString("url", session.get("url"));
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	public void startlist(View v){
		if (session.get("twitter")!=null && !session.get("twitter").equalsIgnoreCase("")){
			Intent intent = new Intent(this, Webview.class);
			Bundle b = new Bundle();
			b.putString("url", session.get("twitter"));
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	public void addToFav(View v){
		// Hiding the button right after the write keeps a second tap from adding another row for
		// the same session.
		DB.write("favorites", "sessionid", session.get("id"));
		findViewById(R.id.favo).setVisibility(View.GONE);

		new AlertDialog.Builder(this).setMessage(getString(R.string.favo_added)).setTitle(getString(R.string.favo_title)).
		setPositiveButton(R.string.favo_pos, new DialogInterface.OnClickListener() {
			// The positive button just closes the dialog.
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).setNegativeButton(R.string.favo_neg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The negative button leads to the favorites list instead of staying on this
				// screen.
				startActivity(new Intent(getApplicationContext(), Favorites.class));
			}
		}).show();
	}
}
