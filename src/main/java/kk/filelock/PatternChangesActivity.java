/*
 * Reuses the library's pattern creation screen to change the unlock pattern, and after the
 * superclass builds the layout it applies the app theme color to the background and sets the lock
 * logo.
 */
package kk.filelock;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kk.android.lockpattern.CreatePatternActivity;

import inno.filelocker.R;

import valtavio.commonutils.Theme;

public class PatternChangesActivity extends CreatePatternActivity {

	private LinearLayout parentLayout;
	private ImageView logoImage;

	private void adjustLayout() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		adjustLayout();
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentLayout = (LinearLayout) findViewById(R.id.parent_relative);
		logoImage = (ImageView) findViewById(R.id.imgLogo);

		// These views come from the layout the superclass set in onCreate, so this must run after
		// super.onCreate.
		parentLayout.setBackgroundColor(Theme.getThemeColor(this));
		logoImage.setImageResource(R.drawable.ic_lock_logo);

		adjustLayout();

	}

}
