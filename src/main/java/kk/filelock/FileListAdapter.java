/*
 * Serves the file selector's rows from the ArrayList the activity passes in. The adapter holds
 * that list by reference, so the activity can change it in place and call notifyDataSetChanged, or
 * swap it through setItems. Each row shows an icon chosen by file name or a folder placeholder,
 * the name, the formatted size for files only, and a tick over a dulled overlay when the item is
 * selected.
 */
package kk.filelock;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import inno.filelocker.R;
import kk.filelocker.model.FileItem;
import valtavio.commonutils.ImageUtils;
import valtavio.commonutils.StorageUtils;

/** The file selector's rows: folders, and files with their size, ticked when selected. */
class FileListAdapter extends BaseAdapter {

    private final Activity activity;
    private ArrayList<FileItem> items;

    FileListAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row comes back as it was, so every view is set on each call, including hiding
        // the tick; otherwise a reused row would keep the last item's selection.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.file_lock_all_list_items, parent, false);
        FileItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.iconImg)).setImageResource(item.isFile()
                ? ImageUtils.getIconResource(item.getName(), true) : R.drawable.placeholder_folder);
        ((TextView) view.findViewById(R.id.titleText)).setText(item.getName());
        ((TextView) view.findViewById(R.id.fileInfoText)).setText(item.isFile() ? StorageUtils.formatFileSize(item.getSize()) : "");
        int selected = item.isSelected() ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.multiselect_icon).setVisibility(selected);
        view.findViewById(R.id.dullOverlay).setVisibility(selected);
        return view;
    }
}
