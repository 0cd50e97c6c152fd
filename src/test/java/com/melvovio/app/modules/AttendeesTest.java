/*
 * Robolectric tests that drive the attendee screens of event 5 along the path a user takes: open
 * the event, tap its Attendees launcher cell, then work in the list and its detail screens. Each
 * test starts from the AttendeeList that open() builds. tap() clicks a list row and builds the
 * AttendeeDetail from the intent the list started, so every detail here is reached through the
 * list. Row texts are compared as one joined string from Backend.rows, in which bracketed parts
 * are section headers. The conference bag test also checks the DB, Internet and shared preferences
 * state that the detail screen writes.
 */
package com.melvovio.app.modules;

import static com.melvovio.app.Backend.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.*;

import com.melvovio.app.Backend;
import com.melvovio.app.utils.*;
import com.melvovio.app.views.Cell;
import com.melvovio.pzwlw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {
	/**
	 * Unfiltered list: a Premium section whose names carry a star, then one letter section per
	 * surname initial. The first 39 characters are the "[Premium] Ann Peeters* Carla Janssens* "
	 * prefix (10 + 13 + 16), which listRules cuts off with substring(39).
	 */
	static final String ALL = "[Premium] Ann Peeters* Carla Janssens* [D] Bram De Smet [J] Carla Janssens* [P] Ann Peeters* [V] Dirk Verhoeven";
	AttendeeList list;

	/** Opens event 5 and taps the Attendees cell of its launcher grid. */
	@Before
	public void open() throws Exception {
		list = Robolectric.buildActivity(AttendeeList.class, Backend.tapLauncher(Backend.openEvent("5"), "Attendees")).setup().get();
	}


	/**
	 * Gives "-" for any view that is not VISIBLE, so an assertion can tell a hidden field from an
	 * empty one; the view must be a TextView.
	 */
	static String text(View v) {
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
	}

	/**
	 * Row positions count section headers, so row 0 is "[Premium]" and row 1 is Ann Peeters. The
	 * detail is built from whatever activity the tap started.
	 */
	AttendeeDetail tap(int row) {
		list.getListView().performItemClick(null, row, row);
		return Robolectric.buildActivity(AttendeeDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void listOpensDetailWithItsActions() {
		// A header row starts no activity.
		list.getListView().performItemClick(null, 0, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		AttendeeDetail d = tap(1);
		assertEquals("Ann Peeters|Acme Foods|Buyer for a chain of delicatessen shops.|Belgium", text(d.findViewById(R.id.name)) + "|"
				+ text(d.findViewById(R.id.location)) + "|" + text(d.findViewById(R.id.info)) + "|" + text(d.findViewById(R.id.country)));
		LinearLayout cells = (LinearLayout) d.findViewById(R.id.cells);
		String s = "";
		// Cells come in the order mail, LinkedIn, phone, contacts, address, conference bag,
		// Twitter, Facebook; each must have its icon set.
		for (int i = 0; i < cells.getChildCount(); i++) {
			Cell c = (Cell) cells.getChildAt(i);
			assertNotNull(((ImageView) c.getChildAt(0)).getDrawable());
			// Cell 5, the conference bag, opens dialogs and is tested in
			// conferenceBagAndFavorites, so it is not clicked here and records an empty target.
			if (i != 5)
				c.performClick();
			Intent in = shadowOf(d).getNextStartedActivity();
			// A started intent with an explicit component is recorded by its "url" extra; any
			// other intent by the scheme of its data URI.
			s += text(c.getChildAt(1)) + ">" + (in == null ? "" : in.getComponent() != null ? in.getStringExtra("url") : in.getData().getScheme()) + " ";
		}
		assertEquals("ann.peeters@example.com>mailto LinkedIn profile>http://example.com/in/annpeeters +32 9 123 45 67>tel Add to contacts>content "
				+ "Korenmarkt 1, 9000 Gent>geo Add to conference bag> Twitter>http://example.com/twitter/annpeeters Facebook>http://example.com/facebook/annpeeters ", s);
		// Row 4 is Bram De Smet, under [D]; his detail hides the info view.
		assertEquals("-", text(tap(4).findViewById(R.id.info)));
	}

	@Test
	public void listRules() {
		assertEquals(ALL, rows(list.getListView()));
		list.findViewById(R.id.searchbtn).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.search).getVisibility());
		EditText search = (EditText) list.findViewById(R.id.search_box);
		// The match ignores case and drops the headers: "AN" hits Ann Peeters and Carla Janssens
		// in both the Premium and the letter sections.
		search.setText("AN");
		assertEquals("Ann Peeters* Carla Janssens* Carla Janssens* Ann Peeters*", rows(list.getListView()));
		search.setText("");
		assertEquals(ALL, rows(list.getListView()));
		String[] orders = { "[Acme Foods] Carla Janssens* Ann Peeters* [Nordic Tools] Dirk Verhoeven [Robotix] Bram De Smet",
				"[Belgium] Carla Janssens* Ann Peeters* [Netherlands] Bram De Smet [Sweden] Dirk Verhoeven", ALL.substring(39) };
		// Dialog items are picked in the order 1, 2, 0: company grouping, country grouping, then
		// back to the name-letter grouping. The Premium section stays first in every order.
		for (int i = 0; i < 3; i++) {
			list.findViewById(R.id.filterbtn).performClick();
			shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick((i + 1) % 3);
			// The list update after the dialog pick is posted, so the main looper must run before
			// the rows are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("[Premium] Ann Peeters* Carla Janssens* " + orders[i], rows(list.getListView()));
		}
	}

	@Test
	public void conferenceBagAndFavorites() throws Exception {
		final AttendeeDetail d = tap(1);
		final int[] told = { 0 };
		// A counting handler replaces confhandler, so the test can wait until the detail's
		// background work posts a message.
		d.confhandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				told[0]++;
			}
		};
		final Cell bag = (Cell) ((LinearLayout) d.findViewById(R.id.cells)).getChildAt(5);
		bag.performClick();
		// The first message comes before the confirm dialog; its positive button leads to a second
		// dialog that holds an EditText for the e-mail address.
		Backend.await(() -> told[0] > 0);
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		AlertDialog ask2 = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask2).getView()).setText("me@example.com");
		// Reset so the wait below needs a message from the save step, not the earlier one.
		told[0] = 0;
		ask2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final TCObject row = DB.getObject("personal", "tableid", "101");
		// Waits until a message has arrived and the conferencebag request lists this row's id.
		Backend.await(() -> told[0] > 0 && Internet.request("conferencebag", null).contains(row.get("id")));
		assertEquals("me@example.com", d.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE).getString("email", null));
		// After adding, the personal row keeps the e-mail, is not deleted (0) and is synced (1).
		assertEquals("me@example.com 0 1", row.get("email") + " " + row.get("deleted") + " " + DB.getObject("personal", "tableid", "101").get("synced"));
		assertEquals("Remove from conference bag", text(bag.getChildAt(1)));

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dialog's negative button is expected to open Favorites, which lists the new bag
		// entry without a star.
		Favorites f = Robolectric.buildActivity(Favorites.class, Backend.next(d)).setup().get();
		assertEquals("[Conference bag] Ann Peeters", rows(f.getListView()));
		// Row 0 is the "[Conference bag]" header, so row 1 opens attendee 101.
		f.getListView().performItemClick(null, 1, 1);
		Intent in = shadowOf(f).getNextStartedActivity();
		assertEquals("AttendeeDetail 101", in.getComponent().getShortClassName().substring(9) + " " + in.getStringExtra("id"));

		told[0] = 0;
		bag.performClick();
		// The second click removes the entry; this waits until the conferencebag request no longer
		// lists the id.
		Backend.await(() -> told[0] > 0 && !Internet.request("conferencebag", null).contains(row.get("id")));
		// Removal keeps the row but marks it deleted (1) and synced (1).
		assertEquals("1 1", DB.getObject("personal", "tableid", "101").get("deleted") + " " + DB.getObject("personal", "tableid", "101").get("synced"));
		assertEquals("Add to conference bag", text(bag.getChildAt(1)));
		// Favorites opened from its own launcher (module type 42) shows nothing, because the bag
		// row is now marked deleted.
		f = Robolectric.buildActivity(Favorites.class, LauncherUtil.getIntent(DB.getObject("launchers", "moduletypeid", "42"), "eventid", "5")).setup().get();
		assertEquals("", rows(f.getListView()));
		// Back on the attendee, the removed row no longer counts.
		assertEquals("Add to conference bag", text(((Cell) ((LinearLayout) tap(1).findViewById(R.id.cells)).getChildAt(5)).getChildAt(1)));
	}
}
