package com.melvovio.app;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.melvovio.app.modules.*;
import com.melvovio.app.utils.*;
import com.melvovio.pzwlw.R;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Start loads the app and opens its launcher grid: cells, pages, ads, taps. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Rebuilt by setUp before every test, so no test sees another's taps or clock.
	 */
	TCLauncherV2 l;

	@Before
	public void setUp() throws Exception {
		Intent i = Backend.startApp();
		assertEquals(TCLauncherV2.class.getName(), i.getComponent().getClassName());
		l = Robolectric.buildActivity(TCLauncherV2.class, i).setup().get();
	}

	GridView grid(TCLauncherV2 a, int page) {
		return (GridView) ((ViewPager) a.findViewById(R.id.viewerpager)).getChildAt(page).findViewById(R.id.grid);
	}

	/**
	 * Reads App.act, not the view's own activity; null when the click starts nothing.
	 */
	Intent tap(View v) {
		v.performClick();
		return Shadows.shadowOf(App.act).getNextStartedActivity();
	}

	/**
	 * Runs the tasks posted to the main looper that fall due within ms, which is what drives the
	 * ad timers.
	 */
	void idle(long ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void launcherShowsTheAppsCells() throws Exception {
		GridView g = grid(l, 0);
		assertEquals(3, g.getChildCount());
		TextView t = (TextView) g.getChildAt(0).findViewById(R.id.text);
		assertEquals("Events", t.getText().toString());
		assertEquals(Color.WHITE, t.getCurrentTextColor());
		ImageView events = (ImageView) g.getChildAt(0).findViewById(R.id.icon);
		// The icon loads on a background thread, so the drawable and tag are checked only after
		// await has let its result post.
		Backend.await(() -> events.getDrawable() != null);
		assertEquals(l.getString(R.string.baseimgurl) + "upload/icon_events.png", events.getTag());
		assertEquals(R.drawable.icon, Shadows.shadowOf(((ImageView) g.getChildAt(2).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertEquals(0, ((ViewGroup) l.findViewById(R.id.pager)).getChildCount());
		Intent i = tap(g.getChildAt(0));
		assertEquals(EventList.class.getName(), i.getComponent().getClassName());
		assertEquals("all", i.getStringExtra("tag"));
		assertEquals("1", i.getStringExtra("appid"));
	}

	@Test
	public void adsRotateOnTheirTime() {
		ViewGroup ads = (ViewGroup) l.findViewById(R.id.adcontainer);
		assertEquals(2, ads.getChildCount());
		assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());
		assertEquals(View.GONE, ads.getChildAt(1).getVisibility());
		// setup already ran the clock a little past onResume, where the 3 s of the first ad began
		idle(2000);
		// Only about 2 s of the first ad's 3 s have passed, so the second ad is still hidden.
		assertEquals(View.GONE, ads.getChildAt(1).getVisibility());
		// The extra 1100 ms crosses the 3 s mark, and the second ad takes the first one's place.
		idle(1100);
		assertEquals(View.VISIBLE, ads.getChildAt(1).getVisibility());
		assertEquals(0, ads.getChildAt(1).getTop());
		assertEquals("http://localhost:8642/upload/ad1.png", tap(ads.getChildAt(0)).getStringExtra("url"));
		assertNull(tap(ads.getChildAt(1)));
	}

	@Test
	public void eventLauncherPagesAndFixedAd() {
		// one page and one cell of launchers, and a first one of no module: left out, also from the count
		int n = l.numRows * 3;
		// k runs from 0 to n+1, giving n+2 rows; the moduletypeid 99 row is dropped, leaving n+1.
		// For example, numRows 4 gives n = 12: page 0 holds 12 cells and page 1 holds 1.
		for (int k = 0; k <= n + 1; k++)
			DB.getQueryFromDb("INSERT INTO launchers (id, eventid, moduletypeid, title, order_value) VALUES ('x" + k + "', '9', '" + (k == 0 ? "99" : "3") + "', 'L', '" + k + "')");
		DB.getQueryFromDb("INSERT INTO ad (id, eventid, website) VALUES ('x', '9', 'http://w/')");
		TCLauncherV2 e = Robolectric.buildActivity(TCLauncherV2.class, new Intent().putExtra("eventid", "9")).setup().get();
		ViewGroup markers = (ViewGroup) e.findViewById(R.id.pager);
		// One marker per page, so the count of markers is 2.
		assertEquals(2, markers.getChildCount());
		assertEquals(n, grid(e, 0).getChildCount());
		assertEquals(1, grid(e, 1).getChildCount());
		((ViewPager) e.findViewById(R.id.viewerpager)).setCurrentItem(1, false);
		assertEquals(R.drawable.viewpager_marker_active, Shadows.shadowOf(markers.getChildAt(1).getBackground()).getCreatedFromResId());
		// the markers take the tint that fill() gives both marker drawables
		PorterDuffColorFilter tint = new PorterDuffColorFilter(LO.placeholderOverlayColor, PorterDuff.Mode.MULTIPLY);
		assertEquals(tint, markers.getChildAt(0).getBackground().getColorFilter());
		assertEquals(tint, markers.getChildAt(1).getBackground().getColorFilter());
		Intent i = tap(grid(e, 1).getChildAt(0));
		assertEquals(AttendeeList.class.getName(), i.getComponent().getClassName());
		assertEquals("9", i.getStringExtra("eventid"));
		ViewGroup ads = (ViewGroup) e.findViewById(R.id.adcontainer);
		// Only one ad row exists for event 9, so the container holds one ad.
		assertEquals(1, ads.getChildCount());
		assertEquals("http://w/", tap(ads.getChildAt(0)).getStringExtra("url"));
	}
}
