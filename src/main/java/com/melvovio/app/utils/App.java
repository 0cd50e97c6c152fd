package com.melvovio.app.utils;

import android.app.Activity;

/**
 * App-wide state: the app id (set by Start from the appid setting), the event the user picked and
 * the activity on screen, which the static helpers work on.
 */
public class App {
	public static String id, curEventId;
	public static Activity act;
}
