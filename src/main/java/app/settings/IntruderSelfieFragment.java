/*
 * Lists the captured intruder photos newest first and can show one of them full size in place of
 * the list. onCreateView shows the new-photo counter and resets it, loads an ad, then calls
 * refreshList. refreshList rebuilds photos from the files in the intruder folder and joins each
 * file with the package name that IntruderDataStore recorded for it. The adapter reads photos
 * directly, so every reload must be followed by notifyDataSetChanged; the delete button removes a
 * file and its record, then reloads. The public visible and showingFullImage flags expose the
 * fragment's state, and hideFullImage switches from the full view back to the list.
 */
package app.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import inno.filelocker.R;

import valtavio.commonutils.PrefUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import kk.filelock.MyApplication;

public class IntruderSelfieFragment extends Fragment {

    /**
     * Shared with the adapter by reference, and cleared and refilled in place so the adapter never
     * needs a new list.
     */
    private ArrayList<IntruderPhoto> photos = new ArrayList<>();
    private ListView listView;
    private ImageView fullImage;
    private IntruderAdapter adapter;
    private SimpleDateFormat simpleDateFormat;
    public AdView adView;
    private IndividualSettingActivity activity;
    /**
     * Set to true in onCreateView and back to false in onStop.
     */
    public boolean visible = false;
    private LinearLayout hintsContainer;
    private TextView newIntruderCountText;
    /**
     * Set when a thumbnail opens the full image and cleared by hideFullImage.
     */
    public boolean showingFullImage = false;

    /**
     * simpleDateFormat must already be set when this runs; onCreateView assigns it before calling
     * refreshList. A missing folder or an empty listing leaves photos empty.
     */
    private void loadPhotos() {
        this.photos.clear();
        HashMap<String, String> map = IntruderDataStore.loadEntries(this.activity);
        // File normalises the doubled slash, and lookups below use File.toString(). A record in
        // IntruderDataStore therefore matches only if it was stored with the same normalised path.
        File file = new File(Environment.getExternalStorageDirectory().toString() + "//.valtavio/intruder");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so that
            // case is skipped along with an empty folder.
            if (listFiles != null && listFiles.length > 0) {
                // Newest photos first
                Arrays.sort(listFiles, new Comparator<File>() {
                    // Comparing file2 against file reverses the natural order: modification times
                    // 200 and 100 put the file with 200 first.
                    public int compareNewestFirst(File file, File file2) {
                        return Long.valueOf(file2.lastModified()).compareTo(Long.valueOf(file.lastModified()));
                    }

                    @Override
                    public int compare(File o1, File o2) {
                        return compareNewestFirst(o1, o2);
                    }
                });
                for (File file2 : listFiles) {
                    IntruderPhoto photo = new IntruderPhoto();
                    photo.setPath(file2.toString());
                    photo.setDate(this.simpleDateFormat.format(new Date(file2.lastModified())));
                    // A photo with no recorded entry gets an empty package name, which getView
                    // shows with the default icon and the date only.
                    photo.setPackageName(map.containsKey(file2.toString()) ? map.get(file2.toString()) : "");
                    this.photos.add(photo);
                }
            }
        }
    }

    private void refreshList() {
        loadPhotos();
        // The first call creates and attaches the adapter, which reads the freshly loaded list at
        // once; later calls only notify the existing adapter.
        if (this.adapter == null) {
            this.adapter = new IntruderAdapter(this.activity);
            this.listView.setAdapter(this.adapter);
            return;
        }
        this.adapter.notifyDataSetChanged();
    }

    private class IntruderPhoto {

        String path;
        String date;
        String packageName;

        public String getPath() {
            return this.path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getDate() {
            return this.date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    private class IntruderAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int screenWidth;

        public IntruderAdapter(Activity activity) {
            this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.screenWidth = IntruderSelfieFragment.this.activity.getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int i) {
            return photos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows cannot be selected or clicked as a whole; only the thumbnail and delete views
            // inside them react.
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View viewToUse;
            // A recycled row keeps its ViewHolder in its tag, so the findViewById lookups run once
            // per row view.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = this.inflater.inflate(R.layout.settings_intruder_selfi_fragment_items, null);
                viewHolder.icon = (ImageView) view.findViewById(R.id.intruder_icon);
                viewHolder.thumbnail = (ImageView) view.findViewById(R.id.imagechild1);
                viewHolder.timeText = (TextView) view.findViewById(R.id.time_text);
                viewHolder.deleteButton = (ImageView) view.findViewById(R.id.intruder_delete);
                view.setTag(viewHolder);
                viewToUse = view;
            } else {
                viewToUse = view;
                viewHolder = (ViewHolder) view.getTag();
            }
            final IntruderPhoto photo = photos.get(i);
            // Glide is bound to this fragment's lifecycle, and loading into a recycled ImageView
            // replaces the earlier request for that view.
            Glide.with(IntruderSelfieFragment.this).load(photo.getPath()).centerCrop().placeholder(R.drawable.placeholder_image).into(viewHolder.thumbnail);
            if (photo.getPackageName().length() > 0) {
                // Icon of the app whose lock screen was attacked
                MyApplication.picasso.load("app-icon:" + photo.getPackageName()).placeholder(R.drawable.intruder_icon).error(R.drawable.intruder_icon).into(viewHolder.icon);
                // The label is empty when the package is no longer installed, because getAppLabel
                // returns "" then; the text becomes the red label, then " at ", then the formatted
                // date.
                String text = "<font color=\"red\">" + IntruderDataStore.getAppLabel(activity, photo.getPackageName()) + "</font> at " + photo.getDate();
                // The flags overload of Html.fromHtml exists only from API 24; older releases use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewHolder.timeText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    viewHolder.timeText.setText(Html.fromHtml(text));
                }
            } else {
                viewHolder.icon.setImageResource(R.drawable.intruder_icon);
                viewHolder.timeText.setText(photo.getDate());
            }
            // The listeners are reset on every bind, so a recycled row always acts on the photo it
            // currently shows.
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The list and the hint are hidden and the full image is shown before the load
                    // starts, so the image fills the space the list used.
                    showingFullImage = true;
                    listView.setVisibility(View.GONE);
                    hintsContainer.setVisibility(View.GONE);
                    fullImage.setVisibility(View.VISIBLE);
                    Glide.with(IntruderSelfieFragment.this).load(photo.getPath()).into(fullImage);
                }
            });
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The file and its record are both removed before refreshList, which re-reads
                    // the folder so the row disappears.
                    new File(photo.getPath()).delete();
                    IntruderDataStore.removeEntry(activity, photo.getPath());
                    refreshList();
                }
            });
            return viewToUse;
        }

        private class ViewHolder {

            ImageView icon;
            ImageView thumbnail;
            TextView timeText;
            ImageView deleteButton;
        }
    }

    /**
     * hintsContainer, hidden by the thumbnail click, stays hidden here.
     */
    public void hideFullImage() {
        this.showingFullImage = false;
        this.fullImage.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.visible = true;
        View view = inflater.inflate(R.layout.settings_intruder_selfi_fragment, container, false);
        this.listView = (ListView) view.findViewById(R.id.listview1);
        this.fullImage = (ImageView) view.findViewById(R.id.fullimage1);
        this.hintsContainer = (LinearLayout) view.findViewById(R.id.hints_container);
        this.newIntruderCountText = (TextView) view.findViewById(R.id.new_intruder_count_text);
        this.activity = (IndividualSettingActivity) this.getActivity();
        // The count is shown only once: it is formatted into the hint and then reset to 0, so the
        // next visit hides the hint unless new photos have arrived.
        if (this.activity.preferences.getInt("new_intruder_count", 0) >= 1) {
            this.hintsContainer.setVisibility(View.VISIBLE);
            this.newIntruderCountText.setText(String.format(getString(R.string.new_intruder_selfies_captured), this.activity.preferences.getInt("new_intruder_count", 0)));
            this.activity.preferences.edit().putInt("new_intruder_count", 0).commit();
        } else {
            this.hintsContainer.setVisibility(View.GONE);
        }
        this.adView = (AdView) view.findViewById(R.id.adView);
        PrefUtils.loadAd(this.adView, this.activity);
        // The pattern gives a 12-hour clock with an AM/PM marker. It must be assigned before
        // refreshList formats any dates.
        this.simpleDateFormat = new SimpleDateFormat("MMM dd yyyy, hh:mm:ss a");
        refreshList();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.visible = false;
    }
}
