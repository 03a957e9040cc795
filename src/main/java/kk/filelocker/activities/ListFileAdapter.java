package kk.filelocker.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import inno.filelocker.R;
import kk.filelock.ImageViewerRecords;
import kk.filelock.MyApplication;
import kk.filelocker.model.FileItem;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.ImageUtils;
import valtavio.commonutils.StorageUtils;

/**
 * The locked folders and files of the home and folder screens as list rows: a folder shows its
 * icon, a locked image its picture, other files their kind; in selection mode a selected item is
 * ticked.
 */
public class ListFileAdapter extends BaseAdapter {

    final Context context;
    private ArrayList items;
    private boolean selectionMode;

    public ListFileAdapter(Context context, ArrayList items, boolean selectionMode) {
        this.context = context;
        setItems(items, selectionMode);
    }

    public void setItems(ArrayList items, boolean selectionMode) {
        this.items = items;
        this.selectionMode = selectionMode;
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
        return position;
    }

    int layout() {
        return R.layout.file_lock_all_list_items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout(), parent, false);
        FileItem item = (FileItem) items.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.iconImg);
        ((TextView) view.findViewById(R.id.titleText)).setText(item.isFile() ? item.getName() : item.getFolderName());
        ((TextView) view.findViewById(R.id.fileInfoText)).setText(item.isFile() ? StorageUtils.formatFileSize(item.getSize()) : "");
        // a reused row may still be loading the last file's thumbnail
        MyApplication.picasso.cancelRequest(icon);
        if (!item.isFile()) {
            icon.setImageResource(R.drawable.placeholder_folder);
        } else if (FileOps.isImageFile(item.getName())) {
            MyApplication.picasso.load(new File(ImageViewerRecords.lockedPath(item))).config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholder_image).into(icon);
        } else {
            icon.setImageResource(ImageUtils.getIconResource(item.getName(), false));
        }
        ImageView tick = (ImageView) view.findViewById(R.id.multiselect_icon);
        tick.setImageResource(R.drawable.selected);
        tick.setVisibility(selectionMode && item.isSelected() ? View.VISIBLE : View.GONE);
        return view;
    }
}
