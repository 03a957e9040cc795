/*
 * Builds the secret door settings page inside IndividualSettingActivity. It has a master switch
 * bound to "secret_door_onoff", a link that opens another app by package name, a help dialog, and
 * three entries that open SecretDoorFullViewActivity for the loading, empty-gallery and
 * force-close screens. The decoy screens change "secret_door_value" and "secret_door_onoff"
 * themselves, so onResume rebuilds the labels and the switch from the preferences each time. In
 * "secret_door_value", 1 is empty gallery, 2 is loading screen, 3 is force close, and 0 is none.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import kk.androidutils.StoreUtils;

public class SecretDoorSettingsFragment extends Fragment {

	private IndividualSettingActivity activity;
	private SwitchCompat secretDoorSwitch;
	private LinearLayout getCalculatorClick, breakinHowItWorkedClick, loadingScreenClick, emptyGalleryClick, forceCloseClick;
	private TextView loadingScreenText, emptyGalleryText, forceCloseText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.settings_secret_door_fragment, container, false);

		secretDoorSwitch = (SwitchCompat) view.findViewById(R.id.secret_door_onoff);
		getCalculatorClick = (LinearLayout) view.findViewById(R.id.get_calculator_click);
		breakinHowItWorkedClick = (LinearLayout) view.findViewById(R.id.breakin_howitsworked_click);
		loadingScreenClick = (LinearLayout) view.findViewById(R.id.loading_screen_click);
		emptyGalleryClick = (LinearLayout) view.findViewById(R.id.empty_gallery_click);
		forceCloseClick = (LinearLayout) view.findViewById(R.id.force_close_click);
		loadingScreenText = (TextView) view.findViewById(R.id.loading_screen_text);
		emptyGalleryText = (TextView) view.findViewById(R.id.empty_gallery_text);
		forceCloseText = (TextView) view.findViewById(R.id.force_close_text);

		activity = (IndividualSettingActivity) getActivity();

		secretDoorSwitch.setChecked(activity.preferences.getBoolean("secret_door_onoff", false));
		secretDoorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Writes the switch state as is. "secret_door_value" is left alone, so turning the
				// switch off keeps the chosen screen.
				activity.preferences.edit().putBoolean("secret_door_onoff", isChecked ? true : false).commit();
			}
		});
		
		getCalculatorClick.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					activity.finishOnPause = false;
					StoreUtils.openOtherApp(activity, "inno.calculator.vault");
				}
		});
		
		breakinHowItWorkedClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setPositiveButton(R.string.got_it, null);

				AlertDialog alertDialog = dialog.create();

				// requestWindowFeature must run before the dialog gets its content, so it comes
				// ahead of setView and show.
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				View ccView = activity.getLayoutInflater().inflate(R.layout.how_its_worked_layout, null);

				LinearLayout bannerImage = (LinearLayout) ccView.findViewById(R.id.banner_image);
				TextView hintsText = (TextView) ccView.findViewById(R.id.hints_text);

				bannerImage.setBackgroundResource(R.drawable.banner_2);
				hintsText.setText(getString(R.string.secret_door_string1));

				alertDialog.setView(ccView);
				alertDialog.show();

				// The banner is decoded only to read its width in pixels, scaled for screen
				// density by decodeResource. After show(), the dialog window is set to that width,
				// with its height wrapping the content.
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.banner_2);
				int width = bitmap.getWidth();

				alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

			}
		});
		
		loadingScreenClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				activity.finishOnPause = false;
				Intent intent = new Intent(activity, SecretDoorFullViewActivity.class);
				intent.putExtra("title", getString(R.string.loading_screen));
				intent.putExtra("type", SecretDoorFullViewActivity.ScreenType.LOADING_SCREEN);
				intent.putExtra("fromSettings", true);
				// Each entry passes its title and screen type with "fromSettings" true. Request
				// code 0 has no handler in this fragment; any changes the screen makes are picked
				// up by onResume instead.
				startActivityForResult(intent, 0);
			}
		});
		
		emptyGalleryClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				activity.finishOnPause = false;
				Intent intent = new Intent(activity, SecretDoorFullViewActivity.class);
				intent.putExtra("title", getString(R.string.empty_gallery_screen));
				intent.putExtra("type", SecretDoorFullViewActivity.ScreenType.EMPTY_GALLERY_SCREEN);
				intent.putExtra("fromSettings", true);
				startActivityForResult(intent, 0);
			}
		});
		
		forceCloseClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				activity.finishOnPause = false;
				Intent intent = new Intent(activity, SecretDoorFullViewActivity.class);
				intent.putExtra("title", getString(R.string.force_close_alert));
				intent.putExtra("type", SecretDoorFullViewActivity.ScreenType.FORCE_CLOSE_ALERT);
				intent.putExtra("fromSettings", true);
				startActivityForResult(intent, 0);
			}
		});
		
		return view;
	}

	@Override
	public void onResume() {
		Logger.i("onResume");
		super.onResume();

		// The decoy screens may have changed "secret_door_onoff" while this page was paused. If
		// the value differs, setChecked fires the listener set in onCreateView, which writes the
		// same value back.
		secretDoorSwitch.setChecked(activity.preferences.getBoolean("secret_door_onoff", false));

		// Exactly one label gets the "(selected)" suffix; for example, a stored 2 marks the
		// loading screen. A value of 0 or any unknown value leaves all three labels plain.
		if(activity.preferences.getInt("secret_door_value", 0) == 1){
			loadingScreenText.setText(getString(R.string.loading_screen));
			emptyGalleryText.setText(getString(R.string.empty_gallery_screen) + "(selected)");
			forceCloseText.setText(getString(R.string.force_close_alert));
		}else if(activity.preferences.getInt("secret_door_value", 0) == 2){
			loadingScreenText.setText(getString(R.string.loading_screen) + "(selected)");
			emptyGalleryText.setText(getString(R.string.empty_gallery_screen));
			forceCloseText.setText(getString(R.string.force_close_alert));
		}else if(activity.preferences.getInt("secret_door_value", 0) == 3){
			loadingScreenText.setText(getString(R.string.loading_screen));
			emptyGalleryText.setText(getString(R.string.empty_gallery_screen));
			forceCloseText.setText(getString(R.string.force_close_alert) + "(selected)");
		}else{
			loadingScreenText.setText(getString(R.string.loading_screen));
			emptyGalleryText.setText(getString(R.string.empty_gallery_screen));
			forceCloseText.setText(getString(R.string.force_close_alert));
		}

		// The switch is usable only when a screen is chosen (1, 2 or 3). With 0 or any other value
		// it is disabled, so it cannot be switched on from this page before a screen is picked.
		if(activity.preferences.getInt("secret_door_value", 0) == 1 || activity.preferences.getInt("secret_door_value", 0) == 3
				|| activity.preferences.getInt("secret_door_value", 0) == 2){
			secretDoorSwitch.setEnabled(true);
		}else{
			secretDoorSwitch.setEnabled(false);
		}
	}

	/**
	 * Only logs before the default start handling; the refresh from preferences happens in
	 * onResume.
	 */
	@Override
	public void onStart() {
		Logger.i("onStart");
		super.onStart();
	}
}
