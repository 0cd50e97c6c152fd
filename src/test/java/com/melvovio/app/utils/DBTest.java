/*
 * Checks the database helpers and launcher intents that the screens rely on. Before each test, a
 * fresh activity goes into App.act, the database is opened, and jsonToDB loads two launcher rows,
 * 1 with eventid 5 and 2 with eventid 6. The tests then check null lookups, joins, jsonToDB
 * replacing only the rows its where clause selects, and how LauncherUtil turns a row into an
 * Intent.
 */
package com.melvovio.app.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import com.melvovio.app.modules.BasketList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The rules the screens rest on in DB, TCObject and LauncherUtil. */
@RunWith(RobolectricTestRunner.class)
public class DBTest {

	@Before
	public void setUp() {
		App.act = Robolectric.setupActivity(Activity.class);
		DB.openDataBase();
		// The JSON uses single quotes, and row 1 has a null tag.
		DB.jsonToDB("{'launchers': [{'id': '1', 'eventid': '5', 'title': 'A', 'tag': null}, {'id': '2', 'eventid': '6', 'title': 'A'}]}", "eventid == 5");
	}

	@Test
	public void queries() {
		// A null value matches no row: an empty list, size 0, and an object without an id.
		assertTrue(DB.getListFromDb("launchers", "title", null).isEmpty());
		assertEquals(0, DB.getSize("launchers", "title", null));
		assertFalse(DB.getObject("launchers", "title", null).has("id"));
		// The column argument can carry extra SQL before the column name: "eventid == 6 AND title"
		// with "A" selects row 2.
		assertEquals("2", DB.getObject("launchers", "eventid == 6 AND title", "A").get("id"));
		DB.getQueryFromDb("INSERT INTO ad (id, website) VALUES ('9', 'w')");
		// In this join ad's id ("9") wins over launchers' id, and the null tag is left out of
		// vars.
		TCObject o = DB.getQueryFromDb("SELECT * FROM launchers, ad WHERE launchers.id == '1'").get(0);
		assertEquals("9", o.get("id"));
		assertEquals("A", o.get("title"));
		assertEquals("5", o.get("eventid"));
		assertFalse(o.vars.containsKey("tag"));
	}

	@Test
	public void jsonToDBReplacesWhereRows() {
		// Rows with eventid 5 are replaced, so row 1 goes and row 3 comes in. A null JSON for
		// eventid 6 keeps row 2, giving 2 rows.
		DB.jsonToDB("{'launchers': [{'id': '3', 'eventid': '5'}]}", "eventid == 5");
		DB.jsonToDB(null, "eventid == 6");
		assertEquals(2, DB.getSize("launchers"));
		assertEquals("6", DB.getObject("launchers", "id", "2").get("eventid"));
		assertEquals("5", DB.getObject("launchers", "id", "3").get("eventid"));
	}

	@Test
	public void launcherIntents() {
		TCObject o = new TCObject();
		o.vars.put("moduletypeid", "99");
		o.vars.put("title", "");
		// Module type 99 gives no intent. An empty title counts as absent, and get() with a
		// default returns that default.
		assertNull(LauncherUtil.getIntent(o, "eventid", "5"));
		assertFalse(o.has("title"));
		assertEquals("d", o.get("tag", "d"));
		o.vars.put("moduletypeid", "7");
		o.vars.put("parentid", "601");
		// Type 7 opens BasketList with parentid and the given key/value as extras; the empty title
		// is not added.
		Intent i = LauncherUtil.getIntent(o, "eventid", "5");
		assertEquals(BasketList.class.getName(), i.getComponent().getClassName());
		assertEquals("601", i.getStringExtra("parentid"));
		assertEquals("5", i.getStringExtra("eventid"));
		assertFalse(i.hasExtra("title"));
	}
}
