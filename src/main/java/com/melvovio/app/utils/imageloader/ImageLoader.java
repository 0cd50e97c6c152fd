package com.melvovio.app.utils.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melvovio.app.utils.images.FastImageLoader;

import java.io.IOException;

/**
 * Loads a url's image into an ImageView and tells the caller when it is there, e.g. to colour
 * the space around it.
 */
public class ImageLoader {
	private FastImageLoader fil = new FastImageLoader();

	/** Told on the main thread, after the ImageView got its image or when loading failed. */
	public interface Callback {
		void onImageLoaded(ImageView imageView, String url);

		void onImageError(ImageView imageView, String url, Throwable error);
	}

	/**
	 * Downloads (unless cached) in the background, then sets the image and calls cb (which may be
	 * null) on the main thread. A null or empty url does nothing.
	 */
	public void bind(final ImageView iv, final String url, final Callback cb) {
		if (url == null || url.length() == 0)
			return;
		iv.setTag(url);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				fil.downloadIfNotExists(url);
				final Drawable d = fil.getDrawable(url);
				main.post(new Runnable() {
					public void run() {
						// The view was bound to another url in the meantime.
						if (!url.equals(iv.getTag()))
							return;
						if (d != null) {
							iv.setImageDrawable(d);
							if (cb != null)
								cb.onImageLoaded(iv, url);
						} else if (cb != null) {
							cb.onImageError(iv, url, new IOException("Cannot load image " + url));
						}
					}
				});
			}
		}).start();
	}
}
