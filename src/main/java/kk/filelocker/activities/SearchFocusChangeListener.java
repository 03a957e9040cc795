package kk.filelocker.activities;

import android.view.View;

import androidx.appcompat.widget.SearchView;

/** An empty search box that loses the focus closes back into its icon. */
class SearchFocusChangeListener implements View.OnFocusChangeListener {

    private final LockedContentsFolderActivity activity;

    SearchFocusChangeListener(LockedContentsFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && ((SearchView) activity.searchItem.getActionView()).getQuery().length() == 0) {
            activity.searchItem.collapseActionView();
        }
    }
}
