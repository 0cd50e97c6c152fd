package com.melvovio.app.utils.images;

import java.util.UUID;

public class Utils {

	/** A new id that is unique across devices, for rows the app creates itself. */
	public static String generateId() {
		return UUID.randomUUID().toString();
	}
}
