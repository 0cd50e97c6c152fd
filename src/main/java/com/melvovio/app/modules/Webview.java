package com.melvovio.app.modules;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.tcanalytics.TCAnalytics;

/**
 * Shows the web page of the "url" extra inside the app.
 */
public class Webview extends TCActivity {
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		webview = new WebView(this);
		setContentView(webview);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		if (getIntent().hasExtra("title"))
			setTitle(getIntent().getStringExtra("title"));

		webview.getSettings().setJavaScriptEnabled(true);
		// With a client set, links open in this view instead of the browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onResume() {
		super.onResume();

		TCAnalytics.log(this, "/App/" + App.id + analytics + "/webview", "2");
	}
}
