package com.melvovio.app;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.melvovio.app.modules.EventList;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.pzwlw.R;

/**
 * Starts the backend stand-in (stubs/backend.py on stubs/sample.json) on the port of the app's
 * backendurl setting, once for the whole test run.
 */
public class Backend {

	public static void start() throws Exception {
		int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.backendurl)).getPort();
		if (answers(port))
			return;
		final Process server = new ProcessBuilder("python3", "stubs/backend.py", String.valueOf(port), "stubs/sample.json").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !answers(port); i++)
			Thread.sleep(100);
	}

	private static boolean answers(int port) {
		try (Socket s = new Socket("localhost", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs the main looper until the condition holds, giving background threads (tasks, image
	 * downloads, syncs) time to post their results; fails after ten seconds.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Starts the app as a user does and returns the intent of the screen it opens. */
	public static Intent startApp() throws Exception {
		start();
		return next(Robolectric.buildActivity(Start.class).setup().get());
	}

	/**
	 * Starts the app, opens the events module from the app's launcher and picks the event there;
	 * returns the intent of the screen that the picked event opens.
	 */
	public static Intent openEvent(String eventid) throws Exception {
		startApp();
		Intent events = LauncherUtil.getIntent(DB.getObject("launchers", "moduletypeid", "1"), "appid", App.id);
		EventList list = Robolectric.buildActivity(EventList.class, events).setup().get();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			Object row = list.getListAdapter().getItem(i);
			if (!(row instanceof String) && ((TCListObject) row).getId().equals(eventid))
				list.getListView().performItemClick(null, i, i);
		}
		return next(list);
	}

	/** The intent of the next screen the activity starts, once its background work is done. */
	public static Intent next(Activity activity) throws InterruptedException {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the launcher grid of the intent, taps the cell with this title and returns what it starts. */
	public static Intent tapLauncher(Intent launcher, String title) {
		TCLauncherV2 l = Robolectric.buildActivity(TCLauncherV2.class, launcher).setup().get();
		GridView grid = (GridView) ((ViewPager) l.findViewById(R.id.viewerpager)).getChildAt(0).findViewById(R.id.grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((TextView) cell.findViewById(R.id.text)).getText().toString().equals(title))
				cell.performClick();
		}
		return Shadows.shadowOf(l).getNextStartedActivity();
	}

	/** The list's rows as shown: "[header]", and premium rows with "*". */
	public static String rows(ListView l) {
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			s += o instanceof String ? " [" + o + "]" : " " + o + (((TCListObject) o).ispremium ? "*" : "");
		}
		return s.trim();
	}
}
