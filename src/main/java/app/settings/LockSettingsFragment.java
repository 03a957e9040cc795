/*
 * Manages the app's lock options on a settings page hosted by IndividualSettingActivity: a
 * pattern-lock switch, face-down and fingerprint switches, and entries that open the PIN and
 * pattern change screens. Each switch reads its start state from the host's shared preferences and
 * writes each change back with commit(). Turning the pattern lock on with no saved pattern, or
 * tapping the change-pattern entry, starts PatternChangesActivity with request code 1.
 * onActivityResult then saves the pattern and sets "locktype". Before each launch the host's
 * finishOnPause is set to false.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kk.android.lockpattern.CreatePatternActivity;

import inno.filelocker.R;

import valtavio.commonutils.FileOps;
import kk.filelock.FileLockMainActivity;
import kk.filelock.PasswordChangeActivity;
import kk.filelock.PatternChangesActivity;

public class LockSettingsFragment extends Fragment{
	
	private IndividualSettingActivity activity;
	private SwitchCompat patternLockSwitch;
	private SwitchCompat facedownSwitch, fingerLockSwitch;

	private LinearLayout changePinClick, changePatternClick;

	/**
	 * Only request code 1 is handled here, and both routes that start PatternChangesActivity use
	 * it. Any other code is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1:
				if(resultCode == Activity.RESULT_OK){
					char[] pattern = data.getCharArrayExtra(CreatePatternActivity.EXTRA_PATTERN);

					// The pattern is stored before "locktype" is set. Code that sees the enable
					// string and then loads the pattern therefore finds one.
					FileOps.savePattern(pattern, activity);
					// "locktype" holds the text of R.string.enable or R.string.disable rather than
					// a boolean. Every reader compares it against getString, so the two strings
					// must stay distinct.
					activity.preferences.edit().putString("locktype", getString(R.string.enable)).commit();
					Toast.makeText(activity, getString(R.string.pattern_saved), Toast.LENGTH_LONG).show();
				} else {
					// No pattern was made: the switch shows the lock type that stays.
					patternLockSwitch.setChecked(activity.preferences.getString("locktype", getString(R.string.disable)).equals(getString(R.string.enable)));
				}
				break;

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.settings_pin_fragment, container, false);
		
		patternLockSwitch = (SwitchCompat) view.findViewById(R.id.pattern_lock_switch);
		changePinClick = (LinearLayout) view.findViewById(R.id.change_pin_click);
		changePatternClick = (LinearLayout) view.findViewById(R.id.change_pattern_click);
		facedownSwitch = (SwitchCompat) view.findViewById(R.id.facedown_click);
		fingerLockSwitch = (SwitchCompat) view.findViewById(R.id.finger_lock_click);

		activity = (IndividualSettingActivity) getActivity();

		// A "locktype" that was never written defaults to the disable string, so the switch then
		// starts off.
		patternLockSwitch.setChecked(activity.preferences.getString("locktype", getString(R.string.disable)).equals(getString(R.string.enable)));
		patternLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked){
					// When the switch is turned on and no pattern is stored, the preference write
					// waits for onActivityResult. If the user backs out, onActivityResult resets
					// the switch from the unchanged "locktype".
					if(FileOps.loadPattern(activity) == null){
						activity.finishOnPause = false;

						Intent intent = new Intent(PatternChangesActivity.ACTION_CREATE_PATTERN, null, activity, PatternChangesActivity.class);
						startActivityForResult(intent, 1);
					}else{
						// isChecked is always true in this branch, so this stores the enable
						// string.
						activity.preferences.edit().putString("locktype", isChecked ? getString(R.string.enable) : getString(R.string.disable)).commit();
					}
				}else{
					// isChecked is always false here, so the disable string is stored and the
					// saved pattern is left untouched.
					activity.preferences.edit().putString("locktype", isChecked ? getString(R.string.enable) : getString(R.string.disable)).commit();
				}
			}
		});

		facedownSwitch.setChecked(activity.preferences.getBoolean("facedown_lock", false));
		facedownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked){
					// The warning dialog is only informational. The preference is written and the
					// sensor registered right away, whatever the user does with the dialog.
					AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
					dialog.setMessage(getString(R.string.it_may_affect_app_performance));
					dialog.setPositiveButton(getString(R.string.got_it), null);
					dialog.create().show();

					// getInstance() is dereferenced without a null check on the following call, so
					// a null from it would throw here. The same holds in the off branch.
					activity.preferences.edit().putBoolean("facedown_lock", true).commit();

					// setup the sensors here
					FileLockMainActivity.getInstance().registerSensor();
				}else{
					activity.preferences.edit().putBoolean("facedown_lock", false).commit();

					// deregister the sensor here
					FileLockMainActivity.getInstance().unregisterSensor();
				}
			}
		});


		fingerLockSwitch.setChecked(activity.preferences.getBoolean("finger_lock", false));
		fingerLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Every branch below assigns edit, so the final commit always has an editor. Each
				// refusing branch forces both the switch and the stored value off.
				SharedPreferences.Editor edit = null;

				// FingerprintManager and getSystemService(Class) need API 23 (M), so older devices
				// are refused outright.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					Toast.makeText(activity, getString(R.string.fingerprint_not_supported), Toast.LENGTH_SHORT).show();
					// If the switch was just turned on, unchecking it inside the listener runs
					// this listener again with isChecked false, and that call takes the same
					// branch.
					fingerLockSwitch.setChecked(false);

					edit = activity.preferences.edit().putBoolean("finger_lock", false);

				}else{
					FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);

					if(fingerprintManager != null && fingerprintManager.isHardwareDetected()){
						// For example, with hardware present and one finger enrolled, the stored
						// value simply follows the switch. With none enrolled, the switch is
						// forced off and a hint dialog is shown.
						if(fingerprintManager.hasEnrolledFingerprints()){
							if(isChecked){
								edit = activity.preferences.edit().putBoolean("finger_lock", true);
							}else{
								edit = activity.preferences.edit().putBoolean("finger_lock", false);
							}
						}else{

							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage("Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint");
							builder.setPositiveButton(getString(R.string.got_it), null);
							builder.create().show();

							fingerLockSwitch.setChecked(false);
							edit = activity.preferences.edit().putBoolean("finger_lock", false);
						}
					}else{
						Toast.makeText(activity, getString(R.string.fingerprint_not_supported), Toast.LENGTH_SHORT).show();
						fingerLockSwitch.setChecked(false);

						edit = activity.preferences.edit().putBoolean("finger_lock", false);
					}
				}

				// commit() writes synchronously, so the value is persisted before the listener
				// returns.
				edit.commit();
			}
		});

		changePinClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				activity.finishOnPause = false;

				Intent intent = new Intent(activity, PasswordChangeActivity.class);
				// The PIN screen is started through the host with request code 0. Its result goes
				// to the host's onActivityResult, not to this fragment.
				activity.startActivityForResult(intent, 0);
			}
		});


		changePatternClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					activity.finishOnPause = false;

					// Re-creating a pattern reuses request code 1. A successful result therefore
					// also sets "locktype" to the enable string, even if the switch was off.
					Intent intent = new Intent(PatternChangesActivity.ACTION_CREATE_PATTERN, null, activity, PatternChangesActivity.class);
					startActivityForResult(intent, 1);
				}

		});

		return view;
	}

}
