/*
 * Settings screen built from R.xml.preferences. Each clickable entry gets its own listener holding
 * this activity, and the lock type entry also gets a change listener. The lock type summary shows
 * the "locktype" value, with the disable string as the default, and is refreshed in onStart and
 * after a new pattern is saved. onActivityResult stores a pattern returned under request code 1
 * and marks the pattern lock as enabled.
 */
package kk.filelocker.commonui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.kk.android.lockpattern.CreatePatternActivity;

import inno.filelocker.R;

import valtavio.commonutils.FileOps;

public class PrefsActivity extends PreferenceActivity {

	/**
	 * Set in onStart and onPause, cleared by onBackPressed; while true, the next pause closes the
	 * screen with result 1234.
	 */
	boolean finishOnPause;

	SharedPreferences prefs;

	ListPreference lockTypePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Each key looked up here must exist in R.xml.preferences; a missing one returns null and
		// the listener call on the next line fails.
		Preference morePref = (Preference) findPreference("moreapps");

		morePref.setOnPreferenceClickListener(new MorePrefClickListener(this));

		Preference changePasswrodPref = (Preference) findPreference("changepassword");

		changePasswrodPref
				.setOnPreferenceClickListener(new ChangePasswordPrefListener(
						this));

		Preference changeThemePref = (Preference) findPreference("themechange");

		changeThemePref
				.setOnPreferenceClickListener(new ThemePrefListener(this));

		Preference recoveryMailPref = (Preference) findPreference("recoveryemail");

		recoveryMailPref
				.setOnPreferenceClickListener(new RecoveryPrefListener(
						this));

		lockTypePref = (ListPreference) findPreference("locktype");

		// Shows the stored lock type, or the disable string when none has been saved.
		lockTypePref.setSummary(prefs.getString("locktype",
				getString(R.string.disable)));

		lockTypePref.setOnPreferenceChangeListener(new LockTypeChangeListener(
						this));

		Preference changePatternPref = (Preference) findPreference("changepattern");

		changePatternPref
				.setOnPreferenceClickListener(new ChangePatternPrefListener(
						this));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAG", "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 brings back a pattern in CreatePatternActivity.EXTRA_PATTERN; other codes
		// and non-OK results are ignored.
		case 1: {
			if (resultCode == Activity.RESULT_OK) {
				char[] result = data
						.getCharArrayExtra(CreatePatternActivity.EXTRA_PATTERN);
				FileOps.savePattern(result, this);
				// Pattern set,now need to set that the pattern is enabled in
				// user prefs
				prefs.edit().putString("locktype", getString(R.string.enable))
						.commit();

				Toast.makeText(this, getString(R.string.pattern_saved),
						Toast.LENGTH_LONG).show();

				// Read back after commit, which writes the change before it returns, so the
				// summary now shows the enable string.
				lockTypePref.setSummary(prefs.getString("locktype",
				getString(R.string.disable)));
			}
			break;
		}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the screen with result 1234 once it goes to the background
		if (finishOnPause) {
			Intent i = new Intent();
			setResult(1234, i);
			finish();
		}
		finishOnPause = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing on each start picks up a lock type changed by other screens.
		finishOnPause = true;

		lockTypePref.setSummary(prefs.getString("locktype",
				getString(R.string.disable)));
	}

	/**
	 * Clears the flag first so the onPause that follows finish does not set result 1234.
	 */
	@Override
	public void onBackPressed() {
		finishOnPause = false;
		finish();
	}

}
