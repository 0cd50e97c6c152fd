package com.melvovio.app.utils.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.pzwlw.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Twitter client: posts, retweets and favorites through the Twitter service (the
 * twitterurl setting) for the account signed in through TwitterApp.
 */
public class Twitter {
	private final Activity act;
	private String account;
	/** Sends the requests one after the other, so undo follows do as the user tapped them. */
	private final ExecutorService queue = Executors.newSingleThreadExecutor();

	/**
	 * Signs in; the listener hears the account name once that is done.
	 */
	public Twitter(Activity act, final TwitterApp.TwDialogListener listener) {
		this.act = act;
		TwitterApp.authorize(act, new TwitterApp.TwDialogListener() {
			public void onComplete(String value) {
				account = value;
				listener.onComplete(value);
			}

			public void onError(String value) {
				listener.onError(value);
			}
		});
	}

	/**
	 * Lets the user write a tweet starting with start, e.g. "@name ", and posts it when not empty.
	 */
	public void makePost(String start) {
		final EditText input = new EditText(act);
		input.setText(start + " ");
		input.setSelection(input.getText().length());
		new AlertDialog.Builder(act).setView(input)
		.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text = input.getText().toString().trim();
				if (text.length() > 0)
					request("statuses/update.json", "status", text);
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}

	public void retweet(String id) {
		request("statuses/retweet/" + id + ".json", null, null);
	}

	public void destroyRetweetStatus(String id) {
		request("statuses/unretweet/" + id + ".json", null, null);
	}

	public void favorStatus(String id) {
		request("favorites/create.json", "id", id);
	}

	public void destroyFavorStatus(String id) {
		request("favorites/destroy.json", "id", id);
	}

	/**
	 * POSTs path of the Twitter service for the account, with one more parameter when key is set,
	 * in the background.
	 */
	private void request(String path, String key, String value) {
		final String url = App.act.getString(R.string.twitterurl) + path;
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("screen_name", account));
		if (key != null)
			params.add(new BasicNameValuePair(key, value));

		queue.execute(new Runnable() {
			public void run() {
				if (Internet.request(url, params) == null)
					Log.w("Twitter", "request failed: " + url);
			}
		});
	}
}
