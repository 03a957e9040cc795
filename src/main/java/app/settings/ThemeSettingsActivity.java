/*
 * Lets the user pick an app color theme from twelve header buttons and a lock screen background
 * from a grid. The grid lists eleven built-in images, then every file in StorageUtils.themeDir,
 * then an upload tile marked by resource id -11. loadThemes rebuilds that list and marks the saved
 * choice from preferences, and refreshGrid redraws it. Tapping a tile saves or resets the lock
 * screen theme, the upload tile starts an image cropper whose output file becomes a new user
 * theme, and a header button saves the app theme and recreates the activity. A pause finishes with
 * result 1234 unless finishOnPause was cleared first.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.ads.AdView;
import com.orhanobut.logger.Logger;
import com.theartofdev.edmodo.cropper.CropImage;

import inno.filelocker.R;

import java.io.File;
import java.util.ArrayList;

import valtavio.commonutils.DeviceUtils;
import valtavio.commonutils.FontHolder;
import valtavio.commonutils.HeaderGridView;
import valtavio.commonutils.PrefUtils;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.Theme;
import kk.filelock.BaseActivity;

public class ThemeSettingsActivity extends BaseActivity {

    /**
     * Header button ids in order; position i stands for app theme i + 1 when passed to
     * Theme.saveTheme.
     */
    private static final int[] themeButtonIds = new int[]{R.id.theme1_but, R.id.theme2_but, R.id.theme3_but,
            R.id.theme4_but, R.id.theme5_but, R.id.theme6_but, R.id.theme7_but, R.id.theme8_but, R.id.theme9_but,
            R.id.theme10_but, R.id.theme11_but, R.id.theme12_but};

    private HeaderGridView gridView;
    private TextView titleView;
    private int deviceModel;
    private DisplayMetrics metrics;
    /**
     * Pixel size of each grid card, computed in updateColumns and applied only when a card view is
     * first inflated.
     */
    private float itemWidth, itemHeight;
    private AdView adView;
    private ThemeAdapter adapter;
    private ImageView[] themeImageViews = new ImageView[themeButtonIds.length];
    private ArrayList<ThemeItem> themes = new ArrayList<>();
    /**
     * Read through PrefUtils in onCreate and used up by the first onResume, where true stops that
     * resume from setting finish on pause.
     */
    private boolean pendingResumeCheck = false;
    /**
     * Static, and read again in onActivityResult, so it holds the cropper's output path until the
     * crop result arrives; that file becomes a user theme once cropping succeeds.
     */
    private static String tempFilename;

    /**
     * Load themes
     */
    private void loadThemes() {
        // Rebuilt from scratch on each call so deleted or newly cropped files show up. Order
        // matters, because getView treats the last entry as the upload tile.
        themes.clear();
        themes.add(new ThemeItem(R.drawable.img_1, false));
        themes.add(new ThemeItem(R.drawable.img_2, false));
        themes.add(new ThemeItem(R.drawable.img_3, false));
        themes.add(new ThemeItem(R.drawable.img_4, false));
        themes.add(new ThemeItem(R.drawable.img_5, false));
        themes.add(new ThemeItem(R.drawable.img_6, false));
        themes.add(new ThemeItem(R.drawable.img_7, false));
        themes.add(new ThemeItem(R.drawable.img_8, false));
        themes.add(new ThemeItem(R.drawable.img_9, false));
        themes.add(new ThemeItem(R.drawable.img_10, false));
        themes.add(new ThemeItem(R.drawable.img_11, false));

        try {
            File file = new File(StorageUtils.themeDir);
            if (file.exists()) {
                File[] files = file.listFiles();
                // listFiles returns null on an I/O error or when the path is not a directory, so
                // both cases add no user themes; any exception is only printed.
                if (files != null && files.length > 0) {
                    for (File child : files) {
                        ThemeItem item = new ThemeItem();
                        item.setPath(child.getAbsolutePath());
                        item.setUserDefined(true);
                        themes.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always added last; -11 is the marker onThemeSelected checks to start the cropper, and
        // getView draws the last position as the upload tile.
        themes.add(new ThemeItem(-11, false));
        Logger.i("ThemeUtils.LockScreenTheme.USER_DEFINED.ordinal() :: " + Theme.LockScreenThemeType.USER_DEFINED.ordinal());

        // Selection follows the stored theme type. User-defined themes match by file path,
        // built-in ones by resource id, and every entry that does not match is unselected.
        if (preferences.getInt("lock_screen_theme_type", -1) == Theme.LockScreenThemeType.USER_DEFINED.ordinal()) {
            Logger.i("true 111111111");
            for (ThemeItem item : themes) {
                if (item.isUserDefined() && item.getPath().equals(preferences.getString("lock_screen_theme_path", "nothing"))) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        } else {
            for (ThemeItem item : themes) {
                if (item.getResourceId() == preferences.getInt("lock_screen_theme_resource_id", 0)) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }
    }

    /**
     * Highlight the selected theme
     *
     * @param selected
     */
    private void highlightSelected(int selected) {
        // Clears every header tick, then sets one on the chosen index; a value outside 0 to 11,
        // such as -1, leaves all of them clear.
        for (int i = 0; i < themeButtonIds.length; i++) {
            themeImageViews[i].setImageBitmap(null);
            if (i == selected) {
                themeImageViews[i].setImageResource(R.drawable.ic_tic);
            }
        }
    }

    /**
     * When a theme is selected from the gridview
     *
     * @param themeItem
     * @param view
     */
    private void onThemeSelected(final ThemeItem themeItem, View view) {
        if (themeItem.getResourceId() == -11) {
            // Cleared so the pause caused by opening the cropper does not finish this screen
            // before the crop result comes back.
            finishOnPause = false;
            new File(StorageUtils.themeDir).mkdirs();
            // Using the current time in milliseconds as the name gives each crop its own file in
            // themeDir; the directory is created first so the cropper can write there.
            tempFilename = StorageUtils.themeDir + "/" + System.currentTimeMillis();
            Logger.i("temp_filename 111111 :: " + tempFilename);
            Uri destinationFileUri = Uri.fromFile(new File(tempFilename));
            CropImage.activity().setOutputUri(destinationFileUri).start(this);
        } else {
            if (themeItem.isUserDefined()) {
                // Tapping an unselected tile saves it, and tapping the selected one resets the
                // lock screen theme, so each tile toggles. User themes are stored by path with
                // resource id -1, built-in ones by resource id with an empty path.
                if (!themeItem.isSelected()) {
                    Theme.saveLockScreenTheme(preferences, Theme.LockScreenThemeType.USER_DEFINED, -1, themeItem.getPath());
                } else {
                    Theme.resetLockScreenTheme(preferences);
                }
            } else {
                if (!themeItem.isSelected()) {
                    Theme.saveLockScreenTheme(preferences, Theme.LockScreenThemeType.PRE_DEFINED, themeItem.getResourceId(), "");
                } else {
                    Theme.resetLockScreenTheme(preferences);
                }
            }
            // Reloading reads the saved choice again, so the tick moves to the new tile.
            loadThemes();
            refreshGrid();
        }
    }

    /**
     * Update the number of columns in the gridview
     */
    private void updateColumns() {
        // Intialize Device Model
        deviceModel = StorageUtils.getDpiScale(this);
        // Instantiate metrics
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Logger.i("deviceModel :: " + deviceModel);

        // Adjust this metrics to change the gridview item size
        // according to the mobile device
        if (DeviceUtils.isLandscape()) {
            // Only dpi scales 1 to 3 set a width: landscape gives four columns and portrait three.
            // Other scales keep the previous itemWidth, which is 0 before it is first set.
            if (deviceModel == 1 || deviceModel == 2 || deviceModel == 3) {

                itemWidth = (metrics.widthPixels) / 4;
                gridView.setNumColumns(4);

            }
        } else {
            if (deviceModel == 1 || deviceModel == 2 || deviceModel == 3) {

                // Integer division drops the remainder before the result becomes a float, e.g. a
                // 1081 px wide portrait screen gives 1081 / 3 = 360 px per item.
                itemWidth = (metrics.widthPixels) / 3;
                gridView.setNumColumns(3);

            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme_overlay);
        // The height keeps the overlay image's aspect ratio: a 360 px width with an overlay 300
        // wide by 500 high gives 360 * 500 / 300 = 600 px.
        itemHeight = itemWidth * bitmap.getHeight() / bitmap.getWidth();
        gridView.setColumnWidth((int) itemWidth);
    }

    /**
     * Refresh the gridview
     */
    private void refreshGrid() {
        Logger.i("updateGridView");
        // The adapter is created once and reads the shared themes list, so later calls only notify
        // it after loadThemes has changed that list.
        if (adapter == null) {
            adapter = new ThemeAdapter(this);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful crop saves the file at tempFilename as the user-defined lock
                // screen theme; any other result leaves the saved theme as it was.
                Theme.saveLockScreenTheme(preferences, Theme.LockScreenThemeType.USER_DEFINED, -1, tempFilename);
                loadThemes();
                refreshGrid();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
     * )
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Columns and item size are worked out again for the new orientation before the grid is
        // refreshed.
        updateColumns();
        refreshGrid();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_settings_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        titleView = (TextView) findViewById(R.id.topbar_title);
        titleView.setTypeface(FontHolder.getTypeface());

        ActionBar bar = getSupportActionBar();
        setupActionBar(bar);
        titleView.setText(getString(R.string.theme));

        gridView = (HeaderGridView) findViewById(R.id.imageGrid);
        adView = (AdView) findViewById(R.id.adView);

        PrefUtils.loadAd(adView, this);

        LinearLayout header = (LinearLayout) LinearLayout.inflate(this, R.layout.theme_settings_activity_header, null);

        // The header holds the twelve app theme buttons and scrolls with the grid.
        gridView.addHeaderView(header);

        for (int i = 0; i < themeButtonIds.length; i++) {
            final int index = i;
            themeImageViews[i] = (ImageView) header.findViewById(themeButtonIds[i]);
            themeImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StorageUtils.storageChecked = true;
                    // Saves app theme index + 1 and ticks this button. The flag is cleared so the
                    // pause caused by recreate does not finish the activity and report 1234;
                    // recreate runs onCreate again to apply the new theme.
                    Theme.saveTheme(ThemeSettingsActivity.this, preferences, index + 1);
                    highlightSelected(index);
                    finishOnPause = false;
                    ThemeSettingsActivity.this.recreate();
                }
            });
        }
        // The saved index counts from one, so subtracting one gives the header position.
        highlightSelected(Theme.getCurrentThemeIndex(this, preferences) - 1);

        // Sizes must be known before refreshGrid creates the adapter, because new card views read
        // itemWidth and itemHeight.
        updateColumns();
        loadThemes();
        refreshGrid();
        pendingResumeCheck = PrefUtils.getFlag(preferences, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the screen directly without clearing finishOnPause first.
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnPause = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see androidx.fragment.app.FragmentActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Sets finish on pause unless the flag read in onCreate asked to skip it. Clearing that
        // flag here limits the skip to the first resume, and this value overrides the one onStart
        // set just before.
        finishOnPause = !pendingResumeCheck;
        pendingResumeCheck = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see androidx.fragment.app.FragmentActivity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        finishOnPause = true;
    }

    /**
     * Adapter for the theme gridview
     */
    private class ThemeAdapter extends BaseAdapter {

        /**
         * Items come from the activity's themes list; the adapter keeps only the inflater.
         */
        private LayoutInflater inflater = null;

        public ThemeAdapter(Activity a) {
            inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable ids; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;

            // A new card is sized from itemWidth and itemHeight only when it is inflated; a
            // recycled view gets its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.theme_settings_activity_items, null);

                holder.container = (androidx.cardview.widget.CardView) vi.findViewById(R.id.parent_layout);
                holder.background = (ImageView) vi.findViewById(R.id.imageview_background1);
                holder.topOverlay = (ImageView) vi.findViewById(R.id.theme_top_overlay);
                holder.selectedTick = (ImageView) vi.findViewById(R.id.selected_tic);
                holder.deleteButton = (ImageView) vi.findViewById(R.id.theme_delete);

                holder.container.getLayoutParams().width = (int) itemWidth;
                holder.container.getLayoutParams().height = (int) itemHeight;

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            final ThemeItem item = themes.get(position);
            // The last position is always the upload tile added by loadThemes, drawn with its own
            // image and with no delete button.
            if (position == themes.size() - 1) {
                Glide.with(ThemeSettingsActivity.this).load(R.drawable.theme_upload).centerCrop().into(holder.background);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                if (item.isUserDefined()) {
                    // The file's last-modified time is the cache signature, so Glide loads the
                    // image again if the file at the same path changes.
                    Glide.with(ThemeSettingsActivity.this)
                            .load(new File(item.getPath()))
                            .signature(new StringSignature(String.valueOf(new File(item.getPath()).lastModified())))
                            .centerCrop()
                            .into(holder.background);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    // Listeners are set on every bind because a recycled view may have shown
                    // another item before.
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ThemeSettingsActivity.this);
                            builder.setMessage("Sure? Do you want to remove this?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Deleting the selected theme first resets the lock screen
                                    // theme, so the setting no longer points at the removed file.
                                    if (item.isSelected()) {
                                        Theme.resetLockScreenTheme(preferences);
                                    }
                                    new File(item.getPath()).delete();
                                    loadThemes();
                                    refreshGrid();
                                }
                            });
                            builder.setNegativeButton("Cancel", null);
                            builder.create().show();
                        }
                    });
                } else {
                    Glide.with(ThemeSettingsActivity.this).load(item.getResourceId()).centerCrop().into(holder.background);
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }
            // Tick visibility is set both ways on every bind so a recycled card does not keep a
            // stale tick.
            if (item.isSelected()) {
                holder.selectedTick.setVisibility(View.VISIBLE);
            } else {
                holder.selectedTick.setVisibility(View.GONE);
            }
            // The upload tile takes clicks on its background with the overlay hidden; every other
            // tile takes clicks on its visible top overlay.
            if ((themes.size() - 1) == position) {
                holder.topOverlay.setVisibility(View.INVISIBLE);
                holder.background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onThemeSelected(item, v);
                    }
                });
            } else {
                holder.topOverlay.setVisibility(View.VISIBLE);
                holder.topOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onThemeSelected(item, v);
                    }
                });
            }
            return vi;
        }

        /**
         * An inner class with all the views inside each items
         */
        private class ViewHolder {
            CardView container;
            ImageView background;
            ImageView topOverlay, selectedTick, deleteButton;
        }

    }

    /**
     * One grid entry, holding a built-in drawable id, a user image path, or the -11 upload marker,
     * plus whether it is the saved lock screen theme. User entries built with the no-argument
     * constructor keep resource id 0.
     */
    private class ThemeItem {

        private int resourceId;
        private boolean selected;
        private boolean userDefined;
        private String path;

        public ThemeItem() {
        }

        public ThemeItem(int resourceId, boolean userDefined) {
            this.resourceId = resourceId;
            this.userDefined = userDefined;
        }

        public int getResourceId() {
            return resourceId;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setUserDefined(boolean userDefined) {
            this.userDefined = userDefined;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getPath() {
            return path;
        }

        public boolean isUserDefined() {
            return userDefined;
        }
    }
}
