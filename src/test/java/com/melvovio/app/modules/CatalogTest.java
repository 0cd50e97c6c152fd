/*
 * Tests the catalog basket and the catalog detail screen, both reached from the app-level launcher
 * of module type 7. basket(pick) builds a visible BasketList, optionally taps a group row, and
 * waits until the list shows the expected level. Top-level group rows have no plus button and item
 * rows do. Item counts are kept in the "basket" shared preferences under the item id, so a basket
 * started later in the same test reads back the counts an earlier one set.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.melvovio.app.Backend;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.pzwlw.R;

/**
 * The catalog: the basket (group tree, +/- counts, total) and a catalog row's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	/**
	 * Built in start() after Backend.startApp(), because getIntent reads the launcher row from the
	 * DB.
	 */
	private Intent launcher;

	@Before
	public void start() throws Exception {
		Backend.startApp();
		launcher = LauncherUtil.getIntent(DB.getObject("launchers", "moduletypeid", "7"), "appid", App.id);
	}

	/** The basket from its launcher, with the row at index `pick` (a group) tapped, if any. */
	private BasketList basket(int pick) throws Exception {
		// visible() lets the list lay out, so getChildAt returns real rows.
		BasketList b = Robolectric.buildActivity(BasketList.class, launcher).setup().visible().get();
		if (pick >= 0)
			b.getListView().performItemClick(null, pick, pick);
		ListView l = b.getListView();
		// Until the list is laid out again, it may still show the previous level.
		Backend.await(() -> l.getChildCount() > 0 && (pick < 0) == (l.getChildAt(0).findViewById(R.id.plus) == null));
		return b;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Looks the child up again on each click; row is a position among the laid-out children.
	 */
	private static void tap(ListView l, int row, int button, int times) {
		for (int i = 0; i < times; i++)
			l.getChildAt(row).findViewById(button).performClick();
	}

	@Test
	public void basketBrowsesGroupsAndCountsItems() throws Exception {
		BasketList b = basket(-1);
		ListView l = b.getListView();
		assertEquals("Drinks", text(l.getChildAt(0), R.id.text));
		assertEquals("Snacks", text(l.getChildAt(1), R.id.text));
		assertEquals("0 items", text(b, R.id.items));

		// Row 1 is Snacks; its two items, Crisps and Nuts, replace the groups after the list lays
		// out again.
		l.performItemClick(null, 1, 1);
		Backend.await(() -> l.getChildCount() == 2 && "Crisps".equals(text(l.getChildAt(0), R.id.text)));
		assertEquals("Nuts", text(l.getChildAt(1), R.id.text));
		// The count never goes below zero.
		tap(l, 0, R.id.plus, 1);
		// One plus and two minuses give 1, then 0, then 0 again. At zero the row shows no count
		// and the preferences hold 0 under "703", the id of Crisps.
		tap(l, 0, R.id.minus, 2);
		assertEquals("", text(l.getChildAt(0), R.id.sub1));
		assertEquals(0, b.getSharedPreferences("basket", 0).getInt("703", -1));
		tap(l, 0, R.id.plus, 1);
		tap(l, 1, R.id.plus, 2);
		assertEquals("1x", text(l.getChildAt(0), R.id.sub1));
		// Crisps 1 + Nuts 2 = 3 items over the whole basket.
		assertEquals("3 items", text(b, R.id.items));

		// The first back press only returns to the group level; the second one finishes the
		// activity.
		b.onBackPressed();
		Backend.await(() -> "Drinks".equals(text(l.getChildAt(0), R.id.text)));
		assertFalse(b.isFinishing());
		b.onBackPressed();
		assertTrue(b.isFinishing());

		// A new start reads the counts back from the preferences.
		BasketList again = basket(1);
		assertEquals("3 items", text(again, R.id.items));
		assertEquals("1x", text(again.getListView().getChildAt(0), R.id.sub1));
		assertEquals("2x", text(again.getListView().getChildAt(1), R.id.sub1));

		// A row reused for an item without a count shows none.
		ListView l2 = again.getListView();
		// Crisps drops to 0. Row 0 is then rebuilt from the recycled Nuts view, which shows "2x",
		// and its count must be cleared.
		tap(l2, 0, R.id.minus, 1);
		assertEquals("", text(l2.getAdapter().getView(0, l2.getChildAt(1), l2), R.id.sub1));
	}

	@Test
	public void detailShowsRowAndShopOpensWebview() throws Exception {
		// Item 703 has both a url and an image; the icon loads after setup, so the test waits for
		// a drawable.
		CatalogDetail d = detail("703");
		assertEquals("Crisps", text(d, R.id.name));
		assertEquals("Salted potato crisps.", text(d, R.id.text));
		assertEquals(View.VISIBLE, d.findViewById(R.id.shopimg).getVisibility());
		Backend.await(() -> ((ImageView) d.findViewById(R.id.icon)).getDrawable() != null);

		d.findViewById(R.id.shopimg).performClick();
		Intent web = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.com/shop/crisps", web.getStringExtra("url"));

		// Without url and imageurl: no shop button, no image.
		CatalogDetail plain = detail("701");
		assertEquals("Sparkling water", text(plain, R.id.name));
		assertEquals(View.GONE, plain.findViewById(R.id.shopimg).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.icon).getVisibility());
	}

	private CatalogDetail detail(String id) {
		// The detail is opened directly with the item id and a "module" extra, not through the
		// basket.
		Intent i = new Intent(App.act, CatalogDetail.class).putExtra("id", id).putExtra("module", "13");
		return Robolectric.buildActivity(CatalogDetail.class, i).setup().get();
	}
}
