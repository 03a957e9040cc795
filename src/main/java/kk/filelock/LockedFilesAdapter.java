/*
 * Adapter that feeds locked-file records to a list or grid. Each row shows the record's sourceDir
 * as the title, a size and date line, and a thumbnail. The kind of thumbnail is chosen by an icon
 * resource ID that is cached in the record's pid. Images and videos load through Glide, APK and
 * audio thumbnails through the app-wide Picasso instance, and other types show a plain drawable.
 * The record's packageName is used as the file's path throughout.
 */
package kk.filelock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import inno.filelocker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kk.appinfo.AppRecord;
import valtavio.commonutils.ImageUtils;
import valtavio.commonutils.StorageUtils;

public class LockedFilesAdapter extends BaseAdapter {
    private ArrayList<AppRecord> items;
    private Activity activity;
    private LayoutInflater inflater;
    private SimpleDateFormat mDateFormat;
    /**
     * Row layout inflated for every new row.
     */
    int itemLayout = R.layout.file_lock_all_list_items;

    public LockedFilesAdapter(Activity activity, ArrayList<AppRecord> items) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A copy is kept, so later changes to the caller's list show only after replaceItems.
        this.items = new ArrayList<AppRecord>(items);
        mDateFormat = new SimpleDateFormat("dd MMM yyyy");
    }

    /**
     * Swaps contents in place without notifying; the caller must call notifyDataSetChanged for the
     * view to redraw.
     */
    public void replaceItems(ArrayList<AppRecord> appRecordArrayList) {
        items.clear();
        items.addAll(appRecordArrayList);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        // A recycled row reuses the views found through its tag, so findViewById runs only once
        // per row view.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(itemLayout, null);
            viewHolder.icon   = (ImageView) view.findViewById(R.id.iconImg);
            viewHolder.dullOverlay = (ImageView) view.findViewById(R.id.dullOverlay);
            viewHolder.title  = (TextView)  view.findViewById(R.id.titleText);
            viewHolder.multiselectIcon = (ImageView) view.findViewById(R.id.multiselect_icon);
            viewHolder.info   = (TextView) view.findViewById(R.id.fileInfoText);
            viewHolder.videoPlayIcon = (ImageView) view.findViewById(R.id.video_play_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        AppRecord m = items.get(position);
        viewHolder.title.setText(m.getSourceDir());
        viewHolder.title.setSelected(true); //for marquee
        // Size text from StorageUtils.describeFile plus lastUsed (epoch milliseconds) as "dd MMM
        // yyyy".
        viewHolder.info.setText(StorageUtils.describeFile(new File(m.getPackageName()), m.getCacheSize(), false) + ", " + mDateFormat.format(m.getLastUsed()));

        // -1 marks an icon not yet chosen; the result is stored on the record, so the type lookup
        // runs once per record.
        if (m.getPid() == -1) {
            m.setPid(ImageUtils.getFileIcon(m.getPackageName(), false));
        }

        // The icon ID decides how the thumbnail loads: the image placeholder means a Glide image
        // load, the others pick a matching path.
        if (m.getPid() != R.drawable.placeholder_image) {
            if (m.getPid() == R.drawable.placeholder_video) {
                Glide.with(activity)
                        .load(m.getPackageName())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.placeholder_image)
                        .signature(new StringSignature(String.valueOf(new File(m.getPackageName()).lastModified())))
                        .into(viewHolder.icon);
                viewHolder.videoPlayIcon.setVisibility(View.VISIBLE);
                viewHolder.videoPlayIcon.setImageResource(R.drawable.thumbnail_video_icon);
            } else if (m.getPid() == R.drawable.placeholder_apk) {
                // APK icons go through the app-wide Picasso instance under an "app-icon:" key;
                // RGB_565 halves memory per pixel compared with ARGB_8888.
                MyApplication.picasso.load("app-icon:" + m.getPackageName())
                        .fit().centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholder_apk)
                        .into(viewHolder.icon);
                viewHolder.videoPlayIcon.setVisibility(View.GONE);
            } else if (m.getPid() == R.drawable.placeholder_music) {
                // Audio thumbnails use a "byte:" key on the same Picasso instance.
                MyApplication.picasso.load("byte:" + m.getPackageName())
                        .fit().centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholder_music)
                        .into(viewHolder.icon);
                viewHolder.videoPlayIcon.setVisibility(View.VISIBLE);
                viewHolder.videoPlayIcon.setImageResource(R.drawable.thumbnail_audio_icon);

            } else {
                // a reused row may still be loading the last file's thumbnail
                Glide.clear(viewHolder.icon);
                MyApplication.picasso.cancelRequest(viewHolder.icon);
                viewHolder.icon.setImageResource(m.getPid());
                viewHolder.videoPlayIcon.setVisibility(View.GONE);
            }
        } else {
            Glide.with(activity)
                    .load(m.getPackageName())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_image)
                    .signature(new StringSignature(String.valueOf(new File(m.getPackageName()).lastModified())))
                    .into(viewHolder.icon);
            viewHolder.videoPlayIcon.setVisibility(View.GONE);
        }

        // getSystem drives the multiselect check mark and the dimming overlay for this row.
        if(m.getSystem()) {
            viewHolder.multiselectIcon.setVisibility(View.VISIBLE);
            viewHolder.dullOverlay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.multiselectIcon.setVisibility(View.GONE);
            viewHolder.dullOverlay.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        ImageView icon, dullOverlay;
        TextView title, info;
        ImageView multiselectIcon;
        ImageView videoPlayIcon;
    }

}
