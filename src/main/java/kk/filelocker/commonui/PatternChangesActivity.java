/*
 * Adds the app's look to the pattern-creation screen of the lock pattern library: the saved theme,
 * a background in the theme color, the lock icon, and an orientation-dependent arrangement of two
 * containers. This class sets no layout of its own, so the views it finds by id must come from the
 * layout the base class sets in super.onCreate. updateLayoutForOrientation runs once on creation
 * and again on each configuration change.
 */
package kk.filelocker.commonui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kk.android.lockpattern.CreatePatternActivity;

import inno.filelocker.R;

import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.Theme;
import valtavio.commonutils.DeviceUtils;

public class PatternChangesActivity extends CreatePatternActivity {

	private SharedPreferences prefs;
	private LinearLayout parentLayout;
	private ImageView logo;

	private LinearLayout fullContainer;

	private LinearLayout topContainer;

	private LinearLayout bottomContainer;

	private int screenSizeClass;

	private DisplayMetrics metrics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Runs after super.onCreate, so the views looked up below already exist.
		Theme.applyTheme(this, prefs);

		parentLayout = (LinearLayout) findViewById(R.id.parent_relative);
		logo = (ImageView) findViewById(R.id.imgLogo);

		fullContainer = (LinearLayout) findViewById(R.id.full_container);
		topContainer = (LinearLayout) findViewById(R.id.top_container);
		bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);

		parentLayout.setBackgroundColor(Theme.getThemeColor(this));
		logo.setImageResource(R.drawable.lock_screen_icon);

		updateLayoutForOrientation();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Applies the layout for the new orientation before passing the change on to the base
		// class.
		updateLayoutForOrientation();
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Landscape makes the containers side-by-side columns, full height and as wide as their
	 * content; portrait makes them stacked rows, full width and as tall as their content.
	 */
	private void updateLayoutForOrientation() {

		screenSizeClass = StorageUtils.getDpiScale(this);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (DeviceUtils.isLandscape()) {

			fullContainer.setOrientation(LinearLayout.HORIZONTAL);
			topContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
			topContainer.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
			bottomContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
			bottomContainer.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

		} else {

			fullContainer.setOrientation(LinearLayout.VERTICAL);
			topContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			topContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
			bottomContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			bottomContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

		}

	}

}
