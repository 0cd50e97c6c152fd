/*
 * Shows one tweet identified by the "id" extra. A background task fetches search results for the
 * named account, picks the result whose id matches, and builds a TCListObject2 holding the text,
 * author, relative time and avatar URL. onPostExecute, on the UI thread, inflates that object's
 * cell layout into the post container and fills it in. id and twittername are set in onCreate
 * before the task starts, and the task reads id through the outer instance.
 */
package com.melvovio.app.modules;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.pzwlw.R;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwitterPost extends TCActivity {

	String id, twittername;
	TCListObject2 post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.twitterpost);
		super.onCreate(savedInstanceState);
		UI.setTitle("Twitter");

		// The "id" extra holds "<tweet id>;<twitter name>"
		Bundle bundle = getIntent().getExtras();
		// For an extra of "123;alice", id becomes "123" and twittername becomes "alice". With no
		// ';' present, index 1 throws and onCreate fails.
		id = bundle.getString("id").split(";")[0];
		twittername = bundle.getString("id").split(";")[1];

		try {
			// The request runs in the background, so onCreate returns at once; onPostExecute shows
			// the tweet when it ends. Any failure leaves post null.
			new ParseTwitterTask().execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
			post = null;
		}
	}

	private class ParseTwitterTask extends
			AsyncTask<Void, Void, TCListObject2> {
		@Override
		protected TCListObject2 doInBackground(Void... item) {
			try {
				// Make HTTP request
				String json = Internet
						.request("http://search.twitter.com/search.json?q=from:@"
								+ twittername, null);
				JSONObject jsonObject = new JSONObject(json);

				// Parse JSON
				if (jsonObject.has("results")) {
					JSONArray results = jsonObject.getJSONArray("results");
					// Returns the first result whose id matches. If no result matches, the loop
					// ends and null is returned.
					for (int i = 0; i < results.length(); i++) {
						TCListObject2 tweet = new TCListObject2();

						JSONObject result = (JSONObject) results.get(i);
						String id = result.getString("id");
						// getString turns a numeric id into text, so the comparison is made on the
						// string form.
						if (!TwitterPost.this.id.equals(id)) {
							continue;
						}
						tweet.img = result.getString("profile_image_url");
						String text = result.getString("text");
						// Decodes HTML entities such as &amp; into plain characters for display.
						text = Html.fromHtml(text).toString();
						tweet.params.put(R.id.text, text);

						String name = result.getString("from_user");
						name = Html.fromHtml(name).toString();
						tweet.params.put(R.id.sub1, name);

						String time = result.getString("created_at");
						tweet.params.put(R.id.sub2,
								Converter.timeToTimeAgo(time));

						// Kept in its own try so that a created_at that cannot be parsed only
						// leaves time null. The tweet is still returned.
						try {
							tweet.time = new Date(time);
						} catch (Exception e) {
							e.printStackTrace();
						}

						tweet.celLayout = R.layout.cell_tweet;
						return tweet;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Shows the tweet in its cell layout inside the post container.
		 */
		@Override
		protected void onPostExecute(TCListObject2 result) {
			post = result;
			if (post != null) {
				// With a non-null root, inflate attaches the cell and returns the root. So cell
				// here is the post container, and the lookups below search within it.
				View cell = getLayoutInflater().inflate(post.celLayout, (ViewGroup) findViewById(R.id.post));
				// Every params key must be a TextView id inside cell_tweet: text, sub1 and sub2 as
				// set above.
				for (Map.Entry<Integer, String> param : post.params.entrySet())
					((TextView) cell.findViewById(param.getKey())).setText(param.getValue());
				new FastImageLoader().DisplayImage(post.img, (ImageView) cell.findViewById(R.id.icon));
			}
		}
	}
}
