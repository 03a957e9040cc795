/*
 * Shows a single-choice dialog of six sort orders as soon as it is built; a pick is saved, applied
 * to the list and redrawn.
 */
package kk.filelocker.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import kk.appinfo.AppRecord;
import valtavio.commonutils.ListSorter;

/**
 * Asks for a sort order (ListSorter's orders 1 to 6), saves it as sort_order, sorts the list and
 * redraws the list view that shows it.
 */
public class SortDialog {

    private static final CharSequence[] ORDERS = {"Name (A-Z)", "Name (Z-A)", "Oldest first", "Newest first",
            "Smallest first", "Largest first"};

    public SortDialog(final Activity activity, final ArrayList list, final SharedPreferences preferences) {
        // sort_order is stored 1-based, so the default of 1 checks row 0, Name (A-Z).
        int current = preferences.getInt("sort_order", 1) - 1;
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(ORDERS, current, (dialog, which) -> {
                    // Adding 1 maps a row back to an order: Newest first, at row 3, is saved and
                    // sorted as 4, and commit writes the value before the sort runs.
                    preferences.edit().putInt("sort_order", which + 1).commit();
                    // Every element must be an AppRecord, such as FileItem, for ListSorter to sort
                    // it.
                    ListSorter.sortBy((ArrayList<AppRecord>) list, which + 1);
                    ListView listView = activity.findViewById(inno.filelocker.R.id.list);
                    // A screen without this list view, or with another kind of adapter, still gets
                    // the sort but no redraw.
                    if (listView != null && listView.getAdapter() instanceof BaseAdapter) {
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                    dialog.dismiss();
                })
                .show();
    }
}
