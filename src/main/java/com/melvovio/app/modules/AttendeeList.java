/*
 * Lists the current event's attendees with premium entries first, under a header string, followed
 * by every attendee under section headers. listitems holds both header Strings and TCListObject
 * rows. onCreate builds it in alphabetical mode, and the context menu's three orders rebuild it by
 * name, company or country. updateData pushes a list and the showsections flag into the adapter.
 * The search TextWatcher filters whatever listitems currently holds, dropping the headers.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.pzwlw.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AttendeeList extends TCListActivity {
	/**
	 * Mixes String section headers with TCListObject rows; the click handler and the search filter
	 * tell them apart by exact class.
	 */
	List<Object> listitems;
	TCListObject.TCListObjectAdapter adapter;
	boolean showsections;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		if(getIntent().hasExtra("analytics")) analytics = getIntent().getStringExtra("analytics");

		UI.show(R.id.searchbtn);
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.search_small, LO.navigationColor));

		UI.show(R.id.filterbtn);
		((ImageView)findViewById(R.id.filterbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.filter, LO.navigationColor));

		EditText et = (EditText)findViewById(R.id.search_box);
		et.addTextChangedListener(filter);

		// The "+0" makes SQLite compare the columns as numbers, so a sortorder of "10" sorts above
		// "9" in descending order.
		String sql = "SELECT * FROM premium INNER JOIN attendees ON premium.tableId == attendees.id WHERE tablename == 'attendees' ORDER BY premium.sortorder +0 DESC, order_value +0, attendees.name COLLATE NOCASE";

		List<TCObject> items = DB.getQueryFromDb(sql);
		List<TCObject> all = DB.getListFromDb("attendees", "eventid", App.curEventId, "order_value +0, attendees.name COLLATE NOCASE");

		listitems = new ArrayList<Object>();

		// The premium header is added only when at least one premium row exists.
		if(items.size()>0) listitems.add(getString(R.string.premium));

		for(TCObject tco:items) {
			listitems.add(new TCListObject(tco.get("id"), true, tco.get("firstname") + " " + tco.get("name"), tco.get("company", null), null, tco.get("imagethumb","")));
		}

		for(TCObject tco:all) {
			// A letter header is added the first time that uppercased initial appears, e.g. "lee"
			// gives "L". Because the rows are sorted by order_value first, later rows with the
			// same initial do not add a second header.
			String first = tco.get("name").substring(0, 1).toUpperCase();
			if(!listitems.contains(first)) listitems.add(first);

			// Check if item exists in Premium as listItem
			int count = DB.getSizeForQuery("SELECT * FROM premium WHERE tablename == 'attendees' AND premium.tableId =="+DatabaseUtils.sqlEscapeString(tco.get("id")));

			// Premium attendees appear twice: once in the premium block and again here, flagged
			// true when the premium count is above zero.
			listitems.add(new TCListObject(tco.get("id"), count>0, tco.get("firstname") + " " + tco.get("name"), tco.get("company", null), null, tco.get("imagethumb","")));
		}

		showsections = true;
		adapter = new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon_attendee, showsections);
		setListAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/attendees/list", "1");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = l.getAdapter().getItem(position);
		// Header Strings fail this exact-class check, so tapping a header does nothing.
		if(o.getClass() == TCListObject.class) {
			Intent intent = new Intent(this, AttendeeDetail.class);

			TCListObject clicked = (TCListObject)o;

			if(getIntent().hasExtra("analytics")) intent.putExtra("analytics", analytics);
			intent.putExtra("id", clicked.getId());
			intent.putExtra("title", "Detail");

			startActivity(intent);
		}
	}

	public void search(View v){

		// Toggles the search bar: GONE becomes shown, and any other state becomes hidden.
		if(findViewById(R.id.search).getVisibility() == View.GONE) {
			UI.show(R.id.search);
		} else {
			UI.hide(R.id.search);
		}
	}

	/**
	 * Registers the tapped view each time and opens its menu at once; onCreateContextMenu supplies
	 * the three options.
	 */
	public void filter(View v){
		registerForContextMenu(v);
		openContextMenu(v);
	}

	private TextWatcher filter = new TextWatcher() {
		// Empty text restores the full listitems. Otherwise only rows whose display text contains
		// the query, ignoring case, are kept, and headers are dropped. For example, "an" keeps
		// "Ann Lee" and "Dan Roe".
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length()==0){
				updateData(listitems);
			} else {
				List<TCListObject> newlist = new ArrayList<TCListObject>();
				for(Object o:listitems){
					if(o.getClass()==TCListObject.class){
						TCListObject listitem = (TCListObject)o;
						String name = listitem.getText();
						if(name.toLowerCase().contains(s.toString().toLowerCase())) {
							newlist.add(listitem);
						}
					}
				}
				updateData(newlist);
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		public void afterTextChanged(Editable s) {}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		// In the reordering modes, premium rows are ordered only by order_value, not by
		// premium.sortorder as in onCreate.
		String sqlPremium = "SELECT * FROM premium INNER JOIN attendees ON premium.tableId == attendees.id WHERE tablename == 'attendees' ORDER BY order_value +0 COLLATE NOCASE";
		// Replaces the list the search filter reads, so later searches work on the new order.
		listitems = new ArrayList<Object>();

		// Get a list of all the premium attendees
		List<TCObject> items = DB.getQueryFromDb(sqlPremium);

		if(items.size()>0) listitems.add(getString(R.string.premium));

		// Rebuilds the same structure as onCreate, with letter sections and showsections set to
		// true.
		if(id == 0){ //Alfabetisch
			List<TCObject> all = DB.getListFromDb("attendees", "eventid", App.curEventId, "order_value +0, attendees.name COLLATE NOCASE");

			for(TCObject tco:items) listitems.add(new TCListObject(tco.get("id"), true, tco.get("firstname") + " " + tco.get("name"), tco.get("company", null), null, tco.get("imagethumb","")));

			for(TCObject tco:all) {
				String first = tco.get("name").substring(0, 1).toUpperCase();
				if(!listitems.contains(first)) listitems.add(first);

				// Check if item exists in Premium as listItem
				int count = DB.getSizeForQuery("SELECT * FROM premium WHERE tablename == 'attendees' AND premium.tableId =="+DatabaseUtils.sqlEscapeString(tco.get("id")));

				listitems.add(new TCListObject(tco.get("id"), count>0, tco.get("firstname") + " " + tco.get("name"), tco.get("company", null), null, tco.get("imagethumb","")));
			}

			showsections = true;
			updateData(listitems);
		}

		if(id == 1){ //Bedrijf
			List<TCObject> all = DB.getListFromDb("attendees", "eventid", App.curEventId, "attendees.company, attendees.name COLLATE NOCASE");

			String prevcomp = "";


			for(TCObject tco:items) {
				listitems.add(new TCListObject(tco.get("id"), true, tco.get("firstname") + " " + tco.get("name"), tco.get("company", null), null, tco.get("imagethumb","")));
			}

			for(TCObject tco:all) {
				// A company header is emitted whenever the company differs from the previous
				// row's, with a missing company read as "". Because prevcomp starts as "",
				// companies "", "", "Acme" give no header for the first two rows and "Acme" before
				// the third.
				if(!tco.get("company", "").equals(prevcomp)){
					prevcomp = tco.get("company", "");
					listitems.add(prevcomp);
				}

				// Check if item exists in Premium as listItem
				int count = DB.getSizeForQuery("SELECT * FROM premium WHERE tablename == 'attendees' AND premium.tableId =="+DatabaseUtils.sqlEscapeString(tco.get("id")));

				listitems.add(new TCListObject(tco.get("id"), count>0, tco.get("firstname", "") + " " + tco.get("name", ""), tco.get("company", null), null, tco.get("imagethumb","")));
			}

			// With showsections false, the adapter is given false in place of the letter-section
			// mode; the company strings are still in the list.
			showsections = false;
			updateData(listitems);
		}

		if(id == 2){ //Land
			List<TCObject> all = DB.getListFromDb("attendees", "eventid", App.curEventId, "attendees.country, attendees.name COLLATE NOCASE");

			String prevcountry = "";

			for(TCObject tco:items) {
				listitems.add(new TCListObject(tco.get("id"), true, tco.get("firstname") + " " + tco.get("name"), tco.get("company", null), null, tco.get("imagethumb","")));
			}

			for(TCObject tco:all) {
				// Works like the company grouping: consecutive rows with the same country share
				// one header, and leading rows with no country get none.
				if(!tco.get("country", "").equals(prevcountry)){
					prevcountry = tco.get("country", "");
					listitems.add(prevcountry);
				}

				// Check if item exists in Premium as listItem
				int count = DB.getSizeForQuery("SELECT * FROM premium WHERE tablename == 'attendees' AND premium.tableId =="+DatabaseUtils.sqlEscapeString(tco.get("id")));

				// Passes null as the subtitle, so rows in country mode carry no company text.
				listitems.add(new TCListObject(tco.get("id"), count>0, tco.get("firstname", "") + " " + tco.get("name", ""), null, null, tco.get("imagethumb","")));
			}

			showsections = false;
			updateData(listitems);
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Sets the adapter's showSections before replacing its contents, then calls
	 * notifyDataSetChanged so the list redraws with both changes.
	 */
	public void updateData(List list){
		adapter.showSections = showsections;
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The item ids 0, 1 and 2 are the values onContextItemSelected branches on.
		menu.setHeaderTitle("Order:");
		menu.add(Menu.NONE, 0, Menu.NONE, "Alphabetically");
		menu.add(Menu.NONE, 1, Menu.NONE, "Company");
		menu.add(Menu.NONE, 2, Menu.NONE, "Country");

		super.onCreateContextMenu(menu, v, menuInfo);
	}
}
