package com.melvovio.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.melvovio.app.modules.Webview;

/**
 * Actions that open another screen: the app's web view, or the device's own apps by intent. They
 * start from the current screen, App.act.
 */
public class Actions {

	public static void openWebview(String url) {
		openWebview(url, null);
	}

	public static void openWebview(String url, String title) {
		Intent intent = new Intent(App.act, Webview.class);
		intent.putExtra("url", url);
		if (title != null)
			intent.putExtra("title", title);
		App.act.startActivity(intent);
	}

	public static void doMail(String email) {
		App.act.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
	}

	public static void doCall(String nr) {
		App.act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + nr)));
	}

	/**
	 * Opens the contacts app's new-contact form, filled in.
	 */
	public static void addToContacts(String name, String phone, String email, String address) {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
		App.act.startActivity(intent);
	}

	/**
	 * Shows the address in the maps app, which offers the route to it.
	 */
	public static void doNavigate(String address) {
		App.act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}
}
