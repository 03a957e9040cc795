/*
 * Lets the user pick one of six themes. selectTheme ticks the chosen button, colors the preview
 * bar and records selectedTheme; it starts from Theme.getCurrentThemeIndex, and each of the six
 * click listeners holds this activity. The done action saves the choice with Theme.saveTheme and
 * then leaves through onBackPressed, as the home button does. onBackPressed uses the "activity"
 * extra to reopen the matching PIN or pattern lock screen before finishing.
 */
package kk.filelocker.commonui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import inno.filelocker.R;

import valtavio.commonutils.FileOps;
import valtavio.commonutils.Theme;

public class ThemeActivity extends ToolbarActivity {

	private SharedPreferences prefs;

	private String activityName;

	/**
	 * Preview bar whose background shows the color of the selected theme.
	 */
	private ImageView topBar;
	private ImageView theme1Button;
	private ImageView theme2Button;
	private ImageView theme3Button;
	private ImageView theme4Button;
	private ImageView theme5Button;
	private ImageView theme6Button;

	/**
	 * All six ticks are cleared first, so exactly one tick remains for values 1 to 6. Any other
	 * value leaves no tick and the bar unchanged, but it is still stored in selectedTheme and
	 * later saved.
	 */
	void selectTheme(int selected) {
		selectedTheme = selected;

		theme1Button.setImageBitmap(null);
		theme2Button.setImageBitmap(null);
		theme3Button.setImageBitmap(null);
		theme4Button.setImageBitmap(null);
		theme5Button.setImageBitmap(null);
		theme6Button.setImageBitmap(null);

		switch (selected) {
		case 1:
			theme1Button.setImageResource(R.drawable.theme_tic);
			topBar.setBackgroundResource(R.color.topbar_color1);
			break;
		case 2:
			theme2Button.setImageResource(R.drawable.theme_tic);
			topBar.setBackgroundResource(R.color.topbar_color2);
			break;
		case 3:
			theme3Button.setImageResource(R.drawable.theme_tic);
			topBar.setBackgroundResource(R.color.topbar_color3);
			break;
		case 4:
			theme4Button.setImageResource(R.drawable.theme_tic);
			topBar.setBackgroundResource(R.color.topbar_color4);
			break;
		case 5:
			theme5Button.setImageResource(R.drawable.theme_tic);
			topBar.setBackgroundResource(R.color.topbar_color5);
			break;
		case 6:
			theme6Button.setImageResource(R.drawable.theme_tic);
			topBar.setBackgroundResource(R.color.topbar_color6);
			break;

		}

	}

	/**
	 * Starts at 1; onCreate replaces it with the current theme index through selectTheme.
	 */
	int selectedTheme = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Theme.applyTheme(this, prefs);

		setContentView(R.layout.theme_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		setupActionBar(getSupportActionBar());
		// Null when the extra is missing; onBackPressed compares with the literal first, so null
		// goes straight to finish.
		activityName = getIntent().getStringExtra("activity");

		topBar = (ImageView) findViewById(R.id.imageview1);

		theme1Button = (ImageView) findViewById(R.id.theme1_but);
		theme2Button = (ImageView) findViewById(R.id.theme2_but);
		theme3Button = (ImageView) findViewById(R.id.theme3_but);
		theme4Button = (ImageView) findViewById(R.id.theme4_but);
		theme5Button = (ImageView) findViewById(R.id.theme5_but);
		theme6Button = (ImageView) findViewById(R.id.theme6_but);

		// Marks the current theme before the listeners are attached, so the first tap changes from
		// the saved choice.
		selectTheme(Theme.getCurrentThemeIndex(this, prefs));

		theme1Button.setOnClickListener(new Theme1ClickListener(this));
		theme2Button.setOnClickListener(new Theme2ClickListener(this));
		theme3Button.setOnClickListener(new Theme3ClickListener(this));
		theme4Button.setOnClickListener(new Theme4ClickListener(this));
		theme5Button.setOnClickListener(new Theme5ClickListener(this));
		theme6Button.setOnClickListener(new Theme6ClickListener(this));

	}

	/**
	 * Reuses the recovery e-mail menu resource for its done item, handled as R.id.action_done
	 * below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu, this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recovery_email_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Home goes through onBackPressed, so it reopens the same lock screen as the back key.
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_done:

			// Saved before onBackPressed, so the choice is stored before the next screen opens.
			Theme.saveTheme(this, prefs, selectedTheme);
			onBackPressed();
			break;

		}

		return true;
	}

	// Goes back through the lock screen that matches the calling screen; opened from the settings, it just closes
	@Override
	public void onBackPressed() {

		// "pin_lock" opens LoginActivity; any value other than the two checked here just finishes.
		if ("pin_lock".equals(activityName)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

		} else if ("pattern_lock".equals(activityName)) {

			Intent intent;
			char[] pattern;

			// Loads the stored pattern and sends it with ACTION_COMPARE_PATTERN, so
			// LoginPatternActivity compares the user's drawing against it.
			pattern = FileOps.loadPattern(ThemeActivity.this);

			intent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN,
					null, ThemeActivity.this, LoginPatternActivity.class);

			intent.putExtra(LoginPatternActivity.EXTRA_PATTERN, pattern);

			// finish() follows at once, so no result for request code 2 comes back to this
			// activity.
			ThemeActivity.this.startActivityForResult(intent, 2);

		}

		// Runs in every branch, so this screen always closes after starting any lock screen.
		finish();

	}
}
