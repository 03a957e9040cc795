/*
 * Drives the break-in alert settings page, keeping all its state in the hosting
 * IndividualSettingActivity's shared preferences under intruder_selfie, shutter_sound and
 * intruder_noof_times. onCreateView binds two switches and three rows and sets their starting
 * values from those preferences. The intruder switch depends on the camera permission: while
 * cameraPermissionDenied is true it is forced off, and a ConfirmDialog leads to
 * requestCameraPermission. The outcome of that request is applied through onCameraGranted or
 * onCameraDenied. The rows open a single-choice dialog for the attempt count, swap
 * IntruderSelfieFragment into the activity's content frame, or show an explanatory dialog.
 */
package app.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import inno.filelocker.R;

import valtavio.commonutils.AppLockHelper;

import kk.dialog.ConfirmDialog;
import kk.dialog.ConfirmListener;

public class BreakInAlertFragment extends Fragment {
    private SwitchCompat intruderSwitch;
    private SwitchCompat shutterSoundSwitch;
    private LinearLayout incorrectCodeClick;
    private LinearLayout breakinAttemptsClick;
    private LinearLayout howItWorksClick;
    private TextView intruderTimesText;
    private AppLockHelper appLockHelper;
    private IndividualSettingActivity activity;
    private int selectedTimes;
    /**
     * The preference stores a position in this array rather than a count, so a stored 0 shows "1
     * times" and a stored 6 shows "7 times"; reordering these entries changes the meaning of saved
     * values.
     */
    private final CharSequence[] timesOptions = new CharSequence[]{"1 times", "2 times", "3 times", "4 times", "5 times", "6 times", "7 times"};
    /**
     * Computed once when the view is created and cleared only by onCameraGranted; the intruder
     * switch listener reads it on every change.
     */
    boolean cameraPermissionDenied;

    /**
     * Public, with no caller inside this fragment. The flag is cleared before setChecked(true)
     * because setChecked fires the switch listener, which would otherwise still see a denied
     * permission, force the switch off and show the dialog again; with the flag cleared, the
     * listener stores true itself and the put below repeats that write.
     */
    public void onCameraGranted() {
        this.cameraPermissionDenied = false;
        this.intruderSwitch.setChecked(true);
        this.activity.preferences.edit().putBoolean("intruder_selfie", true).commit();
    }

    /**
     * Leaves cameraPermissionDenied unchanged, so the next time the switch is turned on the
     * confirm dialog appears again.
     */
    public void onCameraDenied() {
        this.intruderSwitch.setChecked(false);
        this.activity.preferences.edit().putBoolean("intruder_selfie", false).commit();
        Toast.makeText(this.activity, "Permission required to use camera", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.settings_breakin_alert_fragment, container, false);
        this.intruderSwitch = (SwitchCompat) view.findViewById(R.id.intruder_switch);
        this.shutterSoundSwitch = (SwitchCompat) view.findViewById(R.id.shutter_sound_switch);
        this.incorrectCodeClick = (LinearLayout) view.findViewById(R.id.incorrect_code_click);
        this.breakinAttemptsClick = (LinearLayout) view.findViewById(R.id.breakin_attempts_click);
        this.howItWorksClick = (LinearLayout) view.findViewById(R.id.breakin_howitsworked_click);
        this.intruderTimesText = (TextView) view.findViewById(R.id.intruder_times_text);
        // The cast means this fragment can only be hosted by IndividualSettingActivity; any other
        // host throws ClassCastException here.
        this.activity = (IndividualSettingActivity) this.getActivity();
        this.appLockHelper = new AppLockHelper(this.activity, "");
        // The result is compared with PERMISSION_GRANTED, and any other value counts as denied.
        this.cameraPermissionDenied = androidx.core.content.ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        if (this.cameraPermissionDenied) {
            this.intruderSwitch.setChecked(false);
        } else {
            // The default is true, so with the permission held and no stored choice, the switch
            // starts on.
            this.intruderSwitch.setChecked(this.activity.preferences.getBoolean("intruder_selfie", true));
        }
        this.intruderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Below Honeycomb (API 11) or without a front camera the change is undone by the
                // else branch, which restores the stored value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && appLockHelper.hasFrontCamera(activity)) {
                    if (cameraPermissionDenied) {
                        // Keep the switch off until the camera permission has been granted
                        intruderSwitch.setChecked(false);
                        new ConfirmDialog(activity, new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                requestCameraPermission();
                            }
                        }).show();
                    } else {
                        // The new state is stored only when the permission is held.
                        activity.preferences.edit().putBoolean("intruder_selfie", b).commit();
                    }
                } else {
                    // The default is true, as where the switch starts. This setChecked fires the
                    // listener again, which takes the same branch and sets the same value, so no
                    // further change event follows.
                    intruderSwitch.setChecked(activity.preferences.getBoolean("intruder_selfie", true));
                }
            }
        });
        this.shutterSoundSwitch.setChecked(this.activity.preferences.getBoolean("shutter_sound", false));
        this.shutterSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                activity.preferences.edit().putBoolean("shutter_sound", b).commit();
            }
        });
        // The stored value must stay within 0–6 because it indexes timesOptions directly; when
        // unset it is 0, which shows "1 times".
        this.selectedTimes = this.activity.preferences.getInt("intruder_noof_times", 0);
        this.intruderTimesText.setText(this.timesOptions[this.selectedTimes]);
        this.incorrectCodeClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The current selectedTimes preselects its row. The tapped position is written to
                // preferences, the field and the label together, so the next dialog opens on the
                // new choice.
                builder.setSingleChoiceItems(timesOptions, selectedTimes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.preferences.edit().putInt("intruder_noof_times", which).commit();
                        selectedTimes = which;
                        intruderTimesText.setText(timesOptions[which]);
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        this.breakinAttemptsClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept on the activity as its current settings fragment. The replace adds no back
                // stack entry, so this page is removed rather than stacked under the new one.
                activity.settingsFragment = new IntruderSelfieFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, activity.settingsFragment).commit();
            }
        });
        this.howItWorksClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setPositiveButton(R.string.got_it, null);
                android.app.AlertDialog dialog = builder.create();
                // Window features must be requested before the dialog's content is installed,
                // which is why this comes before setView and show.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View inflate = activity.getLayoutInflater().inflate(R.layout.how_its_worked_layout, null);
                LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.banner_image);
                TextView textView = (TextView) inflate.findViewById(R.id.hints_text);
                linearLayout.setBackgroundResource(R.drawable.banner_1);
                textView.setText(getString(R.string.automatically_take_photo_when));
                dialog.setView(inflate);
                // decodeResource below decodes the whole banner bitmap on every tap just to read
                // its width for the window size.
                dialog.show();
                // Size the dialog to the width of the banner image
                dialog.getWindow().setLayout(BitmapFactory.decodeResource(activity.getResources(), R.drawable.banner_1).getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
        return view;
    }

    /**
     * Returns false without asking when running below API 23 or when the check already yields
     * PERMISSION_GRANTED. Otherwise it clears the activity's finishOnPause flag and
     * asks through ActivityCompat with request code 2909, which the activity's permission result
     * handling must match.
     */
    private boolean requestCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || androidx.core.content.ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        this.activity.finishOnPause = false;
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.CAMERA}, 2909);
        return true;
    }
}
