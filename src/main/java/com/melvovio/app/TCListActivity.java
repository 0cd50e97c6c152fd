package com.melvovio.app;

import android.app.ListActivity;
import android.os.Bundle;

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
