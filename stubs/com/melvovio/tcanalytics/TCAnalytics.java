// A stand-in for the analytics library, which is not served: it only logs the session's hits.
package com.melvovio.tcanalytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the screens and actions of the current session. Type "1" is a list, "2" a detail, "5"
 * an action.
 */
public class TCAnalytics {
	private static final List<String> hits = new ArrayList<String>();

	public static void log(Context context, String path, String type) {
		hits.add(type + " " + path);
		Log.d("TCAnalytics", "hit " + type + " " + path);
	}

	/**
	 * Ends the session: its hits are counted and forgotten.
	 */
	public static void stopSession(Context context) {
		Log.d("TCAnalytics", "session ended after " + hits.size() + " hits");
		hits.clear();
	}
}
