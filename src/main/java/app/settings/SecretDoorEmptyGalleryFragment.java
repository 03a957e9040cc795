/*
 * Shows a decoy empty-gallery screen inside SecretDoorFullViewActivity, where a long press on the
 * image does one of two things depending on secretMode. In secret mode it toggles this screen as
 * the chosen secret door in the preferences. Otherwise it opens the login screen that matches
 * "locktype" and finishes the host. setSecretMode must be called before onCreateView, which reads
 * it to show or hide the hints.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import inno.filelocker.R;

import valtavio.commonutils.FileOps;
import kk.filelock.LoginActivity;
import kk.filelock.LoginPatternActivity;

public class SecretDoorEmptyGalleryFragment extends Fragment {

	private SecretDoorFullViewActivity activity;
	private ImageView emojiImage;
	private LinearLayout bottomHints;

	private boolean secretMode;

	public void setSecretMode(boolean secretMode){
		this.secretMode = secretMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.settings_secret_door_empty_gallery_fragment, container, false);

		emojiImage = (ImageView) view.findViewById(R.id.emoji_image);
		bottomHints = (LinearLayout) view.findViewById(R.id.bottom_hints);

		activity = (SecretDoorFullViewActivity) getActivity();

		bottomHints.setVisibility(secretMode ? View.VISIBLE : View.GONE);

		emojiImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if(secretMode){

					int value = activity.preferences.getInt("secret_door_value", 0);

					// Value 1 marks this screen as chosen. From 0, 2 or 3, a long press selects it
					// and turns "secret_door_onoff" on. From 1, it clears to 0 and turns the flag
					// off. Any other stored number matches neither branch and is written back
					// unchanged.
					if(value == 0 || value == 2 || value == 3){
						value = 1;
						Toast.makeText(activity, R.string.secret_door_activated, Toast.LENGTH_SHORT).show();
						activity.preferences.edit().putBoolean("secret_door_onoff", true).commit();
					}else if(value == 1){
						value = 0;
						Toast.makeText(activity, R.string.secret_door_deactivated, Toast.LENGTH_SHORT).show();
						activity.preferences.edit().putBoolean("secret_door_onoff", false).commit();
					}

					activity.preferences.edit().putInt("secret_door_value", value).commit();
				}else{
					activity.finishOnPause = false;

					// The enable string sends the user to the pattern comparer with the saved
					// pattern attached. Any other value opens LoginActivity.
					if(activity.preferences.getString("locktype", getString(R.string.disable)).equals(getString(R.string.enable))){
						char[] pattern = FileOps.loadPattern(activity);

						Intent intent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, activity, LoginPatternActivity.class);
						intent.putExtra(LoginPatternActivity.EXTRA_PATTERN, pattern);

						startActivityForResult(intent, 2);
					}else{
						Intent intent = new Intent(activity, LoginActivity.class);
						startActivity(intent);
					}

					// The host finishes right after either launch, so the decoy is not left on the
					// back stack beneath the login.
					activity.finish();
				}

				// Returning false leaves the long press unconsumed in both modes.
				return false;
			}
		});

		return view;
	}

}
