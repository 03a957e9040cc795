package kk.filelocker.activities;

import java.util.ArrayList;
import java.util.Locale;

import kk.filelocker.model.FileItem;

/** Runs a search: the files whose name holds the text, whatever its case, become the shown results. */
class SearchRunnable implements Runnable {

    private final ArrayList files;
    private final ArrayList results;
    private final Runnable refresh;
    private final String text;

    SearchRunnable(LockedContentsActivity activity, String text) {
        this(activity.allFiles, activity.searchResults, activity::refreshList, text);
    }

    SearchRunnable(LockedContentsFolderActivity activity, String text) {
        this(activity.lockedFiles, activity.searchResults, activity::refreshView, text);
    }

    private SearchRunnable(ArrayList files, ArrayList results, Runnable refresh, String text) {
        this.files = files;
        this.results = results;
        this.refresh = refresh;
        this.text = text.toLowerCase(Locale.ROOT);
    }

    @Override
    public void run() {
        results.clear();
        for (Object o : files) {
            if (((FileItem) o).getName().toLowerCase(Locale.ROOT).contains(text)) results.add(o);
        }
        refresh.run();
    }
}
