package kk.filelocker.commonui;

import android.view.View;
import android.widget.AdapterView;

/** Opens a suggested app's link from the suggestion screen, which stays open behind it. */
class OtherNotifyClickListener extends NotificationItemClickListener {

    private final NotificationActivity activity;

    OtherNotifyClickListener(NotificationActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.paused = false;
        super.onItemClick(parent, view, position, id);
    }
}
