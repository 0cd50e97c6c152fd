package com.melvovio.app.utils.images;

import android.widget.ImageView;

/**
 * Shows a url's image with a placeholder until it is there.
 */
public class ImageLoader {
	private FastImageLoader fil = new FastImageLoader();

	/**
	 * Shows defaultRes (unless -1) on iv, then the image of url once it is cached.
	 */
	public void DisplayImage(String url, ImageView iv, int defaultRes) {
		if (defaultRes != -1)
			iv.setImageResource(defaultRes);
		fil.DisplayImage(url, iv);
	}
}
