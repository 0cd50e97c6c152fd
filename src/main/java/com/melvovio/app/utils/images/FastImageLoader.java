package com.melvovio.app.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.melvovio.app.utils.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads images once into the app's cache dir (one file per url) and shows them from there.
 * The other image loaders use its methods.
 */
public class FastImageLoader {

	/**
	 * Downloads the image unless it is cached already. Blocks, so call it off the main thread
	 * where possible. A null or empty url, or a failed download, leaves nothing in the cache.
	 */
	public void downloadIfNotExists(String url) {
		if (url == null || url.length() == 0)
			return;
		File file = cacheFile(url);
		if (file.exists())
			return;

		File tmp = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());

			// Written to a temporary file first, so a half-done download is never read as cached.
			tmp = File.createTempFile("img", ".part", file.getParentFile());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file) && !file.exists())
				throw new IOException("cannot store " + file);
		} catch (Exception e) {
			Log.w("MelvoVio", "Image download failed: " + url, e);
		} finally {
			if (tmp != null && tmp.exists())
				tmp.delete();
			if (conn != null)
				conn.disconnect();
		}
	}

	/** The cached image, or null when it isn't cached (or isn't an image). */
	public Drawable getDrawable(String url) {
		if (url == null || url.length() == 0)
			return null;
		File file = cacheFile(url);
		if (!file.exists())
			return null;
		Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (b == null)
			return null;
		return new BitmapDrawable(App.act.getResources(), b);
	}

	/**
	 * Shows the image on iv: at once when cached, else after a download in the background.
	 */
	public void DisplayImage(final String url, final ImageView iv) {
		if (url == null || url.length() == 0)
			return;
		// A view in a list may be reused for another url before the download ends; the tag says
		// which url it shows last.
		iv.setTag(url);
		Drawable d = getDrawable(url);
		if (d != null) {
			iv.setImageDrawable(d);
			return;
		}

		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				downloadIfNotExists(url);
				final Drawable loaded = getDrawable(url);
				if (loaded == null)
					return;
				main.post(new Runnable() {
					public void run() {
						if (url.equals(iv.getTag()))
							iv.setImageDrawable(loaded);
					}
				});
			}
		}).start();
	}

	/** The cache file of a url: the MD5 of the url in the cache dir. */
	private File cacheFile(String url) {
		String name;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			name = sb.toString();
		} catch (Exception e) {
			name = Integer.toHexString(url.hashCode());
		}
		return new File(App.act.getCacheDir(), name);
	}
}
