package com.melvovio.app.utils;

import java.util.HashMap;

/**
 * One database row: column name to value. Columns that were NULL are not in vars.
 */
public class TCObject {
	public HashMap<String, String> vars = new HashMap<String, String>();

	/** The value, or null when the column is absent. */
	public String get(String key) {
		return vars.get(key);
	}

	/** The value, or def when the column is absent. */
	public String get(String key, String def) {
		String value = vars.get(key);
		return value == null ? def : value;
	}

	/** True when the column is present and not empty. */
	public boolean has(String key) {
		String value = vars.get(key);
		return value != null && value.length() > 0;
	}
}
