/*
 * Shows exhibitors in two tabs held by a ViewSwitcher: child 0 is a filterable list and child 1 is
 * a map with one marker per exhibitor. onCreate picks the exhibitors from a category id, a brand
 * id or the current event. It then builds the list rows and the markers, and centres and zooms the
 * map on the markers' bounding box. Typing in the search box rebuilds both the list adapter and
 * the marker overlay from items. Only rows whose name contains the text, ignoring case, are kept.
 * items holds everything loaded, while filtered and list track what is currently shown. The item
 * click listener reads list, so positions match the current filter.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.pzwlw.R;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorTabs extends MapActivity {

	ViewSwitcher vs;
	/**
	 * items holds every loaded row. filtered holds the rows that currently have markers.
	 */
	List<TCObject> items, filtered;
	List<TCListObject> list, listitems;
	ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.exhibitortabs);
		this.findViewById(R.id.main).setBackgroundColor(Color.rgb(26, 38, 116));

		vs = (ViewSwitcher) findViewById(R.id.switcher);
		Bundle bb = getIntent().getExtras();
		if (bb != null && bb.containsKey("title")) {
			// Setting the title is wrapped so that a missing header view is only printed.
			try {
				View v = findViewById(R.id.title);
				TextView tv = (TextView) v.findViewById(R.id.textview_header_title);
				tv.setText(bb.getString("title"));
				tv.setTextColor(Color.WHITE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		lv = (ListView) findViewById(R.id.list);
		
		findViewById(R.id.search).setVisibility(View.VISIBLE);

		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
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

		Bundle b = getIntent().getExtras();

		list = new ArrayList<TCListObject>();
		items = new ArrayList<TCObject>();
		listitems = new ArrayList<TCListObject>();
		filtered = new ArrayList<TCObject>();

		if (b != null && b.containsKey("categorieid")) {
			items = DB.getQueryFromDb("SELECT exhibitors.* FROM exhibitors JOIN exhicats ON exhibitors.id == exhicats.exhibitorid WHERE exhicats.categoryid == "
					+ DatabaseUtils.sqlEscapeString(b.getString("categorieid"))
					+ " GROUP BY exhibitors.name ORDER BY exhibitors.name COLLATE NOCASE");
		} else if (b != null && b.containsKey("brandid")) {
			items = DB.getQueryFromDb("SELECT exhibitors.* FROM exhibitors JOIN exhibrands ON exhibitors.id == exhibrands.exhibitorid WHERE exhibrands.brandid == "
					+ DatabaseUtils.sqlEscapeString(b.getString("brandid"))
					+ " GROUP BY exhibitors.name ORDER BY exhibitors.name COLLATE NOCASE");
		} else {
			// Without a category or brand id, every exhibitor of the current event is listed.
			items = DB.getListFromDb("exhibitors", "eventid", App.curEventId);
		}

		// Here filtered is the same list object as items, not a copy, until the watcher first
		// replaces it.
		filtered = items;
		
		for (TCObject tco : items) {
			boolean arrow = true;
			listitems.add(new TCListObject(tco, "id", "name", "", "", "imageurl", arrow));
		}

		list = listitems;

		lv.setAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are read from list, which the watcher replaces together with the
				// adapter, so a tap maps to the filtered row.
				TCListObject o = list.get(position);

				Intent intent = new Intent(App.act, ExhibitorDetail.class);
				Bundle b = new Bundle();
				b.putString("id", o.getId());
				b.putString("title", "SHOPS");
				intent.putExtras(b);
				startActivity(intent);
			}

		});

		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);

		MapController mapController = mapView.getController();
		mapController.setZoom(14); // Zoom 1 is world view

		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.pointer);
		HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);

		// The bounds start at the opposite extremes, so the first marker sets both its minimum and
		// its maximum.
		int xmin = Integer.MAX_VALUE, xmax = Integer.MIN_VALUE, ymin = Integer.MAX_VALUE, ymax = Integer.MIN_VALUE;

		for (TCObject tlo : filtered) {
			// x1 and y1 are decimal degrees scaled to microdegrees; "51.05" becomes 51050000, and
			// the cast truncates. A missing or non-numeric value throws NumberFormatException,
			// which ends onCreate.
			int x = (int) (Double.parseDouble(tlo.get("x1")) * 1E6);
			if (x < xmin)
				xmin = x;
			if (x > xmax)
				xmax = x;

			int y = (int) (Double.parseDouble(tlo.get("y1")) * 1E6);
			if (y < ymin)
				ymin = y;
			if (y > ymax)
				ymax = y;

			// GeoPoint takes latitude then longitude in microdegrees, so x1 is used as latitude
			// and y1 as longitude.
			GeoPoint point = new GeoPoint(x, y);
			OverlayItem overlayitem = new OverlayItem(point, tlo.get("name"), tlo.get("id"));
			itemizedoverlay.addOverlay(overlayitem);
		}

		// The midpoint is computed as min plus half the span instead of (min+max)/2, so the sum
		// cannot overflow int. For example, 51000000 and 51100000 give 51050000.
		// Without markers the min and max keep their start values, so the map is left as it is.
		if (!filtered.isEmpty()) {
			int xmid = xmin + ((xmax - xmin) / 2);
			int ymid = ymin + ((ymax - ymin) / 2);

			GeoPoint midden = new GeoPoint(xmid, ymid);
			mapController.animateTo(midden);
			// The span covers every marker, so all markers fit on screen after the zoom.
			mapController.zoomToSpan(Math.abs(xmax - xmin), Math.abs(ymax - ymin));
		}
		mapView.invalidate();

		mapOverlays.add(itemizedoverlay);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void search(View v) {
		EditText tv = (EditText) findViewById(R.id.search_box);

		// The bar is hidden only when it is open and the list tab is showing. In every other case
		// it is shown, the slide is replayed, and t1 then switches to the list tab.
		if (searchVisi && vs.getDisplayedChild() == 0) {
			tv.setText("");
			tv.clearFocus();
			// The box slides 100 pixels up over 200 ms. fillAfter keeps it at the end position.
			TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -100);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.GONE);
			findViewById(R.id.linsearch).setVisibility(View.GONE);
			searchVisi = false;
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.requestFocus();
			TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			findViewById(R.id.linsearch).setVisibility(View.VISIBLE);
			searchVisi = true;
		}
		t1(v);
	}

	public void t1(View v) {
		TextView tab1 = (TextView) findViewById(R.id.tab1);
		TextView tab2 = (TextView) findViewById(R.id.tab2);
		tab1.setBackgroundResource(R.drawable.tab1sel);
		tab2.setBackgroundResource(R.drawable.tab2unsel);
		// Text appearances are applied through App.act, not through this activity.
		tab2.setTextAppearance(App.act, R.style.normalText);
		tab1.setTextAppearance(App.act, R.style.boldText);

		((ViewSwitcher) findViewById(R.id.switcher)).setDisplayedChild(0);

	}

	public void t2(View v) {
		TextView tab1 = (TextView) findViewById(R.id.tab1);
		TextView tab2 = (TextView) findViewById(R.id.tab2);
		tab1.setBackgroundResource(R.drawable.tab1unsel);
		tab2.setBackgroundResource(R.drawable.tab2sel);
		tab1.setTextAppearance(App.act, R.style.normalText);
		tab2.setTextAppearance(App.act, R.style.boldText);

		((ViewSwitcher) findViewById(R.id.switcher)).setDisplayedChild(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because filtered may still be the same object as items, these clears can act on one list
		// twice.
		items.clear();
		filtered.clear();
		listitems.clear();
		list.clear();
		filterText.removeTextChangedListener(filterTextWatcher);
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_SEARCH) {
			search(null);
		} else {
			return super.onKeyDown(keycode, event);
		}
		return true;
	}

	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * This is the backing list that size and createItem read after each populate call.
		 */
		private ArrayList<OverlayItem>	mOverlays	= new ArrayList<OverlayItem>();
		private Context					mContext;

		public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom anchors the marker image at its bottom centre, so the pointer's
			// tip sits on the point.
			super(boundCenterBottom(defaultMarker));
			mContext = context;
			// Populated once here too, so an overlay that gets no items can still be drawn and
			// hit-tested.
			populate();
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// populate runs after every add, so the overlay re-reads size and createItem; n
			// markers cost n populate calls.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		protected boolean onTap(int index) {

			try {

				OverlayItem item = mOverlays.get(index);
				// The title holds the exhibitor name, and the detail intent below passes that name
				// instead of an id.
				final String name = item.getTitle();

				TextView tv = (TextView) findViewById(R.id.head);

				tv.setText(name + "   >");
				tv.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), ExhibitorDetail.class);
						Bundle b = new Bundle();
						b.putString("name", name);
						b.putString("title", "SHOP");
						intent.putExtras(b);
						startActivity(intent);
					}
				});

				// The header slides in only when it is hidden. Later taps just replace its text
				// and click listener.
				if (tv.getVisibility() == View.GONE) {
					TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
					slide.setDuration(500);
					slide.setFillAfter(true);
					tv.setVisibility(View.VISIBLE);
					tv.startAnimation(slide);
				}
			} catch (Exception e) {

			}
			// The tap is always consumed, even when an exception was swallowed above.
			return true;
		}
	}
	
	private EditText			filterText	= null;
	private boolean				searchVisi	= false;
	private TextWatcher			filterTextWatcher		= new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence str, int start, int before, int count) {
			// Every keystroke starts a fresh filtered list and removes all overlays from the map
			// before adding the new one.
			filtered = new ArrayList<TCObject>();
			List<Overlay> mapOverlays;
			MapView mapView;
			mapView = (MapView) findViewById(R.id.mapview);
			mapOverlays = mapView.getOverlays();
			mapOverlays.clear();
			// An empty string is contained in every name, so clearing the box brings back every
			// named row.
			if (str != null && items != null) {
				list = new ArrayList<TCListObject>();
				for (int i = 0; i < items.size(); i++) {
					Object o = items.get(i);
					// Rows without a name are dropped from both the list and the map while
					// filtering.
					if(o.getClass() == TCObject.class){
						TCObject s = items.get(i);
						if(s.vars.containsKey("name") && s.get("name").toLowerCase().contains(str.toString().toLowerCase())){
							list.add(new TCListObject(s, "id", "name", "", "", "imageurl"));
							filtered.add(s);
						}
					}
				}
				if (list == null) {
					for(Object o : items) {
						if(o.getClass() == TCObject.class){
							TCObject to = (TCObject) o;
							list.add(new TCListObject(to, "id", "name", "", "", "imageurl"));
							filtered.add(to);
						}
					}
				}
				// A new adapter is installed on each keystroke, matching the freshly built list.
				lv.setAdapter(new TCListObject.TCListObjectAdapter(list, R.drawable.icon));
			}

			Drawable drawable = App.act.getResources().getDrawable(R.drawable.pointer);
			// The overlay is built with App.act as its context.
			HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, App.act);

			for (TCObject tlo : filtered) {
				// Coordinates are converted as in onCreate, but the map is not recentred or
				// rezoomed here.
				int x = (int) (Double.parseDouble(tlo.get("x1")) * 1E6);

				int y = (int) (Double.parseDouble(tlo.get("y1")) * 1E6);

				GeoPoint point = new GeoPoint(x, y);
				OverlayItem overlayitem = new OverlayItem(point, tlo.get("name"), tlo.get("id"));
				itemizedoverlay.addOverlay(overlayitem);
			}

			mapOverlays.add(itemizedoverlay);
		}
	};

}
