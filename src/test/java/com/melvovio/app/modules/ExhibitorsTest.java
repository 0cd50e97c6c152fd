/*
 * Tests the exhibitor screens of event 5: the sectioned list with search, the category and brand
 * group pickers, the exhibitor detail, and the tab screen that pairs a list with a map of markers.
 * Each screen is built from the intent the previous screen started, as a user's taps would produce
 * it: launch() opens event 5 and taps a launcher cell, and tap() returns the intent a list row
 * click started. Rows are compared as joined strings from Backend.rows, in which bracketed parts
 * are section headers. rules() first changes the premium and exhibitors tables, so its
 * expectations differ from the first test's.
 */
package com.melvovio.app.modules;

import static com.melvovio.app.Backend.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.melvovio.app.Backend;
import com.melvovio.app.utils.DB;
import com.melvovio.pzwlw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

	/** Opens event 5 and taps the launcher cell with this title. */
	static Intent launch(String title) throws Exception {
		return Backend.tapLauncher(Backend.openEvent("5"), title);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}


	/**
	 * Gives null when the click started no activity.
	 */
	static Intent tap(Activity a, ListView l, int row) {
		l.performItemClick(null, row, row);
		return shadowOf(a).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listCategoryDetail() throws Exception {
		ExhibitorList list = open(ExhibitorList.class, launch("Exhibitors"));
		assertEquals("Exhibitors", text(list, R.id.textview_header_title));
		ListView lv = list.getListView();
		// Robotix appears twice: starred in the Premium section and again under [N]? No, under its
		// own letter, after Nordic Tools.
		assertEquals("[Premium] Robotix* [A] Acme Foods [N] Nordic Tools Robotix* [Z] Zest Drinks", rows(lv));
		// Adapter row 1 is the premium Robotix cell, with its location in sub1 and sponsor text in
		// sub2.
		View cell = lv.getAdapter().getView(1, null, lv);
		assertEquals("Location: B03", ((TextView) cell.findViewById(R.id.sub1)).getText().toString());
		assertEquals("Gold sponsor", ((TextView) cell.findViewById(R.id.sub2)).getText().toString());

		// search(null) toggles the search box: this call opens it and the one below closes it.
		list.search(null);
		((EditText) list.findViewById(R.id.search_box)).setText("zest");
		// Filtering is asynchronous, so the test waits for the filtered rows.
		Backend.await(() -> rows(lv).equals("Zest Drinks"));
		// a tap on a filtered row opens that row
		assertEquals("204", tap(list, lv, 0).getStringExtra("id"));
		list.search(null);
		// Closing the search restores 9 adapter rows: 4 headers and 5 exhibitor rows.
		Backend.await(() -> lv.getAdapter().getCount() == 9);

		// The category button opens the group picker under parent 501; its first group gives
		// categorieid 502, and the filtered list has no section headers.
		list.findViewById(R.id.search_cat).performClick();
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals("501", i.getStringExtra("parentid"));
		GroupListNEW groups = open(GroupListNEW.class, i);
		assertEquals("Food and drinks Machines", rows(groups.getListView()));
		i = tap(groups, groups.getListView(), 0);
		assertEquals("502", i.getStringExtra("categorieid"));
		ExhibitorList cat = open(ExhibitorList.class, i);
		assertEquals("Acme Foods Zest Drinks", rows(cat.getListView()));

		ExhibitorDetail d = open(ExhibitorDetail.class, tap(cat, cat.getListView(), 0));
		assertEquals("Acme Foods", text(d, R.id.name));
		assertEquals("Location: A12", text(d, R.id.location));
		assertEquals("Fine foods from the Flemish countryside.", text(d, R.id.info));
		ImageView icon = (ImageView) d.findViewById(R.id.icon);
		// The icon starts as the default exhibitor drawable and is replaced once the logo has
		// loaded.
		Backend.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.l_def_exhibitors);
	}

	@Test
	public void tabsMapDetail() throws Exception {
		ExhibitorTabs tabs = open(ExhibitorTabs.class, launch("Exhibitor map"));
		ListView lv = (ListView) tabs.findViewById(R.id.list);
		// The tab list has no headers and is not in alphabetical order.
		assertEquals("Acme Foods Robotix Nordic Tools Zest Drinks", rows(lv));
		TextView tab2 = (TextView) tabs.findViewById(R.id.tab2);
		// Tab 2 switches to the map child and swaps the selected and unselected tab backgrounds.
		tab2.performClick();
		assertEquals(1, ((ViewSwitcher) tabs.findViewById(R.id.switcher)).getDisplayedChild());
		assertEquals(R.drawable.tab2sel, shadowOf(tab2.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tab1unsel, shadowOf(tabs.findViewById(R.id.tab1).getBackground()).getCreatedFromResId());

		MapView map = (MapView) tabs.findViewById(R.id.mapview);
		// Waits for layout, because tapMap converts fractions of the map's width and height into
		// pixels.
		Backend.await(() -> map.getWidth() > 0);
		assertEquals(4, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
		// Acme Foods is the midpoint, Robotix the top right corner of the span (80% of the view)
		tapMap(map, 0.5f, 0.5f);
		assertEquals("Acme Foods   >", text(tabs, R.id.head));
		tapMap(map, 0.9f, 0.1f);
		assertEquals("Robotix   >", text(tabs, R.id.head));
		tabs.findViewById(R.id.head).performClick();
		ExhibitorDetail d = open(ExhibitorDetail.class, shadowOf(tabs).getNextStartedActivity());
		assertEquals("Location: B03", text(d, R.id.location));

		tabs.search(null);
		((EditText) tabs.findViewById(R.id.search_box)).setText("o");
		assertEquals("Acme Foods Robotix Nordic Tools", rows(lv));
		assertEquals(3, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
		// Filtered row 2 is Nordic Tools, id 203.
		assertEquals("203", tap(tabs, lv, 2).getStringExtra("id"));

		// without extras: the current event; keys other than search go to the system
		ExhibitorTabs plain = open(ExhibitorTabs.class, new Intent());
		assertEquals("Acme Foods Robotix Nordic Tools Zest Drinks", rows((ListView) plain.findViewById(R.id.list)));
		assertFalse(plain.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	static void tapMap(MapView map, float x, float y) {
		// Sends only an ACTION_UP event at the point, with down time, event time and meta state 0.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() * x, map.getHeight() * y, 0));
	}

	@Test
	public void rules() throws Exception {
		Intent i = launch("Exhibitors");
		// no premium exhibitor: no header; one separator per letter, whatever the case
		DB.getQueryFromDb("DELETE FROM premium");
		DB.getQueryFromDb("INSERT INTO exhibitors (id, eventid, name, order_value) VALUES ('209', '5', 'alpha', '0')");
		ExhibitorList list = open(ExhibitorList.class, i);
		String all = "[A] Acme Foods alpha [N] Nordic Tools [R] Robotix [Z] Zest Drinks";
		assertEquals(all, rows(list.getListView()));

		// a group with children opens the next level; a leaf under brands gives brandid
		list.findViewById(R.id.search_cat).performClick();
		GroupListNEW groups = open(GroupListNEW.class, shadowOf(list).getNextStartedActivity());
		// Group row 1 has children, so it opens another group level; that level's first row gives
		// categorieid 504.
		GroupListNEW sub = open(GroupListNEW.class, tap(groups, groups.getListView(), 1));
		assertEquals("504", tap(sub, sub.getListView(), 0).getStringExtra("categorieid"));
		list.findViewById(R.id.search_brand).performClick();
		GroupListNEW brands = open(GroupListNEW.class, shadowOf(list).getNextStartedActivity());
		// A leaf in the brand picker gives brandid 506 and no categorieid; the list it opens shows
		// only Nordic Tools.
		i = tap(brands, brands.getListView(), 0);
		assertEquals("506", i.getStringExtra("brandid"));
		assertFalse(i.hasExtra("categorieid"));
		assertEquals("Nordic Tools", rows(open(ExhibitorList.class, i).getListView()));

		// without extras: the current event; keys other than search go to the system
		ExhibitorList plain = open(ExhibitorList.class, new Intent());
		assertEquals(all, rows(plain.getListView()));
		assertFalse(plain.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
