/*
 * Shows locked images full screen in a pager and lets the user unlock, delete, move, crop or share
 * the image on screen. onCreate keeps only the image entries of the childlist extra, finds the
 * starting position from the fileid extra and builds the pager. After that, position tracks the
 * image in view. Each image's file sits at its locked-file root plus "/.valtavio/" plus its id,
 * and Picasso's cached copy of that file is dropped whenever the file may have changed.
 * Confirmations, moves, page changes and sharing are handled by listener and task classes that
 * take this activity.
 */
package kk.filelock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.soundcloud.android.crop.Crop;

import inno.filelocker.R;
import kk.appinfo.AppRecord;
import valtavio.commonutils.DeviceUtils;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageAccess;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.Theme;
import valtavio.commonutils.UriUtils;
import kk.utils.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import kk.androidutils.InstanceMessageUtils;

import uk.co.senab.photoview.PhotoView;

public class ImageViewerActivity extends BaseActivity
{

    /**
     * FileItems from the passed list whose path is an image. position and the pager both index
     * into this list.
     */
    ArrayList images = new ArrayList();
    LockedFileDatabase helper;
    int position;
    ProgressDialog progressDialog;
    boolean started;
    PhotoView photoView;
    RelativeLayout bottomLayout;
    /**
     * Folder names from the allfolders extra, offered as targets when moving an image.
     */
    private ArrayList folders = new ArrayList();
    private SharedPreferences preferences;
    private ImagePagerAdapter adapter;
    private HackyViewPager pager;
    Toolbar toolbar;

    final void setupPager()
    {
        // A new adapter over images is built on each call, so this method also redraws the pager
        // after a crop.
        adapter = new ImagePagerAdapter(this, images);

        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
    }

    /**
     * Returns whether any images remain after the current one is removed. position goes down by
     * one unless it is 0 or the list is now shorter than it. Example: three images at position 2
     * leave size 2, and position becomes 1; position 0 stays 0.
     */
    final boolean removeCurrentImage()
    {
        images.remove(position);
        boolean isNext = false;

        if (images.size() == 0)
        {
            isNext = false;
        } else
        {
            isNext = true;
            if (position == 0 || images.size() < position)
            {

            } else
            {
                position--;
            }
        }

        return isNext;
    }

    private void confirmUnlock()
    {

        // Same storage check as delete. On external storage without write access, KitKat shows a
        // message and later versions launch the access request (code 42). The confirm dialog
        // appears only when access is not missing.
        if (StorageAccess.hasStorageTestRoot())
        {

            String path = StorageUtils.findStorageRootByName(((AppRecord) images.get(position)).getLabel());

            if (path.startsWith(StorageAccess.getStorageTestRoot()) && !StorageAccess.hasExternalStoragePermission())
            {
                if (DeviceUtils.isKitKat())
                {
                    InstanceMessageUtils.showMessage(this, getString(R.string.Info), getString(R.string.kitkat_external_memory_msg), getString(R.string.Ok));
                } else
                {
                    started = false;
                    StorageAccess.showSdCardAccessDialog(this);
                }

                return;
            }
        }

        // The count is always 1, because only the image on screen is acted on.
        String msg = String.format(getString(R.string.you_are_selected_file_do_you_want_to_unlock), 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);
        builder.setTitle(getString(R.string.unlock));
        builder.setMessage(msg);

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.unlock), new UnlockClickListener(this));

        builder.create().show();
    }

    private void confirmDelete()
    {

        if (StorageAccess.hasStorageTestRoot())
        {

            String path = StorageUtils.findStorageRootByName(((AppRecord) images.get(position)).getLabel());

            if (path.startsWith(StorageAccess.getStorageTestRoot()) && !StorageAccess.hasExternalStoragePermission())
            {
                if (DeviceUtils.isKitKat())
                {
                    InstanceMessageUtils.showMessage(this, getString(R.string.Info), getString(R.string.kitkat_external_memory_msg), getString(R.string.Ok));
                } else
                {
                    started = false;
                    StorageAccess.showSdCardAccessDialog(this);
                }

                return;
            }
        }

        String msg = String.format(getString(R.string.you_are_selected_file_do_you_want_to_delete), 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(msg);

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.delete), new DeleteClickListener(this));

        builder.create().show();
    }

    public void deleteClick(View view)
    {
        confirmDelete();
    }

    public void moveButtonClick(View view)
    {
        // Nothing happens when there are no folders. The listener receives the same array, so it
        // can map the chosen index to a name.
        if (folders.size() >= 1)
        {
            CharSequence[] items = (CharSequence[]) folders.toArray(new CharSequence[folders.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.choose_folder));
            builder.setItems(items, new MoveFolderClickListener(this, items));
            builder.create().show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The SD card handling matches the file selector: only the external root is accepted, its
        // grant is made persistable and the grant is saved in preferences.
        if (requestCode == 42)
        {
            // Result of the SD card access request
            if (resultCode == Activity.RESULT_OK)
            {
                Uri treeUri = data.getData();

                String path = UriUtils.getTreeUriPath(treeUri);

                if (StorageAccess.getStorageTestRoot().equals(path))
                {
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    preferences.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                    preferences.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                } else
                {
                    InstanceMessageUtils.showMessage(this, getString(R.string.Info), getString(R.string.please_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new ImageSdCardRetryListener(this));
                }
            } else
            {
                InstanceMessageUtils.showMessage(this, getString(R.string.Info), getString(R.string.must_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new ImageSdCardRequiredListener(this));
            }
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK)
        {
            // A successful crop changed the file in place, so the cached image is dropped and the
            // pager is rebuilt to load it again.
            String path = StorageUtils.findStorageRootByName(((AppRecord) images.get(position)).getLabel());
            MyApplication.picasso.invalidate(new File(path + "/.valtavio/" + ((AppRecord) images.get(position)).getLabel()));

            setupPager();
        } else if (resultCode == 1234)
        {
            Intent intent = new Intent();
            setResult(1234, intent);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        StorageUtils.logMessage("TAG", "@@@@@@@@@@ onConfigurationChanged");

        // Reloads the current image into photoView using RGB_565, which uses half the memory per
        // pixel of ARGB_8888, and shows a placeholder while it loads.
        String path = StorageUtils.findStorageRootByName(((AppRecord) images.get(position)).getLabel());
        MyApplication.picasso.invalidate(new File(path + "/.valtavio/" + ((AppRecord) images.get(position)).getLabel()));

        MyApplication.picasso.load(new File(path + "/.valtavio/" + ((AppRecord) images.get(position)).getLabel())).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholder_image).into(photoView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Theme.applyTheme(this, preferences);
        setContentView(R.layout.image_viewer_activity);

        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());
        setTitle("");

        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        folders = getIntent().getStringArrayListExtra("allfolders");

        ArrayList list = (ArrayList) getIntent().getSerializableExtra("childlist");
        String fileId = getIntent().getStringExtra("fileid");

        images.clear();

        for (Object item : list)
        {
            AppRecord fileItem = (AppRecord) item;

            if (FileOps.isImageFile(fileItem.getSourceDir()))
            {
                images.add(fileItem);
            }
        }

        // If no image matches fileid, position stays 0 and the pager starts at the first image.
        for (int i = 0; i < images.size(); i++)
        {
            if (fileId.equals(((AppRecord) images.get(i)).getLabel()))
            {
                position = i;
                break;
            }
        }

        helper = new LockedFileDatabase(this);

        pager = (HackyViewPager) findViewById(R.id.pager);

        setupPager();

        pager.setTag(1);
        pager.setClickEvent(new ImageClickEvent(this));

        pager.addOnPageChangeListener(new ImagePageChangeListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.image_viewer_activity_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case R.id.imgviewer_crop:
                // started is cleared so the pause caused by opening the crop screen does not
                // finish this one. Source and output are the same URI, so the crop overwrites the
                // locked file.
                started = false;
                String cropPath = StorageUtils.findStorageRootByName(((AppRecord) images.get(position)).getLabel());
                Uri cropUri = Uri.fromFile(new File(cropPath + "/.valtavio/" + ((AppRecord) images.get(position)).getLabel()));
                Crop.of(cropUri, cropUri).start(ImageViewerActivity.this);
                break;

            case android.R.id.home:
                finish();
                break;

        }

        // Every item is reported as handled, including ids that are not listed above.
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // A pause while started returns 1234 and finishes, so the viewer does not stay open once
        // it is left. The flag is then set again.
        if (started)
        {
            Intent intent = new Intent();
            setResult(1234, intent);
            finish();
        }

        started = true;
    }

    protected void onStart()
    {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop()
    {

        super.onStop();
    }

    public void shareButClicked(View view)
    {

        // Sharing is done by ShareTask, which is given this activity.
        new ShareTask(this).execute();
    }

    public void unLockButtonClick(View view)
    {
        confirmUnlock();
    }
}
