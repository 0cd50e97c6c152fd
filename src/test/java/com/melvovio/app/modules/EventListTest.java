/*
 * Tests the event list: its Now, Permanent, Future and Past sections, the filters taken from
 * intent extras, the search box, the section jump bar, and what picking an event opens. rows()
 * builds every adapter row afresh and joins the texts with ";", so whole lists are compared as one
 * string. index() turns such a string back into a list position for a click. The second test
 * writes its own events and app type into the DB after Backend.startApp(), and the expectations
 * depend on those rows and on today's date.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melvovio.app.Backend;
import com.melvovio.app.TCLauncherV2;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.pzwlw.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

	/** Texts of the rows (headers and event names), with "|" + the date line of an event. */
	private static String rows(ListAdapter a, boolean sub) {
		String s = "";
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, null);
			TextView t = (TextView) v.findViewById(R.id.sub1);
			// Headers have no sub1 view, so only event rows get the "|date" part.
			s += ((TextView) v.findViewById(R.id.text)).getText() + (sub && t != null ? "|" + t.getText() : "") + ";";
		}
		return s;
	}

	/** The cells of the launcher grid's first page. */
	private static String cells(TCLauncherV2 l) {
		// Reads only the first ViewPager page's grid.
		GridView g = (GridView) ((ViewPager) l.findViewById(R.id.viewerpager)).getChildAt(0).findViewById(R.id.grid);
		return rows(g.getAdapter(), false);
	}

	private static int index(String rows, String row) {
		// split drops the trailing empty string, so positions match adapter positions; gives -1
		// when the row text is absent.
		return java.util.Arrays.asList(rows.split(";")).indexOf(row);
	}

	@Test
	public void pickEvent() throws Exception {
		// StartTest taps the launcher's Events cell; its intent opens the list here
		Backend.startApp();
		Intent events = LauncherUtil.getIntent(DB.getObject("launchers", "moduletypeid", "1"), "appid", App.id);
		EventList list = Robolectric.buildActivity(EventList.class, events).setup().get();
		String shown = rows(list.getListAdapter(), true);
		assertTrue(shown, shown.contains(";MelvoVio Expo 2026|01/01/2026 - 31/12/2030;") && shown.contains("Permanent;MelvoVio Showroom|permanent;"));

		// Row 0 is a section header; the await lets pending work run before checking that nothing
		// was started.
		list.getListView().performItemClick(null, 0, 0);
		Backend.await(() -> true);
		assertNull(Shadows.shadowOf(list).getNextStartedActivity());

		int pos = index(shown, "MelvoVio Expo 2026|01/01/2026 - 31/12/2030");
		list.getListView().performItemClick(null, pos, pos);
		// Picking an event shows a progress dialog at once and sets the current event id to 5; the
		// dialog is gone once the launcher activity has started.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ProgressDialog && d.isShowing());
		assertEquals("5", App.curEventId);
		Intent next = Backend.next(list);
		assertFalse(d.isShowing());
		assertEquals(TCLauncherV2.class.getName(), next.getComponent().getClassName());
		// an event with a single launcher opens its module
		list.getListView().performItemClick(null, index(shown, "MelvoVio Expo 2031|12/03/2031 - 14/03/2031"), 0);
		assertEquals(AttendeeList.class.getName(), Backend.next(list).getComponent().getClassName());
		assertEquals("Exhibitors;Attendees;Sessions;Sessions per location;Exhibitor map;Conference bag;",
				cells(Robolectric.buildActivity(TCLauncherV2.class, next).setup().get()));
	}

	private static String day(int offset) {
		// Dates are offsets in whole days from now; the long literal keeps offset times 86400000
		// ms from overflowing int.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private static String ev(String id, String parent, String name, String from, String to) {
		// Builds one event object for DB.jsonToDB, in a JSON-like form with unquoted keys and
		// quoted strings.
		return "{id:" + id + ",appid:1,parentid:'" + parent + "',name:'" + name + "',datefrom:'" + from + "',dateto:'" + to + "'}";
	}

	private static EventList open(String key, String value) {
		Intent i = new Intent(App.act, EventList.class).putExtra("title", "mY EVENTS");
		return Robolectric.buildActivity(EventList.class, key == null ? i : i.putExtra(key, value)).setup().get();
	}

	@Test
	public void sectionsExtrasSearchAndJumps() throws Exception {
		Backend.startApp();
		// Event 1 spans today (Now), 2 has both dates on 1970-01-01 (Permanent), 3 starts in two
		// days (Future), and 4 ended yesterday (Past) with parent 1. Events 1 and 4 carry tag "x".
		DB.jsonToDB("{events:[" + ev("1", "", "Now fair", day(-1), day(1)) + "," + ev("2", "", "Showroom", "1970-01-01", "1970-01-01")
				+ "," + ev("3", "", "Future fair", day(2), day(3)) + "," + ev("4", "1", "Old fair", day(-3), day(-2))
				+ "],tags:[{eventid:1,tag:'x'},{eventid:4,tag:'x'}]}", "appid == 1");
		String all = "Now;Now fair;Permanent;Showroom;Future;Future fair;Past;Old fair;";
		// "list-past" leaves out the Past section.
		assertEquals("Now;Now fair;Permanent;Showroom;Future;Future fair;", rows(open("displaytype", "list-past").getListAdapter(), false));
		// The tag "X" matches the stored "x", so case is ignored.
		assertEquals("Now;Now fair;Past;Old fair;", rows(open("tag", "X").getListAdapter(), false));
		// The eventid extra lists the children of event 1, that is only Old fair.
		assertEquals("Past;Old fair;", rows(open("eventid", "1").getListAdapter(), false));

		EventList list = open(null, null);
		assertEquals(all, rows(list.getListAdapter(), false));
		list.findViewById(R.id.searchbtn).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.search).getVisibility());
		EditText box = (EditText) list.findViewById(R.id.search_box);
		box.setText("FAIR");
		// Showroom does not contain "fair", so it drops out together with its Permanent header.
		assertEquals("Now;Now fair;Future;Future fair;Past;Old fair;", rows(list.getListAdapter(), false));
		box.setText("");
		assertEquals(all, rows(list.getListAdapter(), false));
		box.setText("old");
		assertEquals("Past;Old fair;", rows(list.getListAdapter(), false));
		// Back first closes the search and restores every row instead of finishing.
		list.onBackPressed();
		assertEquals(all, rows(list.getListAdapter(), false));
		assertFalse(list.isFinishing());

		ContentValues cv = new ContentValues();
		cv.put("apptypeid", "4");
		// App type 4 shows the title text "mY EVENTS" as "My events" and adds a bar of section
		// buttons next to the name view.
		DB.update("app", cv, "id == 1");
		list = open(null, null);
		TextView name = (TextView) list.findViewById(R.id.name);
		assertEquals("My events", name.getText().toString());
		ViewGroup bar = (ViewGroup) ((ViewGroup) name.getParent()).getChildAt(((ViewGroup) name.getParent()).indexOfChild(name) + 1);
		// each button jumps to its section's header: Now, Permanent, Future
		for (int b = 2; b >= 0; b--) {
			bar.getChildAt(b).performClick();
			assertEquals(2 * b, list.getListView().getSelectedItemPosition());
		}
	}
}
