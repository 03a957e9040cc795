/*
 * Shows a decoy force-close screen inside SecretDoorFullViewActivity, where a long press toggles
 * it as the chosen secret door. Unlike the other two decoy screens, it has no secretMode and
 * always shows the hints. Every long press therefore changes the preferences.
 */
package app.settings;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import inno.filelocker.R;

public class SecretDoorForceCloseFragment extends Fragment {

	private SecretDoorFullViewActivity activity;
	private LinearLayout forceCloseContainer, bottomHints;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.settings_secret_door_force_close_fragment, container, false);

		forceCloseContainer = (LinearLayout) view.findViewById(R.id.force_close_container);
		bottomHints = (LinearLayout) view.findViewById(R.id.bottom_hints);

		activity = (SecretDoorFullViewActivity) getActivity();

		bottomHints.setVisibility(View.VISIBLE);

		forceCloseContainer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int value = activity.preferences.getInt("secret_door_value", 0);

				// Value 3 stands for this screen. A stored 0, 1 or 2 becomes 3 with
				// "secret_door_onoff" on, and 3 returns to 0 with the flag off. Other numbers are
				// rewritten unchanged.
				if(value == 0 || value == 1 || value == 2){
					value = 3;
					Toast.makeText(activity, R.string.secret_door_activated, Toast.LENGTH_SHORT).show();
					activity.preferences.edit().putBoolean("secret_door_onoff", true).commit();
				}else if(value == 3){
					value = 0;
					Toast.makeText(activity, R.string.secret_door_deactivated, Toast.LENGTH_SHORT).show();
					activity.preferences.edit().putBoolean("secret_door_onoff", false).commit();
				}

				activity.preferences.edit().putInt("secret_door_value", value).commit();

				return false;
			}
		});

		return view;
	}
}
