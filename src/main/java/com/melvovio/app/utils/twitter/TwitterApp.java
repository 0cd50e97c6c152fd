package com.melvovio.app.utils.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.melvovio.pzwlw.R;

/**
 * Stand-in for the Twitter sign-in: Twitter sign-in is not rebuilt; it takes the account name it
 * is given. The name is asked once and kept in the "twitter" preferences.
 */
public class TwitterApp {

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	/**
	 * Signs in and tells the listener the account name, or an error when the user cancels.
	 */
	public static void authorize(final Activity act, final TwDialogListener listener) {
		final SharedPreferences prefs = act.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		final String account = prefs.getString("account", "");
		if (account.length() > 0) {
			// Posted, like a real sign-in answers later: callers hold the client only once its
			// constructor has returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onComplete(account);
				}
			});
			return;
		}

		final EditText input = new EditText(act);
		new AlertDialog.Builder(act).setTitle(R.string.twitter_account).setView(input).setCancelable(false)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = input.getText().toString().trim();
				if (name.length() == 0) {
					authorize(act, listener);
				} else {
					prefs.edit().putString("account", name).commit();
					listener.onComplete(name);
				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onError("cancelled");
			}
		})
		.show();
	}
}
