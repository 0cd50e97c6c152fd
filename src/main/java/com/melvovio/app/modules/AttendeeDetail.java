/*
 * Shows one attendee's details: onCreate fetches the attendees record for the intent's "id" and
 * adds a cell for email, then optional cells for LinkedIn, phone and contacts, address, the
 * conference bag, and each non-empty metadata link. The favorite flag and confcell are shared by
 * the conference-bag click handler, addToConferenceBag, onResume and setFavCell. onResume
 * recomputes favorite from the personal table on every resume. addToConferenceBag is reached by
 * reflection through User.getUserEmail, so its name and empty parameter list must stay as they
 * are.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.images.Utils;
import com.melvovio.app.views.Cell;
import com.melvovio.pzwlw.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.List;

public class AttendeeDetail extends TCActivity{
	/**
	 * True while a personal row of type 'confbag' with deleted == '0' exists for this attendee;
	 * setFavCell turns it into the cell label.
	 */
	private boolean favorite = false;
	private TCObject tco;
	/**
	 * Stays null when the conference-bag cell is not created, which is why setFavCell checks it.
	 */
	private Cell confcell;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.exhibitordetail);
		super.onCreate(savedInstanceState);

		UI.setTitle(getString(R.string.exhibitordetail));

		Bundle in = getIntent().getExtras();
		if(in.containsKey("id")){
			// Both the attendee lookup and the metadata query below use this intent value.
			String id = in.getString("id");

			// analytics is placed between App.id and "/attendees/detail/" in every log path in
			// this class.
			if(getIntent().hasExtra("analytics")) analytics = getIntent().getStringExtra("analytics");

			tco = DB.getObject("attendees", "id", id);


			// Joins first name and surname with a space, e.g. "Ann" and "Lee" give "Ann Lee".
			UI.setText(R.id.name, tco.get("firstname") + " " + tco.get("name"));

			// Title name
			TextView tv = (TextView)findViewById(R.id.name);
			tv.setTextSize(17);

			Drawable searchIcon = getResources().getDrawable(R.drawable.search_small);
			searchIcon.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
			searchIcon.setBounds(0, 0, 30, 30);
			((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(searchIcon);

			// sub stays "" when there is no company, so the location line is cleared rather than
			// hidden.
			String sub = "";
			if(tco.has("company")) sub += tco.get("company");
			UI.setText(R.id.location, sub);
			tv = (TextView)findViewById(R.id.location);
			tv.setTextSize(15);

			ImageView icon = (ImageView) findViewById(R.id.icon);
			icon.setImageResource(R.drawable.icon_attendee);
			icon.setBackgroundResource(R.drawable.attendee_icon_background);

			UI.hide(R.id.sepInfo);
			UI.hide(R.id.sepCont);
			UI.hide(R.id.when);

			if(tco.has("description")){
				UI.setText(R.id.info, tco.get("description"));
			} else {
				UI.hide(R.id.info);
				UI.hide(R.id.sepInfo);
			}

			UI.show(R.id.country);
			UI.setText(R.id.country, tco.get("country", ""));


			// This single LayoutParams object, with a 14-unit top margin, is shared by every cell
			// below, so a change to it affects all of them.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 14, 0, 0);

			Cell cell;
			// The email cell is added without a has() check, unlike the cells that follow.
			cell = UI.addCell2(tco.get("email"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/email", "5");
					Actions.doMail(tco.get("email"));
				}
			}, UI.getColorOverlay(R.drawable.icon_email, LO.actionImageOverlayColor));
			cell.setBackgroundResource(R.drawable.border);
			cell.setLayoutParams(lp);

			// Check for linked in url
			if(tco.has("linkedin")){
				cell = UI.addCell(getString(R.string.linkedinprofile), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Actions.openWebview(tco.get("linkedin"));
					}
				}, UI.getColorOverlay(R.drawable.icon_linkedin, LO.actionImageOverlayColor));
				cell.setBackgroundResource(R.drawable.border);
				cell.setLayoutParams(lp);
			}


			if(tco.has("phonenr")){
				cell = UI.addCell2(tco.get("phonenr"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/call", "5");
						Actions.doCall(tco.get("phonenr"));
					}
				}, UI.getColorOverlay(R.drawable.icon_tel, LO.actionImageOverlayColor));
				cell.setBackgroundResource(R.drawable.border);
				cell.setLayoutParams(lp);

				// Offered only when a phone number exists; a missing email or address is passed as
				// "".
				cell = UI.addCell("Add to contacts", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/addtocontacts", "5");
						Actions.addToContacts(tco.get("firstname") + " " + tco.get("name"), tco.get("phonenr"), tco.get("email", ""), tco.get("address", ""));
					}
				}, UI.getColorOverlay(R.drawable.icon_contacts, LO.actionImageOverlayColor));
				cell.setBackgroundResource(R.drawable.border);
				cell.setLayoutParams(lp);
			}


			if(tco.has("address")){
				cell = UI.addCell(tco.get("address"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/"  + tco.get("id") + "/travelinfo", "2");
						Actions.doNavigate(tco.get("address"));
					}
				}, UI.getColorOverlay(R.drawable.icon_navigate_white, LO.actionImageOverlayColor));
				cell.setBackgroundResource(R.drawable.border);
				cell.setLayoutParams(lp);
			}


			// The conference-bag cell appears only when DB.getSize reports more than zero
			// launchers with moduletypeid "42"; otherwise confcell stays null.
			if(DB.getSize("launchers", "moduletypeid", "42")>0) {
				confcell = UI.addCell(getString(R.string.addtoconferencebag), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removal is soft: matching rows get deleted = 1 and synced = 0, and
						// onResume's query counts only deleted == '0', so these rows stop
						// counting.
						if(favorite){
							ContentValues cv = new ContentValues();
							cv.put("deleted", "1");
							cv.put("synced", "0");
							DB.update("personal", cv, "type == 'confbag' AND tableid ==" + DatabaseUtils.sqlEscapeString(tco.get("id")));
							favorite = false;
							setFavCell();
						} else {
							try {
								// addToConferenceBag is passed as a Method looked up by name with
								// no parameters; if it is renamed or given parameters, the lookup
								// throws, the catch prints the error, and nothing is added.
								// favorite is set right after the call returns, which can be
								// before the row exists.
								User.getUserEmail(
										AttendeeDetail.this,
										AttendeeDetail.class.getDeclaredMethod("addToConferenceBag")
								);
								favorite = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs after either branch, so a sync follows both removal and the add
						// request.
						Internet.synchConferencebag(confhandler);
					}
				}, UI.getColorOverlay(R.drawable.icon_confbag, LO.actionImageOverlayColor));
				confcell.setBackgroundResource(R.drawable.border);
				confcell.setLayoutParams(lp);
			}

			// Metadata rows for this attendee's id; each one with a non-empty value becomes a link
			// cell.
			String sql = "SELECT * FROM metadata WHERE table_value == 'attendees' AND identifier == " + DatabaseUtils.sqlEscapeString(id);
			List<TCObject> media = DB.getQueryFromDb(sql);

			for(final TCObject m:media)
			{
				if(!m.get("value","").equals(""))
				{
					// Capitalises only the first character of the key, e.g. "twitter" becomes
					// "Twitter".
					final String title = m.get("key").substring(0,1).toUpperCase() + m.get("key").substring(1);
					// A key equal to "facebook", ignoring case, gets the sesfb drawable; every
					// other key gets sestwit.
					final int resid = m.get("key").equalsIgnoreCase("facebook")? R.drawable.sesfb: R.drawable.sestwit;

					cell = UI.addCell(title, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TCAnalytics.log(AttendeeDetail.this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id") + "/" + m.get("key"), "2");
							Actions.openWebview(m.get("value"), title);
						}
					}, UI.getColorOverlay(resid, LO.actionImageOverlayColor));
					cell.setBackgroundResource(R.drawable.border);
					cell.setLayoutParams(lp);
				}
			}
		}
	}

	/**
	 * Adds this attendee to the conference bag; it is invoked through the Method given to
	 * User.getUserEmail.
	 */
	public void addToConferenceBag(){
		// The email is read from the "MelvoVio" preferences and defaults to "".
		SharedPreferences settings = App.act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE);
		String email = settings.getString("email", "");

		// The row gets a new id, the current app and event, the escaped email and attendee id,
		// type 'confbag', and deleted and synced both '0'.
		String query = "INSERT INTO personal(id, appid, eventid, email, table_value, tableid, extra, type, deleted, synced) VALUES('"+Utils.generateId()+"', '"+ App.id+"', '"+ App.curEventId+"', "+DatabaseUtils.sqlEscapeString(email)+", 'attendees', "+DatabaseUtils.sqlEscapeString(tco.get("id"))+", '', 'confbag', '0', '0')";

		DB.getQueryFromDb(query);
		// When the email was asked first, the click's sync ran before this row existed.
		Internet.synchConferencebag(confhandler);
		// Sets the flag and relabels the cell so the UI matches the inserted row without waiting
		// for onResume.
		favorite = true;
		setFavCell();
		TCAnalytics.log(this, "/App/" + App.id + analytics  + "/attendees/detail/" + tco.get("id") + "/confbag", "5");

		// The positive button only dismisses the dialog; the negative button opens Favorites and
		// passes analytics on when this activity received it.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(getString(R.string.addedtoconferencebag));
		alertbox.setPositiveButton(R.string.conf_pos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		alertbox.setNegativeButton(R.string.event_show, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(AttendeeDetail.this, Favorites.class);
				if(getIntent() != null && getIntent().hasExtra("analytics")) intent.putExtra("analytics", analytics);
				startActivity(intent);
			}
		});

		alertbox.show();
	}

	/**
	 * Reads the personal table on each resume, so changes made elsewhere, such as in Favorites,
	 * are reflected when returning here.
	 */
	@Override
	public void onResume() {
		// Check if the attendee is in the conference bag
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/attendees/detail/" + tco.get("id"), "2");
		List<TCObject> items = DB.getQueryFromDb("SELECT * FROM personal WHERE type == 'confbag' AND deleted == '0' AND tableid == " + DatabaseUtils.sqlEscapeString(tco.get("id")));
		if(items.size() > 0) favorite = true; else favorite = false;
		setFavCell();
		super.onResume();
	}
	/**
	 * Sets the label to "add" when favorite is false and to "remove" when it is true; it does
	 * nothing when the cell was never created.
	 */
	private void setFavCell(){
		if(confcell != null){
			if(!favorite) confcell.setText(getString(R.string.addtoconferencebag));
			else confcell.setText(getString(R.string.removeconferencebag));
		}
	}
}
