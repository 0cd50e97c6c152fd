package com.melvovio.app.utils;

import android.graphics.drawable.Drawable;

/**
 * The app's look: the colours the screens read. Light cells with dark text under a dark blue title
 * bar with white text; premium cells get a light gold background.
 */
public class LO {
	public static int launcherBackgroundColor = 0xFF1A2674;
	/** Tints the launcher's page markers. */
	public static int placeholderOverlayColor = 0xFFFFFFFF;
	/** Tints the icons in the title and search bars (search, filter, speaker). */
	public static int navigationColor = 0xFFFFFFFF;
	public static int titleBackgroundColor = 0xFF1A2674;
	public static int titleFontColor = 0xFFFFFFFF;
	/** Tints the icons of the action cells (email, call, navigate, ...). */
	public static int actionImageOverlayColor = 0xFF1A2674;
	public static int sessionHeaderColor = 0xFF2E3C8C;
	public static int sessionHeaderTextColor = 0xFFFFFFFF;
	public static int sessionDateCellColor = 0xFF1A2674;
	public static int sessionDateCellTextColor = 0xFFFFFFFF;
	public static int seperatorBackgroundColor = 0xFFD5D9E8;
	public static int separatorTextColor = 0xFF1A2674;
	public static int premiumCellTextColor = 0xFF3A2E00;
	public static int premiumCellBgColor = 0xFFF7E7A6;

	/** Background image of the navigation bars; null means titleBackgroundColor is used. */
	public static Drawable dNavbg = null;
}
