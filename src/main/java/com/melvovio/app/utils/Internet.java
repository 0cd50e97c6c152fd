package com.melvovio.app.utils;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Handler;

import com.melvovio.pzwlw.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the app's backend (the backendurl setting) and to any other http URL.
 */
public class Internet {

	/**
	 * A full http(s) URL is used as is, anything else is a method of the backend. With params the
	 * request is a form POST, without a GET. Returns the body, or null on any failure.
	 */
	public static String request(String method, List<NameValuePair> params) {
		HttpURLConnection con = null;
		try {
			String url = method.startsWith("http://") || method.startsWith("https://") ? method
					: App.act.getString(R.string.backendurl) + method;
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);

			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair p : params) {
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
					form.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
				byte[] body = form.toString().getBytes("UTF-8");
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}

			if (con.getResponseCode() / 100 != 2)
				return null;

			InputStream in = con.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				bytes.write(buffer, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * Sends the unsynced conference-bag rows (personal, synced '0') to the backend in a background
	 * thread, marks them synced when the backend took them, then tells the handler (if any).
	 */
	public static void synchConferencebag(final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<TCObject> rows = DB.getListFromDb("personal", "synced", "0");
					if (rows.size() > 0) {
						JSONArray json = new JSONArray();
						for (TCObject row : rows)
							json.put(new JSONObject(row.vars));

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("json", json.toString()));

						if (request("synchConferencebag", params) != null) {
							for (TCObject row : rows) {
								ContentValues cv = new ContentValues();
								cv.put("synced", "1");
								DB.update("personal", cv, "id == " + DatabaseUtils.sqlEscapeString(row.get("id", "")));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		}).start();
	}
}
