/*
 * Closes the FAB menu and shows a dialog with a single text field. When OK is pressed, a trimmed,
 * non-empty name that is not already among the activity's folders is added through
 * addFolderIfMissing. The locked files are then reloaded and the list is refreshed.
 */
package kk.filelocker.activities;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import inno.filelocker.R;

/** Asks for a new folder's name and adds the folder to the home screen. */
class AddFoldersClickListener implements View.OnClickListener {

    private final LockedContentsActivity activity;

    AddFoldersClickListener(LockedContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.fabMenu.close(false);
        final EditText name = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle(R.string.create_new_folder).setView(name)
                .setPositiveButton(R.string.Ok, (dialog, which) -> {
                    String folder = name.getText().toString().trim();
                    // An empty name, or one that is only whitespace, closes the dialog without
                    // doing anything.
                    if (TextUtils.isEmpty(folder)) return;
                    // Checked against the activity's in-memory folders list. A match shows a long
                    // toast and adds nothing.
                    if (activity.folders.contains(folder)) {
                        Toast.makeText(activity, R.string.folder_already_exists, Toast.LENGTH_LONG).show();
                        return;
                    }
                    activity.fileHelper.addFolderIfMissing(folder);
                    // The reload comes before the refresh so that the new folder is in the data
                    // the list redraws from.
                    activity.actionController.loadLockedFiles();
                    activity.refreshList();
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
}
