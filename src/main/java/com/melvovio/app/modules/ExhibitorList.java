/*
 * Shows an event's exhibitors as a filterable list with optional letter separators, and opens a
 * detail screen for the tapped row. onCreate wires the category and brand buttons, the search box
 * and its keyboard handling, then calls setList. setList reads the intent extras to choose one of
 * three queries, flattens the result into listitems (TCListObject rows plus String heading or
 * separator rows) and installs the adapter. The text watcher passes typed text to that adapter's
 * filter. search toggles the search bar and is also reached through the hardware search key.
 * setList fills img, showSeparators, items and list, and the adapter it creates reads them.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class ExhibitorList extends TCListActivity {
	
	/**
	 * Becomes true once any loaded row carries an imageurl. The adapter then gets the default
	 * exhibitor drawable; otherwise it gets 0.
	 */
	boolean img;
	/**
	 * The rows of this screen. Each setList call replaces it.
	 */
	List<Object> listitems;
	List<Object> items, list;
	boolean showSeparators;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);
		
		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");
		
		findViewById(R.id.search_cat).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ExhibitorList.this, GroupListNEW.class);
				// The parent group is looked up by event id and the name exhibitorcategories on
				// every tap, so GroupListNEW lists that group's children.
				i.putExtra("parentid", DB.getObject("groups", "eventid == " + App.curEventId + " AND name", "exhibitorcategories").get("id"));
				i.putExtra("title", getString(R.string.categorieen));
				startActivity(i);
			}
		});
		
		findViewById(R.id.search_brand).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ExhibitorList.this, GroupListNEW.class);
				i.putExtra("parentid", DB.getObject("groups", "eventid == " + App.curEventId + " AND name", "exhibitorbrands").get("id"));
				i.putExtra("title", getString(R.string.categorieen));
				startActivity(i);
			}
		});
		
		// Each filter button is hidden when its parent group has no child groups. search applies
		// the opposite test to show them again.
		if(DB.getSize("groups", "parentid", DB.getObject("groups", "eventid == " + App.curEventId + " AND name", "exhibitorcategories").get("id")) <= 0)
			UI.hide(R.id.search_cat);
		if(DB.getSize("groups", "parentid", DB.getObject("groups", "eventid == " + App.curEventId + " AND name", "exhibitorbrands").get("id")) <= 0)
			UI.hide(R.id.search_brand);

		UI.show(R.id.searchbtn);
		
		final Drawable spyglass = getResources().getDrawable(R.drawable.search_small);
		// MULTIPLY tints the icon with the navigation colour, and the bounds fix it at 30 by 30
		// pixels.
		spyglass.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
		spyglass.setBounds(0, 0, 30, 30);
		
		((ImageView) findViewById(R.id.searchbtn)).setImageDrawable(spyglass);

		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard follows focus, so search's clearFocus also dismisses it and
				// requestFocus brings it up.
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} else {
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
				
			}
		});

		UI.setTitle(DB.getObject("launchers", "moduletypeid", "2").get("title", "img"));
		setList();
	}
    
	@Override
	public void onResume() {
		super.onResume();

		// Logged on every resume, not only on creation. With App.id "12" and analytics "/x", the
		// path is "/App/12/x/exhibitors/list".
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/exhibitors/list", "1");
	}
	
	public void setList() {
		Bundle b = getIntent().getExtras();

		items = new ArrayList<Object>();

		// A category id takes precedence over a brand id, and with neither (or no extras at all)
		// the whole event is listed.
		if (b != null && b.containsKey("categorieid")) {
			items.addAll(DB.getQueryFromDb("SELECT exhibitors.* FROM exhibitors JOIN exhicats ON exhibitors.id == exhicats.exhibitorid WHERE exhicats.categoryid == " + DatabaseUtils.sqlEscapeString(b.getString("categorieid")) + " GROUP BY exhibitors.name ORDER BY exhibitors.name COLLATE NOCASE") );
		} else if (b != null && b.containsKey("brandid")) {
			items.addAll(DB.getQueryFromDb("SELECT exhibitors.* FROM exhibitors JOIN exhibrands ON exhibitors.id == exhibrands.exhibitorid WHERE exhibrands.brandid == " + DatabaseUtils.sqlEscapeString(b.getString("brandid")) + " GROUP BY exhibitors.name ORDER BY exhibitors.name COLLATE NOCASE") );
		} else {
			String eventid = App.curEventId;
			if(getIntent().hasExtra("eventid"))
				eventid = getIntent().getStringExtra("eventid");
			
			// The premium heading goes first, so the premium rows follow it in the list.
			items.add(getString(R.string.premium));
			// Adding +0 makes SQLite compare sortorder and order_value as numbers. Rows are
			// ordered by premium sortorder descending, then order_value descending, then name
			// ignoring case.
			items.addAll(DB.getQueryFromDb("SELECT * FROM premium INNER JOIN exhibitors ON exhibitors.id == premium.tableId WHERE premium.tablename == 'exhibitor' AND premium.eventid == " + DatabaseUtils.sqlEscapeString(String.valueOf(eventid)) + " ORDER BY premium.sortorder +0 DESC, exhibitors.order_value + 0 DESC, exhibitors.name COLLATE NOCASE"));
			
			// If the premium query added nothing, only the heading is left (size 1). It is
			// removed, so no empty premium section appears.
			if(items.size() - 1 == 0)
				items.clear();
			// All of the event's exhibitors are queried again, so a premium exhibitor shows both
			// in the premium section and in the main list.
			List<TCObject> exhis = DB.getQueryFromDb("SELECT * FROM exhibitors WHERE eventid == " + DatabaseUtils.sqlEscapeString(String.valueOf(eventid)) + " ORDER BY order_value +0, name COLLATE NOCASE");
			// Separators are turned on only when the first exhibitor, sorted by numeric
			// order_value, has a zero (or no) order_value.
			if(exhis.size() > 0 && exhis.get(0).get("order_value", "0").equals("0"))
				showSeparators = true;
			items.addAll(exhis);
		}

		listitems = new ArrayList<Object>();
		
		for(Object o : items) {
			if(o.getClass() == TCObject.class && ((TCObject) o).has("imageurl")) {
				img = true;
			}
		}
		
		
		
		for (Object o : items) {
			String booth;
			// The exact-class check skips the premium heading String, which is handled in the
			// branch below.
			if(o.getClass() == TCObject.class) {
				TCObject tco = (TCObject) o;
				booth = ""; 
				if(tco.has("booth"))
					booth = getString(R.string.location) + tco.get("booth", "");
				boolean premium = false;
				String extraline = null;
				// One query per row finds the premium entry by tableId. Its extraline becomes the
				// row's extra line, and premium rows get no letter separator.
				TCObject ifpremium = DB.getObject("premium", "tableId", tco.get("id"));
				if(ifpremium.has("ispremium")) {
					premium = true;
					extraline = ifpremium.get("extraline");
				}
				
				if(tco.has("name")) {
					// A letter is added the first time a non-premium name starting with it
					// appears, and the contains check keeps it to one per letter. For example,
					// "apple", "Avon", "Bosch" give A, apple, Avon, B, Bosch.
					if(!listitems.contains(String.valueOf(tco.get("name").charAt(0)).toUpperCase()) && !premium && showSeparators) {
						listitems.add(String.valueOf(tco.get("name").charAt(0)).toUpperCase());
					}
					
					TCListObject temp = new TCListObject(tco.get("id"), tco.get("name"), booth , extraline, tco.get("imageurl", ""), true);
					temp.ispremium = premium;
					listitems.add(temp);
				}
			} else if(o.getClass() == String.class) {
				// String rows, here only the premium heading, are kept only when separators are
				// on.
				if(showSeparators)
					listitems.add(o);
			}
		}

		list = listitems;
		setListAdapter(new TCListObject.TCListObjectAdapter(list, img ? R.drawable.l_def_exhibitors : 0, showSeparators));
	}

	public void search(View v) {
		EditText tv = (EditText) findViewById(R.id.search_box);
		View search = findViewById(R.id.search);

		// Opening or closing search shows each filter button whose group has children.
		if(DB.getSize("groups", "parentid", DB.getObject("groups", "eventid == " + App.curEventId + " AND name", "exhibitorcategories").get("id")) > 0)
			UI.show(R.id.search_cat);
		if(DB.getSize("groups", "parentid", DB.getObject("groups", "eventid == " + App.curEventId + " AND name", "exhibitorbrands").get("id")) > 0)
			UI.show(R.id.search_brand);

		// Closing clears the text, so the watcher filters on an empty string and the full list
		// returns.
		if (searchVisi) {
			tv.setText("");
			tv.clearFocus();
			search.setVisibility(View.GONE);
			searchVisi = false;
		} else {
			tv.requestFocus();
			search.setVisibility(View.VISIBLE);
			searchVisi = true;
		}

		// The search bar background is set on every toggle. The navigation drawable wins over the
		// title colour when it exists.
		if(LO.dNavbg != null)
			findViewById(R.id.relsearch).setBackgroundDrawable(LO.dNavbg);
		else
			findViewById(R.id.relsearch).setBackgroundColor(LO.titleBackgroundColor);
	}

	private boolean				searchVisi	= false;

	private EditText			filterText	= null;
	private TextWatcher			filterTextWatcher		= new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence str, int start, int before, int count) {
			((TCListObject.TCListObjectAdapter) getListAdapter()).getFilter().filter(str);
		}
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try{
			// Positions index the rows shown, which also hold separator strings. Only TCListObject
			// rows open a detail screen, and taps on separators do nothing.
			Object o = l.getItemAtPosition(position);
			if(o.getClass() == TCListObject.class) {
				TCListObject tlo = (TCListObject) o;
				Intent intent = new Intent(ExhibitorList.this, ExhibitorDetail.class);
				Bundle b = new Bundle();
				// Analytics is forwarded only when this screen received it as an extra.
				if(getIntent().hasExtra("analytics"))
					b.putString("analytics", analytics);
				b.putString("title", getString(R.string.detail));
				b.putString("id", tlo.getId());
				intent.putExtras(b);
				startActivity(intent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The watcher is detached here, because it refers to this activity's list adapter.
		filterText.removeTextChangedListener(filterTextWatcher);
		list = listitems;
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The search key is handled here; other keys get what super reports.
		if (keycode == KeyEvent.KEYCODE_SEARCH) {
			search(null);
		} else {
			return super.onKeyDown(keycode, event);
		}
		return true;
	}

}
