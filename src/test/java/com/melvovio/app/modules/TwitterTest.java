/*
 * Tests the tweet detail and single-post screens by starting them in Robolectric against the local
 * HTTP service that Backend.startApp brings up before each test. Each test drives the screen
 * through its buttons and dialogs, then checks either the views or the service's own lists. It
 * reads those lists through held() and polls them with Backend.await, because requests finish off
 * the main thread. input() and tap() always act on the most recent AlertDialog, so each call must
 * come after the click that opens that dialog.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.melvovio.app.Backend;
import com.melvovio.app.utils.Internet;
import com.melvovio.pzwlw.R;

/**
 * A tweet's detail (reply, retweet, quote, favorite through the Twitter service stand-in) and a
 * user's tweet found by TwitterPost.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	/**
	 * The nanoTime suffix gives each test instance its own id, so contains() checks on the service
	 * lists match only what this run created.
	 */
	private final String id = "8" + System.nanoTime();

	@Before
	public void start() throws Exception {
		Backend.startApp();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views are already bound
	 * when it is returned.
	 */
	private static <T extends android.app.Activity> T open(Class<T> c, String key, String value) {
		return Robolectric.buildActivity(c, new Intent().putExtra(key, value)).setup().get();
	}

	/** The latest dialog's input. */
	private static EditText input() {
		// This cast holds only while the latest dialog's custom view is itself the EditText.
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	/** Taps a button of the latest dialog and lets its listener run. */
	private static void tap(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs the work the click listener posted, so the next dialog or
		// state exists before the following step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One of the service's lists (posts, retweeted, favorited) as text. */
	private static String held(String list) {
		// Any failure gives "", so contains() is false and Backend.await keeps polling instead of
		// throwing.
		try {
			return new JSONObject(Internet.request("http://localhost:8642/1.1/state.json", null)).getJSONArray(list).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void detailThenRetweet() throws Exception {
		String img = "http://localhost:8642/upload/avatar_ann.png";
		TwitterDetail d = open(TwitterDetail.class, "json", "{\"id_str\":\"" + id + "\",\"text\":\"Hall &amp; " + id
				+ "\",\"created_at\":\"Tue Dec 15 12:00:00 +0000 2026\",\"retweet_count\":3,\"favorited\":true,\"user\":{\"name\":\"Ann\","
				+ "\"screen_name\":\"ann\",\"profile_image_url\":\"" + img + "\"},\"entities\":{\"media\":{\"media_url\":\"" + img + "\"}}}");
		View v = d.getWindow().getDecorView(), retweet = d.findViewById(R.id.retweet), favorite = d.findViewById(R.id.favorite);
		// The avatar and the media image load asynchronously, so the text checks wait until both
		// ImageViews hold a drawable.
		Backend.await(() -> ((ImageView) d.findViewById(R.id.icon)).getDrawable() != null && ((ImageView) d.findViewById(R.id.media)).getDrawable() != null);
		// The "&amp;" in the JSON must show as "&", so the message text is HTML-decoded. Joining
		// four fields with spaces checks them in one assert.
		assertEquals("Ann @ann Hall & " + id + " 3", text(v, R.id.name) + " " + text(v, R.id.screenname) + " " + text(v, R.id.message) + " " + text(v, R.id.numRetweets));
		assertTrue(text(v, R.id.date).endsWith(" - 15 Dec 26"));
		assertEquals(View.GONE, d.findViewById(R.id.numFavorites).getVisibility());
		// Favorite starts selected from "favorited":true; retweet does not, since the JSON carries
		// no retweeted flag.
		assertTrue(favorite.isSelected() && !retweet.isSelected());

		retweet.performClick();
		// The first dialog takes a sign-in name and the second confirms the retweet, so two
		// positive taps are needed.
		input().setText("tester");
		tap(AlertDialog.BUTTON_POSITIVE);
		tap(AlertDialog.BUTTON_POSITIVE);
		Backend.await(() -> held("retweeted").contains(id));
		assertTrue(retweet.isSelected());
		// Once signed in, a second click undoes the retweet with no dialog.
		retweet.performClick();
		Backend.await(() -> !held("retweeted").contains(id));
		assertFalse(retweet.isSelected());
		retweet.performClick();
		// Neutral picks the quote, then positive posts it.
		tap(AlertDialog.BUTTON_NEUTRAL);
		tap(AlertDialog.BUTTON_POSITIVE);
		// held() returns array JSON, so the quoted text's inner quotes appear as \" in the string.
		Backend.await(() -> held("posts").contains("\\\"Hall & " + id + "\\\""));

		// Favorite starts selected, so the first click clears it and the second sets it again;
		// only the final state is awaited.
		favorite.performClick();
		favorite.performClick();
		Backend.await(() -> held("favorited").contains(id));
		assertTrue(favorite.isSelected());
	}

	@Test
	public void postFoundAndShown() throws Exception {
		// The proxy properties send the screen's HTTP requests to the local service.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8642");
		try {
			// This id is expected to find no post, which is checked below by the empty container.
			ViewGroup none = (ViewGroup) open(TwitterPost.class, "id", "1004;melvovio").findViewById(R.id.post);
			View post = open(TwitterPost.class, "id", "1002;melvovio").findViewById(R.id.post);
			Backend.await(() -> ((ImageView) post.findViewById(R.id.icon)).getDrawable() != null);
			assertEquals("The opening keynote starts in Hall 1 melvovio", text(post, R.id.text) + " " + text(post, R.id.sub1));
			assertTrue(text(post, R.id.sub2).endsWith(" ago"));
			// The tasks run in order, so the first one has ended too.
			assertEquals(0, none.getChildCount());

			// A stalled network does not hold the screen up.
			try (ServerSocket stalled = new ServerSocket(0)) {
				// The socket is bound but nothing ever answers on it, so requests through this
				// proxy hang.
				System.setProperty("http.proxyPort", "" + stalled.getLocalPort());
				long t = System.nanoTime();
				open(TwitterPost.class, "id", "1002;melvovio");
				// 10_000_000_000 ns is 10 s; the screen must open within that time even though its
				// request never completes.
				assertTrue(System.nanoTime() - t < 10_000_000_000L);
			}
		} finally {
			// Clearing these in finally keeps later tests from routing through the proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void rules() throws Exception {
		// A retweet_count of 0 hides the tweetinfo block.
		TwitterDetail d = open(TwitterDetail.class, "json", "{\"id_str\":\"1\",\"retweet_count\":0,\"user\":{\"screen_name\":\"ann\"}}");
		assertEquals(View.GONE, d.findViewById(R.id.tweetinfo).getVisibility());

		// Reply: signs in, starts with "@ann"; an empty post is not sent
		d.findViewById(R.id.reply).performClick();
		input().setText("tester");
		tap(AlertDialog.BUTTON_POSITIVE);
		// After sign-in, the reply box is prefilled with "@" plus the screen name and a space.
		assertEquals("@ann ", input().getText().toString());
		// Splitting on the empty-text marker gives one more piece per empty post; with none it
		// gives 1. An unchanged count at the end shows the blank " " reply was not posted.
		int empty = held("posts").split("\"text\":\"\"").length;
		input().setText(" ");
		tap(AlertDialog.BUTTON_POSITIVE);
		d.findViewById(R.id.reply).performClick();
		// append() keeps the "@ann " prefix.
		input().append(id);
		tap(AlertDialog.BUTTON_POSITIVE);
		Backend.await(() -> held("posts").contains("@ann " + id));
		assertEquals(empty, held("posts").split("\"text\":\"\"").length);

		// JSON without id_str or user must raise the error toast and leave the message empty.
		d = open(TwitterDetail.class, "json", "{\"text\":\"x\"}");
		assertEquals("An error has occured while retrieving the data.", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(d.getWindow().getDecorView(), R.id.message));
	}
}
