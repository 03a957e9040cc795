/*
 * Lists the device's storage roots and, when one is tapped, opens FileSelectorActivity on it for a
 * result, forwarding the chosen root and the incoming folder name. The screen closes itself in
 * three ways: a 1234 result from the child is passed on with 1234, a 7890 result finishes it
 * without a result, and a pause not excused by finishOnPause being false sets 1234 and finishes.
 * finishOnPause is coordinated across onStart, onResume, onPause and the click listener, and
 * wasLaunched lets the first pause after creation pass when PrefUtils.getFlag returned true.
 */
package kk.filelock;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import inno.filelocker.R;

import java.util.ArrayList;

import kk.appinfo.AppRecord;
import valtavio.commonutils.PrefUtils;
import valtavio.commonutils.StorageUtils;

public class DirectorySelectorActivity extends BaseActivity {
    private final String tag = "DirectorySelectorActivity";
    private ListView listView;
    /**
     * One AppRecord per storage root with only sourceDir set, filled in onCreate and read by
     * position in the adapter and click listener.
     */
    private ArrayList<AppRecord> folders;

    private String folderName;
    /**
     * Read in onCreate and consumed by the first onResume, which resets it to false.
     */
    private boolean wasLaunched;

    public DirectorySelectorActivity() {
        this.folders = new ArrayList<AppRecord>();
        wasLaunched = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing 1234 on keeps the chain of screens closing back to whatever started this one; a
        // 7890 result finishes without setResult, so that caller receives RESULT_CANCELED.
        if(resultCode == 1234) {
            Intent i = new Intent();
            setResult(1234, i);
            finish();
        }
        if(resultCode == 7890) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_selector_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        setupActionBar(actionBar);
        getSupportActionBar().setTitle(R.string.select_storage);

        final String storageDirectories[] = StorageUtils.getStorageRoots();
        for (String directory: storageDirectories) {
            AppRecord appRecord = new AppRecord();
            appRecord.setSourceDir(directory);
            folders.add(appRecord);
        }

        // getStringExtra gives null when the extra is absent; the value is forwarded to the child
        // unchanged either way.
        this.folderName = getIntent().getStringExtra("foldername");

        listView = (ListView) findViewById(R.id.imageList);
        listView.setOnItemClickListener(new FolderClickListener());
        listView.setAdapter(new FolderListAdapter());

        wasLaunched = PrefUtils.getFlag(preferences, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes without setting a result. The method returns true for every item, so any
        // menu event counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                super.onOptionsItemSelected(item);
        }

        return true;
    }

    // Leaving the screen closes it unless a child activity was started from here
    @Override
    protected void onPause() {
        super.onPause();
        if(finishOnPause) {
            Intent i = new Intent();
            setResult(1234, i);
            finish();
        }
        // Restoring the flag after every pause means one excuse, from the click listener or from
        // wasLaunched, covers only a single pause.
        finishOnPause = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Trace with wasLaunched true: the first onResume sets finishOnPause false and clears
        // wasLaunched, the next pause keeps the screen open, and every later resume sets
        // finishOnPause true. onStart runs before onResume, so this value overrides the one set
        // there.
        finishOnPause = !wasLaunched;
        wasLaunched = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        finishOnPause = true;
    }

    private class FolderListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private class ViewHolder {
            ImageView iconImage, videoPlayIcon;
            ImageView multiselectIcon, dullOverlay;
            TextView titleText, infoText;
        }

        FolderListAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int i) {
            return folders.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click listener works from position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // Rows are inflated once and reused through the ViewHolder stored in the view's tag;
            // dullOverlay is hidden at inflation only, as nothing in this adapter shows it again.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.file_lock_all_list_items, null);

                holder.iconImage = (ImageView) view.findViewById(R.id.iconImg);
                holder.dullOverlay = (ImageView) view.findViewById(R.id.dullOverlay);
                holder.titleText = (TextView) view.findViewById(R.id.titleText);
                holder.multiselectIcon = (ImageView) view.findViewById(R.id.multiselect_icon);
                holder.infoText = (TextView) view.findViewById(R.id.fileInfoText);
                holder.videoPlayIcon = (ImageView) view.findViewById(R.id.video_play_icon);

                holder.dullOverlay.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            AppRecord folder = folders.get(i);
            holder.titleText.setText(folder.getSourceDir());
            holder.titleText.setSelected(true);

            // All rows look alike apart from the title, so each bind resets the folder icon and
            // hides the extra views, whether the row is new or recycled.
            holder.iconImage.setImageResource(R.drawable.placeholder_folder);
            holder.videoPlayIcon.setVisibility(View.GONE);
            holder.infoText.setVisibility(View.GONE);
            holder.multiselectIcon.setVisibility(View.GONE);

            return view;
        }
    }

    private class FolderClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clearing the flag before startActivityForResult keeps the pause caused by opening
            // the child from finishing this screen; request code 0 is not checked in
            // onActivityResult.
            finishOnPause = false;
            AppRecord folderInfo = folders.get(position);
            Intent intent = new Intent(DirectorySelectorActivity.this, FileSelectorActivity.class);
            intent.putExtra("home_root", folderInfo.getSourceDir());
            intent.putExtra("foldername", folderName);
            startActivityForResult(intent, 0);
        }
    }
}
