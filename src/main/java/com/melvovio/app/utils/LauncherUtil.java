package com.melvovio.app.utils;

import android.content.Intent;

import com.melvovio.app.modules.AttendeeList;
import com.melvovio.app.modules.BasketList;
import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.ExhibitorList;
import com.melvovio.app.modules.ExhibitorTabs;
import com.melvovio.app.modules.Favorites;
import com.melvovio.app.modules.SessionsPerLocation;
import com.melvovio.app.modules.SessionsPerSeparator;

/**
 * Turns a launchers row into the intent of its module screen.
 */
public class LauncherUtil {
	/**
	 * Launcher columns that are handed to the module as extras when they are filled in.
	 */
	private static final String[] EXTRAS = { "title", "tag", "displaytype", "parentid", "viewtype" };

	/**
	 * The module screen of the launcher's moduletypeid with its extras, or null when the app has
	 * no screen for that module.
	 */
	public static Intent getIntent(TCObject launcher) {
		Class<?> module = module(launcher.get("moduletypeid", ""));
		if (module == null)
			return null;

		Intent intent = new Intent(App.act, module);
		for (String key : EXTRAS) {
			if (launcher.has(key))
				intent.putExtra(key, launcher.get(key));
		}
		return intent;
	}

	/**
	 * Same, plus the level the launcher belongs to, e.g. "eventid" -> "5".
	 */
	public static Intent getIntent(TCObject launcher, String type, String typeid) {
		Intent intent = getIntent(launcher);
		if (intent != null)
			intent.putExtra(type, typeid);
		return intent;
	}

	private static Class<?> module(String moduletypeid) {
		switch (moduletypeid) {
		case "1": return EventList.class;
		case "2": return ExhibitorList.class;
		case "3": return AttendeeList.class;
		case "4": return SessionsPerSeparator.class;
		case "5": return SessionsPerLocation.class;
		case "6": return ExhibitorTabs.class;
		case "7": return BasketList.class;
		case "42": return Favorites.class;
		default: return null;
		}
	}
}
