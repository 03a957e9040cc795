package kk.filelocker.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import inno.filelocker.R;
import kk.filelocker.model.FileItem;

/**
 * The locked folders and files as grid cells of the given width. A grid has no item listeners of
 * its own here, so each cell passes its tap and long press to the screen.
 */
public class GridFileAdapter extends ListFileAdapter {

    private final int columnWidth;

    public GridFileAdapter(Context context, ArrayList items, boolean selectionMode, int columnWidth, int columnSpacing) {
        super(context, items, selectionMode);
        this.columnWidth = columnWidth;
    }

    @Override
    int layout() {
        return R.layout.file_lock_all_grid_items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final FileItem item = (FileItem) getItem(position);
        view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        view.setOnClickListener(cell -> {
            if (context instanceof LockedContentsActivity) ((LockedContentsActivity) context).toggleItemSelection(item, cell);
            else ((LockedContentsFolderActivity) context).onItemClick(item, cell);
        });
        view.setOnLongClickListener(cell -> {
            if (context instanceof LockedContentsActivity) ((LockedContentsActivity) context).selectItem(item, cell);
            else ((LockedContentsFolderActivity) context).selectItem(item, cell);
            return true;
        });
        return view;
    }
}
