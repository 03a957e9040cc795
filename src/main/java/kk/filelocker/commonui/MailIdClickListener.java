/*
 * Copies the tapped mail account into the recovery screen's input field.
 */
package kk.filelocker.commonui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/** A picked mail account becomes the typed recovery mail. */
class MailIdClickListener implements AdapterView.OnItemClickListener {

    private final RecoveryEmailActivity activity;
    private final ArrayList<String> mailIds;

    MailIdClickListener(RecoveryEmailActivity activity, ArrayList<String> mailIds) {
        this.activity = activity;
        this.mailIds = mailIds;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mailIds, so this list must hold the same entries, in the same
        // order, as the list the adapter shows.
        activity.emailInput.setText(mailIds.get(position));
    }
}
