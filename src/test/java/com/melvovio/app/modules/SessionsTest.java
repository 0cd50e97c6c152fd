/*
 * Tests the session screens of event 5: sessions per location with previous and next buttons,
 * sessions per separator with premium styling, the speaker list, the program detail, and adding a
 * session to favorites. module() opens a screen through the launcher row of the given module type,
 * as a tap in the event's launcher would. rows() turns each adapter row into "#Header" or the
 * visible texts of a cell joined by "|", so whole lists compare as lists of strings. detail()
 * reaches a ProgramDetail by tapping a row of the per-separator list, so its row numbers include
 * the section headers.
 */
package com.melvovio.app.modules;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.Backend;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.pzwlw.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {
	/**
	 * The keynote row as the per-separator list shows it; it appears both under Premium and under
	 * Morning.
	 */
	static final String KEYNOTE = "Opening keynote|Eva Maes, Tom Claes|Keynote|09:30|10:15";

	@Before
	public void setUp() throws Exception {
		Backend.openEvent("5");
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static <T extends Activity> T module(Class<T> c, String type) {
		return open(c, LauncherUtil.getIntent(DB.getObject("launchers", "moduletypeid", type), "eventid", "5"));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each row as shown: "#header", or the shown texts of a cell joined by "|". */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// Header rows are String items. For "#" the length check stops a "|" before the first
			// text, which gives "#Morning"; a cell starts with "" and adds its first text without
			// a bar.
			String s = lv.getAdapter().getItem(i) instanceof String ? "#" : "";
			for (int id : new int[] { R.id.text, R.id.sub1, R.id.sub2, R.id.t1, R.id.t2 }) {
				TextView t = (TextView) v.findViewById(id);
				if (t != null && t.getVisibility() == View.VISIBLE && t.length() > 0)
					s += (s.length() > 1 ? "|" : "") + t.getText();
			}
			out.add(s);
		}
		return out;
	}

	/**
	 * Row 1 is the premium keynote and row 4 is "Robots on the shop floor", counting the header
	 * rows.
	 */
	ProgramDetail detail(int row) throws Exception {
		SessionsPerSeparator a = module(SessionsPerSeparator.class, "4");
		a.getListView().performItemClick(null, row, row);
		return open(ProgramDetail.class, Backend.next(a));
	}

	@Test
	public void sessionsPerLocationAndSpeakers() throws Exception {
		SessionsPerLocation a = module(SessionsPerLocation.class, "5");
		assertEquals("Hall 1", text(a, R.id.group));
		// On the first location the previous button is invisible; on the last one the next button
		// is.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.prev).getVisibility());
		// A session with no separator is listed before the first header.
		assertEquals(asList("Coffee at the doors", "#Morning", "Opening keynote|09:30|10:15", "#Afternoon", "Tasting session|14:00|15:00"), rows(a.getListView()));
		a.findViewById(R.id.next).performClick();
		assertEquals("Hall 2", text(a, R.id.group));
		assertEquals(View.VISIBLE, a.findViewById(R.id.prev).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.next).getVisibility());
		ListView lv = a.getListView();
		List<String> hall2 = asList("#Morning", "Robots on the shop floor|10:30|11:30", "#Afternoon", "Robot demo|15:30|16:30", "Closing drinks");
		assertEquals(hall2, rows(lv));
		// Row 4, "Closing drinks", shows the info drawable in its separator image.
		ImageView info = (ImageView) lv.getAdapter().getView(4, null, lv).findViewById(R.id.seperator_agendacell);
		assertEquals(R.drawable.l_info, Shadows.shadowOf(info.getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.searchbtn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_box).getVisibility());
		((EditText) a.findViewById(R.id.search_box)).setText("demo");
		assertEquals(asList("Robot demo|15:30|16:30"), rows(a.getListView()));
		// Position 0 of the filtered list opens "Robot demo", id 316.
		a.getListView().performItemClick(null, 0, 0);
		Intent d = Backend.next(a);
		assertEquals(ProgramDetail.class.getName(), d.getComponent().getClassName());
		assertEquals("316", d.getStringExtra("id"));
		// Clearing the box shows every row of the location again.
		((EditText) a.findViewById(R.id.search_box)).setText("");
		assertEquals(hall2, rows(lv));

		// This button opens the speaker list; tapping Tom Claes (row 1) shows only his sessions,
		// and that list shows speaker names.
		a.findViewById(R.id.toLeftOfSearch).performClick();
		SpeakerList s = open(SpeakerList.class, Backend.next(a));
		assertEquals(asList("Eva Maes", "Tom Claes"), rows(s.getListView()));
		s.getListView().performItemClick(null, 1, 1);
		SessionsPerSeparator t = open(SessionsPerSeparator.class, Backend.next(s));
		assertEquals(asList("#Morning", "Robots on the shop floor|Tom Claes|10:30|11:30"), rows(t.getListView()));
	}

	@Test
	public void sessionsPerSeparator() throws Exception {
		// The extra speaker_session row is added before the module opens, so the expected rows
		// include it.
		DB.getQueryFromDb("INSERT INTO speaker_session (id, speakerid, sessionid) VALUES ('369', '352', '311')");
		SessionsPerSeparator a = module(SessionsPerSeparator.class, "4");
		ListView lv = a.getListView();
		List<String> all = asList("#Premium", KEYNOTE, "#Morning", KEYNOTE, "Robots on the shop floor|Tom Claes|10:30|11:30", "#Afternoon", "Tasting session|Eva Maes|14:00|15:00", "Closing drinks|17:00|17:00", "Robot demo|15:30|16:30");
		assertEquals(all, rows(lv));
		View premium = lv.getAdapter().getView(1, null, lv);
		// Premium rows take the background and text colors from LO; row 4 is a normal row with no
		// background.
		assertEquals(LO.premiumCellBgColor, ((ColorDrawable) premium.getBackground()).getColor());
		assertEquals(LO.premiumCellTextColor, ((TextView) premium.findViewById(R.id.text)).getCurrentTextColor());
		assertNull(lv.getAdapter().getView(4, null, lv).getBackground());

		a.findViewById(R.id.searchbtn).performClick();
		((EditText) a.findViewById(R.id.search_box)).setText("robot");
		assertEquals(asList("#Morning", "Robots on the shop floor|Tom Claes|10:30|11:30", "#Afternoon", "Robot demo|15:30|16:30"), rows(a.getListView()));
		// The first back press closes the search and restores every row; the second one finishes
		// the activity.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.search).getVisibility());
		assertEquals(all, rows(a.getListView()));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void programDetailAndFavorites() throws Exception {
		ProgramDetail d = detail(1);
		// Times are shown as "09h30 - 10h15" and the location in upper case, while Favorites shows
		// "Hall 1".
		assertEquals(asList("Opening keynote", "09h30 - 10h15", "HALL 1", "2026-03-12", "Welcome by the organisers in the caf\u00e9."),
				asList(text(d, R.id.name), text(d, R.id.sub1), text(d, R.id.sub2), text(d, R.id.sub3), text(d, R.id.info)));
		ImageView img = (ImageView) d.findViewById(R.id.img);
		Backend.await(() -> Shadows.shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.icon);
		int grey = d.getResources().getColor(R.color.resultstartlistcolor);
		// With no result or start list link, both labels are grey and clicking them starts
		// nothing.
		assertEquals(grey, ((TextView) d.findViewById(R.id.result)).getCurrentTextColor());
		assertEquals(grey, ((TextView) d.findViewById(R.id.startlist)).getCurrentTextColor());
		d.findViewById(R.id.result).performClick();
		d.findViewById(R.id.startlist).performClick();
		assertNull(Shadows.shadowOf(d).getNextStartedActivity());

		// Tapping favo hides it and shows a dialog; its negative button is expected to open
		// Favorites, which lists the session with its date and location.
		d.findViewById(R.id.favo).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.favo).getVisibility());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Favorites f = open(Favorites.class, Backend.next(d));
		assertTrue(rows(f.getListView()).contains("Opening keynote|2026-03-12|Hall 1"));
		// Reopening the same session keeps the favo button hidden.
		assertEquals(View.GONE, detail(1).findViewById(R.id.favo).getVisibility());

		d = detail(4);
		assertEquals(View.VISIBLE, d.findViewById(R.id.favo).getVisibility());
		// Session 4 has links: result opens a Webview that loads its URL, and start list starts an
		// intent carrying its URL in the "url" extra.
		d.findViewById(R.id.result).performClick();
		Webview w = open(Webview.class, Backend.next(d));
		WebView web = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://example.com/robots", Shadows.shadowOf(web).getLastLoadedUrl());
		d.findViewById(R.id.startlist).performClick();
		assertEquals("http://example.com/twitter/melvovio", Backend.next(d).getStringExtra("url"));
	}
}
