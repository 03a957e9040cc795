/*
 * Draws the locker's list. A row whose record has a package name is drawn by LockedFilesAdapter.
 * Any other row is a folder and is built here, with a folder icon, the record's source dir as its
 * title and cacheSize as its info text. selectionMode is stored next to the items so callers can
 * read it through isSelectionMode.
 */
package kk.filelock;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import inno.filelocker.R;
import kk.appinfo.AppRecord;

/**
 * The locker's rows: folders (no file path; cacheSize holds their file count) and locked files,
 * as LockedFilesAdapter shows them.
 */
public class ListAdapter extends LockedFilesAdapter {

    private final Activity activity;
    private boolean selectionMode;

    public ListAdapter(Activity activity, ArrayList<AppRecord> items, boolean selectionMode) {
        super(activity, items);
        this.activity = activity;
        this.selectionMode = selectionMode;
    }

    /**
     * Swaps the rows and the mode together. Any redraw depends on what replaceItems does.
     */
    public void updateItems(ArrayList<AppRecord> items, boolean selectionMode) {
        replaceItems(items);
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppRecord record = (AppRecord) getItem(position);
        // A non-null package name marks a file row, and a null one marks a folder row.
        if (record.getPackageName() != null) {
            // A folder row has no view holder for the file rows to reuse.
            return super.getView(position, convertView == null || convertView.getTag() == null ? null : convertView, parent);
        }
        // Folder rows are inflated fresh on every call and never reuse convertView. With a null
        // parent the layout's root params are not applied.
        View view = activity.getLayoutInflater().inflate(itemLayout, null);
        ((ImageView) view.findViewById(R.id.iconImg)).setImageResource(R.drawable.placeholder_folder);
        ((TextView) view.findViewById(R.id.titleText)).setText(record.getSourceDir());
        ((TextView) view.findViewById(R.id.fileInfoText)).setText(String.valueOf(record.getCacheSize()));
        // A folder record's system flag serves as its selected state. True shows both the check
        // icon and the dimming overlay. False removes both without leaving space.
        int selected = record.getSystem() ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.multiselect_icon).setVisibility(selected);
        view.findViewById(R.id.dullOverlay).setVisibility(selected);
        return view;
    }
}
