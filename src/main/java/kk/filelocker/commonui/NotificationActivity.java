/*
 * Shows the suggestions screen. onCreate applies the saved theme, sets up the toolbar, gives the
 * list a click listener, then starts a background load task and a native ad request, each handed
 * this activity. onStart sets the paused flag, so each pause that follows a start closes the
 * screen with result 1234.
 */
package kk.filelocker.commonui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import inno.filelocker.R;

import java.util.ArrayList;

import valtavio.commonutils.Theme;

public class NotificationActivity extends ToolbarActivity {

	// List view
	ListView otherNotifyList;

	// Listview Adapter
	NotificationAdapter adapter;

	/**
	 * Set true in onStart and again in onPause, so the first onPause after any start already sees
	 * true and finishes the screen.
	 */
	boolean paused;

	private SharedPreferences prefs;

	ImageView noFilesImage;

	ArrayList suggestions;

	TextView noInternetText;

	RelativeLayout adContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Runs before setContentView, so the theme is applied before the layout is inflated.
		Theme.applyTheme(this, prefs);

		setContentView(R.layout.notification_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		setupActionBar(getSupportActionBar());
		setTitle(getString(R.string.suggestion));

		adContainer = (RelativeLayout) findViewById(R.id.adContainer);

		otherNotifyList = (ListView) findViewById(R.id.other_notify_listview);

		noFilesImage = (ImageView) findViewById(R.id.imgNoFiles);

		noInternetText = (TextView) findViewById(R.id.noInternetConnection);

		// The listener is given the activity so it can act on this screen when a row is tapped.
		otherNotifyList.setOnItemClickListener(new OtherNotifyClickListener(
				this));

		// The list is filled by this task, which receives the activity, while onCreate carries on
		// to the ad request.
		new LoadNotificationsTask(this).execute();

		loadNativeAd();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		}

		// Returns true for every item, so the activity reports every menu item as handled,
		// including ones that only fall through the switch.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the screen with result 1234 once it goes to the background
		if (paused) {
			Intent i = new Intent();
			setResult(1234, i);
			finish();
		}
		paused = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		paused = true;
	}

	private void loadNativeAd() {
		final NativeAd nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");

		// Set a listener to get notified on changes or when the
		// native ad is loaded.
		nativeAd.setAdListener(new NotificationAdListener(this, nativeAd));

		// Request an ad from Facebook.
		nativeAd.loadAd();

	}

}
