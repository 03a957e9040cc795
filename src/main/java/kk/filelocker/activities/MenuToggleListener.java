package kk.filelocker.activities;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

/** While the add menu is open, the selection bar under it is put away. */
class MenuToggleListener implements FloatingActionMenu.OnMenuToggleListener {

    private final LockedContentsActivity activity;

    MenuToggleListener(LockedContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuToggle(boolean opened) {
        activity.bottomLayout.setVisibility(activity.selectionMode && !opened ? View.VISIBLE : View.GONE);
    }
}
