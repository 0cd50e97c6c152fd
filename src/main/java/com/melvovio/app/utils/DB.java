package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.melvovio.pzwlw.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * The app's local store: one SQLite database (app.db) holding the backend's tables. Every screen
 * reads it through these static helpers.
 *
 * "col" may be an expression ending in a column: ("eventid == 5 AND name", "x") gives
 * "eventid == 5 AND name == ?" with "x" bound. A null value gives "col == NULL", which matches
 * nothing.
 */
public class DB {
	private static SQLiteDatabase db;

	/** True when no database is open, or the open one is not the file of App.act's context. */
	public static boolean isNull() {
		return db == null || !db.isOpen()
				|| (App.act != null && !App.act.getDatabasePath("app.db").getPath().equals(db.getPath()));
	}

	/**
	 * Opens app.db on App.act and creates the tables of res/raw/schema.sql that are not there yet.
	 */
	public static void openDataBase() {
		if (db != null && db.isOpen())
			db.close();
		db = App.act.openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null);

		Scanner scanner = new Scanner(App.act.getResources().openRawResource(R.raw.schema), "UTF-8").useDelimiter("\\A");
		String schema = scanner.hasNext() ? scanner.next() : "";
		scanner.close();

		// Comment lines go first, so only statements are left between the ';'
		for (String statement : schema.replaceAll("(?m)^\\s*--.*$", "").split(";")) {
			if (statement.trim().length() > 0)
				db.execSQL(statement);
		}
	}

	public static List<TCObject> getListFromDb(String table, String col, String value) {
		return getListFromDb(table, col, value, null);
	}

	/** order is put after ORDER BY as is, e.g. "order_value +0, name COLLATE NOCASE". */
	public static List<TCObject> getListFromDb(String table, String col, String value, String order) {
		String sql = "SELECT * FROM " + table + " WHERE " + where(col, value);
		if (order != null)
			sql += " ORDER BY " + order;
		return query(sql, args(value));
	}

	/** The first matching row, or an empty TCObject. */
	public static TCObject getObject(String table, String col, String value) {
		List<TCObject> list = query("SELECT * FROM " + table + " WHERE " + where(col, value) + " LIMIT 1", args(value));
		return list.size() > 0 ? list.get(0) : new TCObject();
	}

	public static TCObject getFirstObject(String table, String col, String value) {
		return getObject(table, col, value);
	}

	/**
	 * Runs any statement. Queries give their rows; INSERT, UPDATE, DELETE and the like are executed
	 * and give an empty list.
	 */
	public static List<TCObject> getQueryFromDb(String sql) {
		if (sql.trim().toLowerCase().startsWith("select"))
			return query(sql, null);
		db.execSQL(sql);
		return new ArrayList<TCObject>();
	}

	public static int getSize(String table) {
		return (int) DatabaseUtils.queryNumEntries(db, table);
	}

	public static int getSize(String table, String col, String value) {
		return (int) DatabaseUtils.queryNumEntries(db, table, where(col, value), args(value));
	}

	public static int getSizeForQuery(String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	public static int update(String table, ContentValues values, String where) {
		return db.update(table, values, where, null);
	}

	/** Inserts one row with only this column set. */
	public static void write(String table, String col, String value) {
		ContentValues cv = new ContentValues();
		cv.put(col, value);
		db.insert(table, null, cv);
	}

	/**
	 * Puts the backend's answer {"table": [{col: value, ...}, ...], ...} in the database: for each
	 * table of the schema, the rows matching where (e.g. "eventid == 5") are replaced by the given
	 * rows. A null json (no answer) leaves the database as it is.
	 */
	public static void jsonToDB(String json, String where) {
		if (json == null)
			return;
		try {
			JSONObject data = new JSONObject(json);
			db.beginTransaction();
			try {
				Iterator<String> it = data.keys();
				while (it.hasNext()) {
					String table = it.next();
					JSONArray rows = data.optJSONArray(table);
					if (rows == null)
						continue;

					db.delete(table, where, null);
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						ContentValues cv = new ContentValues();
						Iterator<String> keys = row.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							if (!row.isNull(key))
								cv.put(key, row.get(key).toString());
						}
						if (cv.size() > 0)
							db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String where(String col, String value) {
		return col + (value == null ? " == NULL" : " == ?");
	}

	private static String[] args(String value) {
		return value == null ? null : new String[] { value };
	}

	/** The rows in column order; NULL columns are left out, so in a join the later table wins. */
	private static List<TCObject> query(String sql, String[] args) {
		List<TCObject> list = new ArrayList<TCObject>();
		Cursor c = db.rawQuery(sql, args);
		try {
			int n = c.getColumnCount();
			while (c.moveToNext()) {
				TCObject o = new TCObject();
				for (int i = 0; i < n; i++) {
					if (!c.isNull(i))
						o.vars.put(c.getColumnName(i), c.getString(i));
				}
				list.add(o);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
