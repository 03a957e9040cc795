package kk.filelocker.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import inno.filelocker.R;

/** The locked folders and files as grid cells of the given width. */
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
        view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        return view;
    }
}
