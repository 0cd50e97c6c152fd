package com.melvovio.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.melvovio.pzwlw.R;

import java.lang.reflect.Method;

/**
 * The user of the app, known by the email address kept in the "MelvoVio" preferences.
 */
public class User {

	/**
	 * Calls method on act once the user's email is known. The first time, the email is asked in a
	 * dialog; an empty answer asks again, cancel calls nothing.
	 */
	public static void getUserEmail(final Activity act, final Method method) {
		final SharedPreferences settings = act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE);
		if (settings.getString("email", "").length() > 0) {
			invoke(act, method);
			return;
		}

		final EditText input = new EditText(act);
		new AlertDialog.Builder(act).setTitle(R.string.email_ask).setView(input)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String email = input.getText().toString().trim();
				if (email.length() == 0) {
					getUserEmail(act, method);
				} else {
					settings.edit().putString("email", email).commit();
					invoke(act, method);
				}
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}

	private static void invoke(Activity act, Method method) {
		try {
			method.invoke(act);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
