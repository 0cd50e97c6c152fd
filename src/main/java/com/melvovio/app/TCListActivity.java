package com.melvovio.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melvovio.app.utils.App;

/**
 * Base of the app's list screens. Whichever screen is created or resumed becomes App.act, the
 * activity the static helpers work on.
 */
public class TCListActivity extends ListActivity {
	/**
	 * Suffix for the analytics paths, taken from the "analytics" extra by each screen.
	 */
	protected String analytics = "";
	/**
	 * Told by the conference-bag sync when it is done; nothing more is needed on this side.
	 */
	public Handler confhandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.act = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.act = this;
	}
}
