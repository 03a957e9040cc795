/*
 * Builds the general settings page. It reads the slideshow interval index from the hosting
 * IndividualSettingActivity's shared preferences and wires four rows to actions. The rows that
 * leave this screen (recovery email, purchase restore, privacy page) first clear the activity's
 * finishOnPause flag. The interval row opens a single-choice dialog that writes the chosen index
 * back to preferences and updates its label.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import inno.filelocker.R;

import valtavio.commonutils.StorageUtils;

import kk.filelock.RecoveryEmailActivity;

public class GeneralSettingsFragment extends Fragment {

    private LinearLayout manageEmailClick;
    private LinearLayout slideShowClick;
    private LinearLayout restorePurchaseClick;
    private LinearLayout privacyPolicyClick;
    private IndividualSettingActivity activity;
    private TextView slideShowText;
    private int slideshowIndex;
    private TextView unlockedFilesLocation;
    /**
     * The preference stores the position in this array, not the seconds: a stored 3 shows "5 Sec".
     * Reordering these entries changes the meaning of saved values.
     */
    private final CharSequence[] intervalOptions = new CharSequence[]{"2 Sec", "3 Sec", "4 Sec", "5 Sec", "6 Sec", "7 Sec", "8 Sec"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_general_fragment, container, false);
        this.manageEmailClick = (LinearLayout) view.findViewById(R.id.manage_email_click);
        this.slideShowClick = (LinearLayout) view.findViewById(R.id.slide_show_click);
        this.restorePurchaseClick = (LinearLayout) view.findViewById(R.id.restore_purchase_click);
        this.privacyPolicyClick = (LinearLayout) view.findViewById(R.id.privacy_policy_click);
        this.slideShowText = (TextView) view.findViewById(R.id.slide_show_text);

        this.unlockedFilesLocation = (TextView) view.findViewById(R.id.unlocked_files_location);
        String s = getString(R.string.your_unlocked_files_will_be_saved_at);
        this.unlockedFilesLocation.setText(StorageUtils.htmlToSpanned(s));

        // The cast ties this fragment to IndividualSettingActivity; any other host throws
        // ClassCastException.
        this.activity = (IndividualSettingActivity) this.getActivity();
        // The default is 0 when unset. Any stored value must stay within 0–6 because it indexes
        // intervalOptions directly.
        this.slideshowIndex = this.activity.preferences.getInt("slideshow", 0);
        this.slideShowText.setText(this.intervalOptions[this.slideshowIndex]);
        this.manageEmailClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.finishOnPause = false;
                Intent intent = new Intent(activity, RecoveryEmailActivity.class);
                // The extra tells RecoveryEmailActivity it was opened from settings.
                intent.putExtra("coming_from", "settings");
                activity.startActivity(intent);
            }
        });
        this.slideShowClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.slideshow_interval));
                // The current slideshowIndex preselects its row.
                builder.setSingleChoiceItems(intervalOptions, slideshowIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // commit() writes synchronously. Updating the field and the label together
                        // keeps the next dialog's preselection in step with what is shown.
                        activity.preferences.edit().putInt("slideshow", i).commit();
                        slideshowIndex = i;
                        slideShowText.setText(intervalOptions[i]);
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        this.restorePurchaseClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.finishOnPause = false;
                Intent intent = new Intent();
                // The calling activity handles this result code by restoring purchases
                activity.setResult(2233, intent);
                // finish delivers result 2233 with an empty intent to whichever activity started
                // this one for a result.
                activity.finish();
            }
        });
        this.privacyPolicyClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // startActivity throws ActivityNotFoundException when no app handles VIEW for the
                // URL, and the broad catch turns that into a toast. finishOnPause has already been
                // cleared even when the launch fails.
                try {
                    activity.finishOnPause = false;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.privacy.example/privacypolicy.html"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.no_browser_found, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
