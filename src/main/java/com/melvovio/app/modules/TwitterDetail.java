/*
 * Shows one tweet that arrives as a JSON string in the "json" intent extra. It fills in the
 * avatar, name, handle, text, media image, date and retweet count, and marks the retweet and
 * favorite buttons as selected from the tweet's own flags. The reply, retweet and favorite
 * handlers share one Twitter instance, built lazily in a field. On the first tap it is created
 * with a listener whose onComplete runs the action; later taps run the action at once. Whether the
 * tapped view is selected stands for whether the tweet is already retweeted or favorited.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.imageloader.ImageLoader;
import com.melvovio.app.utils.twitter.Twitter;
import com.melvovio.app.utils.twitter.TwitterApp;
import com.melvovio.pzwlw.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterDetail extends TCActivity {
	Twitter twitter;
	/**
	 * Set from "id_str" in onCreate. It stays null if parsing fails before that point, and the
	 * handlers then pass null on.
	 */
	String postid;
	TextView screenname,message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.twitter_detail);
		super.onCreate(savedInstanceState);
		
		ImageView icon = (ImageView) findViewById(R.id.icon);
		ImageView media = (ImageView) findViewById(R.id.media);
		ImageView retweet = (ImageView) findViewById(R.id.retweet);
		ImageView reply = (ImageView) findViewById(R.id.reply);
		ImageView favorite = (ImageView) findViewById(R.id.favorite);
		
		TextView name = (TextView) findViewById(R.id.name);
		screenname = (TextView) findViewById(R.id.screenname);
		message = (TextView) findViewById(R.id.message);
		TextView date = (TextView) findViewById(R.id.date);
		TextView numRetweets = (TextView) findViewById(R.id.numRetweets);
		TextView numFavorites = (TextView) findViewById(R.id.numFavorites);
		
		ImageLoader imageLoader=new ImageLoader();
		
		
		String json = getIntent().getStringExtra("json");
		
		// Each step needs the ones before it to have succeeded. Views filled before a
		// JSONException keep their values, everything after it is skipped, and a toast is shown.
		try {
			JSONObject tweet = new JSONObject(json);
			
			postid = tweet.getString("id_str");
			
			if(tweet.has("user")){
				JSONObject user = tweet.getJSONObject("user");
				if(user.has("profile_image_url")){
					String iconurl = user.getString("profile_image_url");
					imageLoader.bind(icon, iconurl, null);
				}
				
				if(user.has("name")){
					name.setText(user.getString("name"));
				}
				
				if(user.has("screen_name")){
					screenname.setText("@" + user.getString("screen_name"));
				}
			}
			
			if(tweet.has("text")){
				message.setText(Html.fromHtml(tweet.getString("text")));
			}
			
			if(tweet.has("entities")){
				JSONObject entities = tweet.getJSONObject("entities");
				if(entities.has("media")){
					// getJSONObject needs "media" to be an object. Any other JSON type throws
					// here, which skips the date, the counts and the favorite-label hiding below.
					JSONObject medias = entities.getJSONObject("media");
					if(medias.has("media_url")){
						String url = medias.getString("media_url");
						imageLoader.bind(media, url, null);
					}
				}
			}
			
			if(tweet.has("created_at")){
				String createdAt = tweet.getString("created_at");
				Date create_date = new Date(createdAt);
				// The pattern gives 24-hour time followed by the AM/PM marker, then " - ", then
				// day, short month name and two-digit year. For example, 14:05 prints as
				// "14:05PM".
				date.setText(new SimpleDateFormat("HH:mma' - 'd' 'MMM' 'yy").format(create_date));
			}
			
			if(tweet.has("retweet_count")){
				int retweets = tweet.getInt("retweet_count");
				// With zero retweets, the count, its label and the whole tweetinfo row are passed
				// to UI.hide. With 3 retweets, the count shows "3".
				if(retweets == 0){
					UI.hide(R.id.numRetweets);
					UI.hide(R.id.retweets);
					UI.hide(R.id.tweetinfo);
				}else{
					numRetweets.setText(String.valueOf(retweets));
				}
			}
			
			// getString turns a JSON boolean into text, so both true and "true" select the button.
			if(tweet.has("retweeted") && tweet.getString("retweeted").equalsIgnoreCase("true")){
				retweet.setSelected(true);
			}
			
			if(tweet.has("favorited") && tweet.getString("favorited").equalsIgnoreCase("true")){
				favorite.setSelected(true);
			}

			// These run for every tweet that parses this far, whatever its favorite count.
			UI.hide(R.id.numFavorites);
			UI.hide(R.id.favorites);
			
		} catch (JSONException e) {
			Toast.makeText(this, "An error has occured while retrieving the data.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		
	}
	
	
	public void reply(View v){
		// The listener's onError does nothing. The field is still assigned here, so after a failed
		// setup the next tap skips straight to makePost.
		if(twitter==null){
			twitter = new Twitter(this, new TwitterApp.TwDialogListener() {
				
				@Override
				public void onError(String value) {}
				
				@Override
				public void onComplete(String value) {
					// Passes the "@name" text shown on screen. It is empty if the tweet had no
					// screen_name.
					twitter.makePost(screenname.getText().toString());
				}
			});
		}else{
			twitter.makePost(screenname.getText().toString());
		}
	}
	
	public void retweet(final View v){
		if(twitter==null){
			twitter = new Twitter(this, new TwitterApp.TwDialogListener() {
				@Override
				public void onError(String value) {}
				
				@Override
				public void onComplete(String value) {
					doRetweet(v);
				}
			});
		}else{
			doRetweet(v);
		}
	}
	
	public void doRetweet(final View v){		
		// An already-selected view undoes the retweet without asking. An unselected view opens a
		// three-way dialog instead.
		if(v.isSelected()){
			v.setSelected(false);
			twitter.destroyRetweetStatus(postid);
		}else{
			new AlertDialog.Builder(this)
			.setTitle("Retweet")
			.setMessage("Retweet this to your followers?")
			.setPositiveButton("Retweet", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					twitter.retweet(postid);
					// The view is marked selected only on this path. Quote and Cancel leave it
					// unselected.
					v.setSelected(true);
				}
			})
			.setNeutralButton("Quote", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Quoting posts the displayed message wrapped in double quotes, not a retweet
					// of postid.
					twitter.makePost("\"" + message.getText() + "\"");
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
		}

	}	
	
	
	public void favorite(final View v){
		if(twitter==null){
			twitter = new Twitter(this, new TwitterApp.TwDialogListener() {
				@Override
				public void onError(String value) {}
				
				@Override
				public void onComplete(String value) {
					doFavorite(v);
				}
			});
		}else{
			doFavorite(v);
		}
	}
	
	public void doFavorite(View v){
		// Unlike doRetweet, favoriting toggles at once with no confirmation. The view's selection
		// flips after the call.
		if(v.isSelected()){
			twitter.destroyFavorStatus(postid);
			v.setSelected(false);
		}else{
			twitter.favorStatus(postid);
			v.setSelected(true);
		}
	}
}
