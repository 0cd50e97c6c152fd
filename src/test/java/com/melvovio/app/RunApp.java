package com.melvovio.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.pzwlw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, here under Robolectric, against the backend stand-in: launches
 * the MAIN activity, lets it load, prints what the launcher grid shows and saves a screenshot to
 * target/launcher.png. Run it with `mvn -q test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void start() throws Exception {
		// The native graphics look up their java.nio classes on first use; doing it here, on the
		// main thread, keeps the app's image threads from racing to it.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		TCLauncherV2 launcher = Robolectric.buildActivity(TCLauncherV2.class, Backend.startApp()).setup().get();
		Backend.await(() -> true);
		Thread.sleep(1000);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ViewPager pager = (ViewPager) launcher.findViewById(R.id.viewerpager);
		System.out.println("Pages: " + pager.getAdapter().getCount());
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView grid = (GridView) pager.getChildAt(p).findViewById(R.id.grid);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				System.out.println("Cell: " + ((TextView) cell.findViewById(R.id.text)).getText());
			}
		}
		ViewGroup ads = (ViewGroup) launcher.findViewById(R.id.adcontainer);
		for (int i = 0; i < ads.getChildCount(); i++) {
			ImageView ad = (ImageView) ads.getChildAt(i);
			System.out.println("Ad " + i + ": " + (ad.getVisibility() == View.VISIBLE ? "shown" : "waiting") + ", image " + (ad.getDrawable() != null ? "loaded" : "none"));
		}

		View root = launcher.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/launcher.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
