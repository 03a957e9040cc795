package kk.filelocker.activities;

import androidx.appcompat.widget.SearchView;

/** The folder screen's search box: each change searches; a submit only closes the keyboard. */
class SearchQueryListener implements SearchView.OnQueryTextListener {

    private final LockedContentsFolderActivity activity;
    private final SearchView searchView;

    SearchQueryListener(LockedContentsFolderActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        activity.onSearchTextChanged(newText);
        return true;
    }
}
