/*
 * Reuses ListAdapter's rows with the grid tile layout, then sets the icon and overlay height to
 * the column width, so each tile is as tall as the grid's columns are wide.
 */
package kk.filelock;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import inno.filelocker.R;
import kk.appinfo.AppRecord;

/** The locker's folders and files as tiles of the grid's column width. */
public class GridAdapter extends ListAdapter {

    private final int columnWidth;

    public GridAdapter(Activity activity, ArrayList<AppRecord> items, boolean selectionMode, int columnWidth) {
        super(activity, items, selectionMode);
        this.columnWidth = columnWidth;
        itemLayout = R.layout.file_lock_all_grid_items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A column width of zero or less leaves the heights set in the layout.
        if (columnWidth > 0) {
            view.findViewById(R.id.iconImg).getLayoutParams().height = columnWidth;
            view.findViewById(R.id.dullOverlay).getLayoutParams().height = columnWidth;
        }
        return view;
    }
}
