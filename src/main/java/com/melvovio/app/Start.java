package com.melvovio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.pzwlw.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The app's start: loads the app's data from the backend into the database, then opens the
 * launcher grid.
 */
public class Start extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.id = getString(R.string.appid);
		if(DB.isNull()) DB.openDataBase();

		new LoadAppTask().execute();
	}

	private class LoadAppTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Start.this, getString(R.string.app_name), getString(R.string.loading), true, false);
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("appid", App.id));
			// Without an answer the rows already in the database stay.
			DB.jsonToDB(Internet.request("getApp", postparams), "appid == " + App.id);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			startActivity(new Intent(Start.this, TCLauncherV2.class));
			finish();
		}
	}
}
