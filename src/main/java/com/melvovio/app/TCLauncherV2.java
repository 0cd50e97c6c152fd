/*
 * Shows a paged launcher grid of entries read from the local database, with an optional ad banner
 * above it, for the app, a venue or an event depending on the starting intent. onCreate picks the
 * filter key, builds the ad views through showAds, then calls fill to size rows, count pages and
 * attach the pager adapter. Each page the adapter creates calls fillLauncher to rebuild the shared
 * tabs list, then wraps that list in a grid adapter. With several ads, each ad's timer slides the
 * next one in, and onResume restarts the rotation from the first ad.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCLauncherItem;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.imageloader.ImageLoader;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.pzwlw.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class TCLauncherV2 extends TCActivity implements ViewPager.OnPageChangeListener{

	/**
	 * Both slides take the display width as their distance: slidein moves a view from the right
	 * edge to its place, slideout moves it one width to the left, and fill-after keeps each at its
	 * end position.
	 */
	TranslateAnimation slidein, slideout;
	List<Ad> adlist;
	/**
	 * Replaced with a new list on every fillLauncher call; each grid adapter keeps whichever list
	 * was current when it was built.
	 */
	List<TCLauncherItem> tabs = new ArrayList<TCLauncherItem>();
	FastImageLoader fil = new FastImageLoader();
	ImageLoader il = new ImageLoader();
	/**
	 * Rows of launcher cells per page, recomputed by fill from the screen height; each page shows
	 * numRows * 3 entries.
	 */
	int numRows = 3;
	/**
	 * Database column and value that filter both the ads and the launcher entries.
	 */
	String type, typeid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);
		
		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");
		
		if(DB.isNull()) DB.openDataBase();
		
		slidein = new TranslateAnimation(getWindowManager().getDefaultDisplay().getWidth(),0,0,0);
		slideout = new TranslateAnimation(0,-getWindowManager().getDefaultDisplay().getWidth(),0,0);

		slidein.setDuration(500);
		slideout.setDuration(500);
		
		slideout.setFillAfter(true);
		slidein.setFillAfter(true);
		
		// The venue extra wins over the event extra, and with neither the entries for the whole
		// app are shown.
		if(getIntent().hasExtra("venueid")){
			type = "venueid";
			typeid = getIntent().getStringExtra("venueid");
		}else if(getIntent().hasExtra("eventid")){
			type = "eventid";
			typeid = getIntent().getStringExtra("eventid");
		}else{
			type = "appid";
			typeid = App.id;
		}
		
		showAds();
		fill();
	}

	public void showAds() {

		final List<TCObject> ads = DB.getListFromDb("ad", type, typeid, "order_value +0");
		// More than one ad builds a rotating set of views; exactly one ad gets a single static
		// view below; zero ads adds nothing.
		if (ads.size() > 1) {

			final ViewGroup container = (ViewGroup) findViewById(R.id.adcontainer);

			adlist = new ArrayList<TCLauncherV2.Ad>();
			final int len = ads.size();
			for (int i = 0; i < len; i++) {
				// Wraps around so the last ad hands over to the first: with 3 ads, index 2 gets
				// nextIndex 0.
				final int nextIndex = i + 1 > ads.size() - 1 ? 0 : i + 1 ;
				final int current = i;
				
				final TCObject ad = ads.get(i);
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (ad.has("website")) {
							TCAnalytics.log(TCLauncherV2.this, "/App/"+App.id+analytics+"/ad/detail/"+ad.get("id"), "2");
							Actions.openWebview(ad.get("website"));
						}
					}
				});

				// CENTER_INSIDE can leave empty bands around the image, so the background takes
				// the colour of its top-left pixel to blend them in.
				il.bind(iv, ad.get("image", ""),new ImageLoader.Callback(){
					
					@Override
					public void onImageLoaded(ImageView imageView, String imageUrl) {
						BitmapDrawable d = (BitmapDrawable)imageView.getDrawable();
						Bitmap b = d .getBitmap();
						int pixel = b.getPixel(0, 0);
						imageView.setBackgroundColor(pixel);
					}
					
					@Override
					public void onImageError(ImageView imageView, String imageUrl,
							Throwable error) {
					}
				});
				// The ad's time field is in seconds and defaults to 1, so a value of 5 gives 5000
				// ms.
				final long time = Long.parseLong(ad.get("time", "1")) * 1000;

				// Interval equals total duration, so only onFinish matters: it slides the current
				// ad out, the next one in, and starts the next ad's timer.
				CountDownTimer timer = new CountDownTimer(time, time) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						adlist.get(current).out();
						adlist.get(nextIndex).in();
						adlist.get(nextIndex).start();
					}
				};

				adlist.add(new Ad(timer, iv, container));
				// Hides every ad added so far, so all ads start hidden; onResume shows the first
				// one and starts its timer.
				for (Ad aditem : adlist) {
					aditem.hide();
				}
			}
		}
		
		if(ads.size() == 1){
			UI.show(R.id.adcontainer);
			ViewGroup container = (ViewGroup) findViewById(R.id.adcontainer);
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			container.addView(iv);
			
			final TCObject o = ads.get(0);
			il.bind(iv, o.get("image"),new ImageLoader.Callback() {
				
				@Override
				public void onImageLoaded(ImageView imageView, String imageUrl) {
					BitmapDrawable d = (BitmapDrawable)imageView.getDrawable();
					Bitmap b = d .getBitmap();
					int pixel = b.getPixel(0, 0);
					imageView.setBackgroundColor(pixel);
				}
				
				@Override
				public void onImageError(ImageView imageView, String imageUrl,
						Throwable error) {
				}
			});
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (o.has("website")) {
						TCAnalytics.log(TCLauncherV2.this, "/App/"+App.id+analytics+"/ad/detail/"+o.get("id"), "2");
						Actions.openWebview(o.get("website"));
					}
				}
			});
		}
	}

	/**
	 * Pairs an ad's view with its display timer; the constructor adds the view to the container.
	 */
	private class Ad {
		private CountDownTimer timer;
		private ImageView imageview;

		public Ad(CountDownTimer timer, ImageView imageview, ViewGroup parent) {
			this.timer = timer;
			this.imageview = imageview;
			parent.addView(this.imageview);
		}

		public void hide() {
			imageview.setVisibility(View.GONE);
		}

		public void in() {
			imageview.setVisibility(View.VISIBLE);
			imageview.startAnimation(slidein);
		}

		public void out() {
			imageview.startAnimation(slideout);
		}

		public void start() {
			timer.start();
		}
	}

	@Override
	protected void onPause() {
		// Stops the rotation so no timer slides ads while the screen is paused.
		if(adlist != null && DB.getSize("ad") > 1){
			for (Ad ad : adlist) {
					ad.timer.cancel();
			}
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		TCAnalytics.log(TCLauncherV2.this,  "/App/"+App.id+analytics+"/launcher", "1");
		// Restarts the rotation from the first ad after cancelling any timer still pending.
		if(adlist != null && DB.getSize("ad") > 1){
			for (Ad ad : adlist) {
				ad.timer.cancel();
				ad.hide();

			}
			
			adlist.get(0).in();
			adlist.get(0).timer.start();
		}
	}

	public void fill() {
		// Uses the space left after the ad banner (100 px when ads exist) and a 60 dp strip, then
		// counts whole 125 dp rows. At 1280 px high with density 2: 1280 - 100 - 120 = 1060, and
		// subtracting 250 four times leaves 60, so numRows is 4.
		int windowheight = getWindowManager().getDefaultDisplay().getHeight();
		
		if(DB.getSize("ad") > 0){
			windowheight -= 100;
		}
		windowheight -= Converter.convertDpToPixel(60, this);
		
		/*
		 * try to calculate how much every row will take, so all elements will fit.
		 */
		int celheight = (int) Converter.convertDpToPixel(125, this);
		numRows = 0;
		while(windowheight > celheight){
			windowheight -= celheight;
			numRows ++;
		}
		
		/*
		 * setting the background
		 */
		TCObject launcherbg = DB.getObject("appearance", "controlname", "launcherBackground");
		// A missing appearance row shows as an object without controlname, so the plain background
		// colour is used.
		if(!launcherbg.has("controlname")){
			findViewById(R.id.main).setBackgroundColor(LO.launcherBackgroundColor);
		}else{
			fil.downloadIfNotExists(launcherbg.get("value"));
			findViewById(R.id.screen).setBackgroundDrawable(new FastImageLoader().getDrawable(launcherbg.get("value")));
		}
		
		double numlaunchers = DB.getSize("launchers", type, typeid);
		final List<TCObject> list = DB.getListFromDb("launchers", type, typeid, "order_value +0 ASC");
		
		// Entries with no launch intent are not shown, so they are taken out of the count to match
		// the filtered list in fillLauncher.
		for(TCObject item : list){
			if(LauncherUtil.getIntent(item) == null)
				numlaunchers--;
		}
		
		// Rounds the page count up by checking for a non-zero fraction in its decimal text. With
		// numRows 4 (12 per page), 14 entries give 1.1666…, so 2 pages; 12 entries give 1.0, so 1
		// page.
		double pages = (numlaunchers / (numRows * 3));
		String pg = "" +pages;
		String[] chunks = pg.split("\\.");
		long rest = Long.parseLong(chunks[1]);
		pages = (int)pages;
		if(rest > 0) pages++;
		findViewById(R.id.header).setVisibility(View.GONE);
		
		ViewPagerAdapter vpadapter = new ViewPagerAdapter((int)pages, this, type, typeid);
		final ViewPager vpager = (ViewPager) findViewById(R.id.viewerpager);
		vpager.setAdapter(vpadapter);
		vpager.setOnPageChangeListener(this);

		// Page markers appear only when there is more than one page, one per page with the first
		// marked active.
		if(pages > 1){
			final LinearLayout markers = (LinearLayout)findViewById(R.id.pager); // Linear layout to hold used and unused drawable
			markers.removeAllViews();
			UI.getColorOverlay(R.drawable.viewpager_marker_active, LO.placeholderOverlayColor);
			UI.getColorOverlay(R.drawable.viewpager_marker_inactive, LO.placeholderOverlayColor);
			
			for(int i=0; i<pages; i++) {
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin=2;
				params.rightMargin=2;
				iv.setLayoutParams(params);
				iv.setBackgroundDrawable(getResources().getDrawable(i==0 ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));
				markers.addView(iv);
			}
		}
	}

	/**
	 * Rebuilds tabs with the entries for one page, after dropping those with no launch intent so
	 * page offsets match the count from fill. With numRows 4, page 1 takes indices 12 to 23.
	 */
	private void fillLauncher(int page, String type, String typeid) {

		tabs = new ArrayList<TCLauncherItem>();
		final List<TCObject> list = DB.getListFromDb("launchers", type, typeid, "order_value +0 ASC");
												   
		List<TCObject> toRemove = new ArrayList<TCObject>();
		for(TCObject item : list){
			if(LauncherUtil.getIntent(item) == null)
				toRemove.add(item);
		}
		for(TCObject remove : toRemove)
			list.remove(remove);
		
		for (int i = page * (numRows*3) ; i < list.size()  && i < (page+1) * (numRows*3) ; i++) {
			final TCObject tco = list.get(i);
			Intent intent = LauncherUtil.getIntent(tco,type,typeid);
			
			if(intent != null){
				String url = "";
				int resid = R.drawable.icon;
				if(tco.get("icon") != null) {
					String u = tco.get("icon");
					if (u.contains("http://"))
						url = u;
					else if(u.contains("upload"))
						url = App.act.getString(R.string.baseimgurl) + u;
					else {
						try {
							// getIdentifier returns 0 rather than throwing when the name is
							// unknown.
							resid = getResources().getIdentifier(u, "drawable",	getPackageName());
						} catch (Exception e) {
						}
					}
				}
				// An empty url tells the grid adapter to show the resource id instead of loading
				// an image.
				tabs.add(new TCLauncherItem(tco.get("title"), url,resid, intent));
			}
		}
	}

	private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem> {
		Context context;
		public TCLauncherAdapter(Context context) {
			// The adapter keeps a reference to the tabs list current at construction, so it must
			// be built right after fillLauncher fills that page.
			super(context, 0, tabs);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each cell is inflated fresh and convertView is not reused, and the text colour is
			// read from the database for every cell.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			final TCLauncherItem t = getItem(position);
			View rowView = inflater.inflate(R.layout.cell_launcher, null);
			if (t.getIconurl().equals("")) {
				((ImageView) rowView.findViewById(R.id.icon))
						.setImageResource(t.defaulticon);
			} else {
				fil.DisplayImage(t.getIconurl(),
						(ImageView) rowView.findViewById(R.id.icon));
			}
			TextView tv = (TextView) rowView.findViewById(R.id.text);
			tv.setText(t.getText());
			

			// Text color
			TCObject textcolor = DB.getObject("appearance", "controlname", "launcherTextColor");
			if (textcolor.has("controlname")) {
				tv.setTextColor(Color.parseColor("#" + textcolor.get("value")));
			}
			
			rowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent intent = t.getIntent();
						// Passes the analytics suffix on only when this screen was itself started
						// with one.
						if(getIntent() != null && getIntent().hasExtra("analytics"))
							intent.putExtra("analytics", analytics);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return rowView;
		}

		/**
		 * Grid items report as disabled, so clicks reach only the listener set on each cell view.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Marks the marker at the selected index active and all others inactive; marker order matches
	 * page order.
	 */
	@Override
	public void onPageSelected(int page) {
		LinearLayout markers = (LinearLayout)findViewById(R.id.pager);
		
		int count = markers.getChildCount();
		for(int i=0; i<count; i++) {
			ImageView iv = (ImageView)markers.getChildAt(i);
			iv.setBackgroundDrawable(getResources().getDrawable(i==page ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));
		}
	}

	/**
	 * Supplies a fixed number of pages, each a grid built on demand for the type and typeid given
	 * at construction.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private Context context;
		private int pages;
		String type, typeid;
		
		public ViewPagerAdapter(int pages, Context context, String type, String typeid) {
			this.pages = pages;
			this.context = context;
			this.type = type;
			this.typeid = typeid;
		}
	
		@Override
		public Object instantiateItem(View collection, int position) {
			ViewPager viewPager = (ViewPager)collection;
			View view;
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(R.layout.tclauncher, null);
			
			// Must run before the grid adapter is created, since that adapter takes the tabs list
			// this call has just replaced.
			fillLauncher(position, type, typeid);

			GridView grid = (GridView)view.findViewById(R.id.grid);
			grid.setAdapter(new TCLauncherAdapter(context));
			
			viewPager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			ViewPager viewPager = (ViewPager)collection;
			View view = (View)object;
			viewPager.removeView(view);
		}
		
		@Override
		public int getCount() {
			return pages;
		}
		
		/**
		 * instantiateItem returns the page view itself, so identity is the match.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
			public void finishUpdate(View container) {
			}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void startUpdate(View container) {
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	};
	
	@Override
	protected void onStop() {
		// Ends the analytics session that onResume logs page views into.
		TCAnalytics.stopSession(this);
		super.onStop();
	}
}
