/*
 * Shows activity.items as plain one-line rows, with that list itself backing the adapter.
 */
package kk.filelocker.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import kk.filelocker.model.FileItem;

/** The storage roots, one a row. */
class DirectoryListAdapter extends ArrayAdapter<Object> {

    DirectoryListAdapter(DirectorySelectorActivity activity) {
        super(activity, android.R.layout.simple_list_item_1, activity.items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // ArrayAdapter would show the item's toString(), so the row's text is replaced with the
        // FileItem's name.
        view.setText(((FileItem) getItem(position)).getName());
        return view;
    }
}
