package com.melvovio.app;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
}
