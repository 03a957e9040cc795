/*
 * Lets the user browse folders under a home root, pick files and lock them. pathStack holds the
 * folders that were opened, with the one on screen on top. loadFolder pushes a path and fills
 * files. refreshList then marks the selected items again, sorts, updates the adapter, redraws the
 * breadcrumbs and restores or resets the scroll. selectedFiles survives folder changes and is
 * matched to the newly built items by path. Clicks, dialogs and scrolling are handled by listener
 * and runnable classes that take this activity, and result code 1234 closes this screen along with
 * the others in the chain.
 */
package kk.filelock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import inno.filelocker.R;
import valtavio.commonutils.DeviceUtils;
import valtavio.commonutils.ListSorter;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageAccess;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.Theme;
import valtavio.commonutils.UriUtils;
import kk.filelocker.utilies.MimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import kk.androidutils.InstanceMessageUtils;
import kk.filelocker.dialogs.SortDialog;
import kk.appinfo.AppRecord;
import kk.filelocker.model.FileItem;

public class FileSelectorActivity extends BaseActivity
{

    private final String tag = "FileManagerMain";
    /**
     * Stack of path strings, with the folder on screen on top. It records the order in which
     * folders were opened, so going back returns to the folder opened before, not necessarily the
     * parent directory.
     */
    Stack<String> pathStack = new Stack<>();
    ArrayList files = new ArrayList();
    /**
     * Selected FileItems. The list is kept across folder loads and is compared with listed items
     * only by path.
     */
    ArrayList selectedFiles = new ArrayList();
    /**
     * First visible list position per folder path. It is saved when another folder is opened, and
     * refreshList uses it to choose between restoring and resetting the scroll.
     */
    HashMap scrollPositions = new HashMap();
    ListView fileList;
    String folderName;
    LockedFileDatabase helper;
    ProgressDialog progressDialog;
    /**
     * True once started, and then onPause returns 1234 and finishes. It is cleared before the SD
     * card access request and before finishing from back, so the pause those cause does not return
     * 1234.
     */
    boolean started;
    AdView adView;
    HorizontalScrollView folderIndicator;
    SharedPreferences preferences;
    FileListAdapter adapter = null;
    private Handler handler = new Handler();
    private boolean isAdFree;
    /**
     * Starting folder, read from the home_root extra. It is loaded on the first start and pushed
     * back when going up past the last folder.
     */
    private String homeRoot;

    /** What the type filter's scan (app.scan) found over every storage root. */
    final ArrayList<AppRecord> scanResults = new ArrayList<AppRecord>();

    /**
     * With true, the list shows what the scan has found so far (the scan tasks call it as they
     * go); with false, the folder on screen again.
     */
    public void setScanning(boolean scanning)
    {
        if (!scanning)
        {
            refresh();
            return;
        }
        files.clear();
        for (Object found : scanResults.toArray())
        {
            if (found == null) continue;
            AppRecord record = (AppRecord) found;
            FileItem item = new FileItem();
            item.setFile(true);
            item.setName(record.getSourceDir());
            item.setPath(record.getPackageName());
            item.setLastModified(record.getLastUsed());
            item.setSelected(selectedFiles.contains(item));
            files.add(item);
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void loadFolder(String newDir)
    {

        // The path is pushed before listing, so callers that pop the current path (refresh, goUp)
        // put it back through here.
        pathStack.push(newDir);

        File dir = new File(newDir);
        // list the files in the directory
        File[] fileArray = dir.listFiles();

        files.clear();

        if (fileArray != null)
        {
            for (int i = 0; i < fileArray.length; i++)
            {
                File file = fileArray[i];

                // Names starting with a dot are listed only when the showHiddenFiles preference is
                // on, which defaults to true. Both branches build the item the same way.
                if (!file.getName().startsWith("."))
                {
                    FileItem fileItem = new FileItem();

                    if (file.isDirectory())
                    {
                        fileItem.setFile(false);
                    } else
                    {
                        fileItem.setFile(true);
                    }

                    fileItem.setName(file.getName());
                    fileItem.setPath(file.toString());
                    fileItem.setMimeType(MimeTypeUtils.getMimeType(file));
                    fileItem.setLastModified(file.lastModified());
                    files.add(fileItem);
                } else if (preferences.getBoolean("showHiddenFiles", true))
                {
                    FileItem fileItem = new FileItem();

                    if (file.isDirectory())
                    {
                        fileItem.setFile(false);
                    } else
                    {
                        fileItem.setFile(true);
                    }

                    fileItem.setName(file.getName());
                    fileItem.setPath(file.toString());
                    fileItem.setMimeType(MimeTypeUtils.getMimeType(file));
                    fileItem.setLastModified(file.lastModified());
                    files.add(fileItem);
                }
            }
        }

        refreshList();
    }

    private void selectAll(boolean value)
    {

        // Only regular files are selected, so directories stay unselected. The contains check
        // keeps an item from being added twice.
        if (value)
        {
            for (FileItem item : (ArrayList<FileItem>) files)
            {
                File file = new File(item.getPath());

                if (file.isFile() && !selectedFiles.contains(item))
                {
                    item.setSelected(true);
                    selectedFiles.add(item);
                }
            }
        } else
        {

            // Unselecting clears the flag only on items in this folder, but empties the whole
            // selection, including items from other folders.
            for (FileItem item : (ArrayList<FileItem>) files)
            {
                item.setSelected(false);
            }

            selectedFiles.clear();
        }

        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private boolean goUp()
    {

        boolean goHome = false;

        // Drops the folder on screen. Example: the stack [home, home/a] loses home/a, then home is
        // popped and loadFolder pushes it back, leaving [home]. With only [home], the stack
        // empties, homeRoot is pushed back, and true tells the caller to finish.
        pathStack.pop();

        if (pathStack.size() == 0)
        {

            pathStack.push(homeRoot);

            goHome = true;
        } else
        {
            loadFolder(pathStack.pop());
        }

        return goHome;
    }

    final void updateTitle()
    {
        if (selectedFiles.size() > 0)
        {
            setTitle(String.format(getString(R.string.no_of_items_selected), selectedFiles.size()));
        } else
        {
            setTitle(getString(R.string.file_chooser));
        }
    }

    private void showFilterDialog()
    {

        CharSequence[] filterTypes = new CharSequence[4];

        filterTypes[0] = getString(R.string.all_files);
        filterTypes[1] = getString(R.string.photos);
        filterTypes[2] = getString(R.string.videos);
        filterTypes[3] = getString(R.string.musics);

        AlertDialog.Builder builder = new AlertDialog.Builder(FileSelectorActivity.this);
        builder.setTitle(getString(R.string.filter));
        builder.setSingleChoiceItems(filterTypes, -1, null);

        builder.setPositiveButton(getString(R.string.ok), new FilterClickListener(this));

        builder.create().show();
    }

    private void lockSelected()
    {

        if (selectedFiles.size() > 0)
        {
            if (StorageAccess.hasStorageTestRoot())
            {

                // The storage root comes from the first selected item only, so all selected files
                // are treated as being on that storage.
                String path = StorageUtils.findStorageRootFor(((FileItem) selectedFiles.get(0)).getPath());

                // Without write access to the external card, KitKat only shows a message. Later
                // versions launch the access request, which comes back in onActivityResult with
                // request code 42. Locking stops here in both cases.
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
                } else if (path.startsWith(StorageAccess.getStorageTestRoot()))
                {

                    // Files over 100 MB on the external card need a warning first
                    for (FileItem item : (ArrayList<FileItem>) selectedFiles)
                    {
                        // formatSize returns the size as text, and its unit decides the case.
                        // Example: "150.5 MB" keeps only digits, '?', '!' and '.', giving 150.5;
                        // that is over 100, so the warning is shown. Any GB size warns at once,
                        // and other units go on to the confirm dialog.
                        String size = StorageUtils.formatFileSize(item.getSize());
                        if (size.contains("MB"))
                        {
                            float amount = Float.parseFloat(size.replaceAll("[^0-9?!\\.]", ""));

                            if (amount > 100)
                            {
                                showLargeFileWarning();
                                return;
                            }
                        } else if (size.contains("GB"))
                        {
                            showLargeFileWarning();
                            return;
                        }
                    }
                }
            }
            // Reached for internal storage, for external storage when no file triggers the
            // warning, and when there is no external storage.
            showLockConfirm();
        }
    }

    final void showLockConfirm()
    {
        // The message format takes the number of selected files, which includes files selected in
        // other folders.
        String msg = String.format(getString(R.string.you_are_selected_file_do_you_want_to_lock), selectedFiles.size());

        AlertDialog.Builder builder = new AlertDialog.Builder(FileSelectorActivity.this);
        builder.setTitle(getString(R.string.lock));
        builder.setMessage(msg);

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.lock), new LockClickListener(this));

        builder.create().show();
    }

    private void showLargeFileWarning()
    {
        InstanceMessageUtils.showMessage(this, getString(R.string.Info), getString(R.string.file_large_msg), getString(R.string.continue_txt), getString(R.string.cancel), new LargeFileWarningListener(this));
    }

    public void refresh()
    {
        // Pops the current path and reloads it, which pushes it again, so the stack depth is
        // unchanged.
        loadFolder(pathStack.pop());
    }

    public void openDirectory(File openDir)
    {

        // Unreadable folders are ignored without any message. The scroll position of the folder
        // being left is stored under its path before the new path is pushed.
        if (openDir.canRead())
        {
            if (pathStack.size() > 0)
            {

                if (scrollPositions.containsKey(pathStack.peek()))
                {
                    scrollPositions.remove(pathStack.peek());
                }

                scrollPositions.put(pathStack.peek(), fileList.getFirstVisiblePosition());
            }

            loadFolder(openDir.getAbsolutePath());
        }
    }

    public void renderBreadcrumbs()
    {
        folderIndicator.removeAllViews();
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Walks the stack from bottom to top, so the crumbs run from the first folder opened to
        // the one on screen. Each crumb's tag is its 1-based depth in the stack.
        Iterator<String> iterator = pathStack.iterator();
        int counter = 1;

        while (iterator.hasNext())
        {
            String item = iterator.next();

            View folder_heirarchy_xml = View.inflate(this, R.layout.top_folder_heirarchy_xml, null);

            TextView tfh_title = (TextView) folder_heirarchy_xml.findViewById(R.id.tfh_title);
            String nm = new File(item).getName();

            // A path such as "/" has an empty name, so it is shown as root.
            if (TextUtils.isEmpty(nm))
            {
                tfh_title.setText("root");
            } else
            {
                tfh_title.setText(nm);
            }

            linearLayout.addView(folder_heirarchy_xml);
            folder_heirarchy_xml.setTag(counter);
            folder_heirarchy_xml.setOnClickListener(new BreadcrumbClickListener(this));

            counter++;
        }

        folderIndicator.addView(linearLayout);

        // Posted with a 100 ms delay so it runs after the new crumb views have been added to the
        // scroll view.
        handler.postDelayed(new BreadcrumbScrollRunnable(this), 100);
    }

    public void refreshList()
    {

        // Items are rebuilt on every load, so their selection flags are restored by comparing
        // paths with selectedFiles.
        if (selectedFiles.size() > 0)
        {
            for (FileItem selectedItem : (ArrayList<FileItem>) selectedFiles)
            {
                for (FileItem item : (ArrayList<FileItem>) files)
                {
                    if (item.getPath().equals(selectedItem.getPath()))
                    {
                        item.setSelected(true);
                    }
                }
            }
        }

        // The sort order comes from the sort_order preference, default 1, and is applied before
        // the adapter sees the list.
        int sort_order = preferences.getInt("sort_order", 1);
        ListSorter.sortBy(files, sort_order);

        // The adapter is created once, on the first load. Later loads hand it the same list and
        // notify it.
        if (adapter == null && fileList.getAdapter() == null)
        {
            adapter = new FileListAdapter(this, files);
            fileList.setAdapter(adapter);
        } else
        {
            adapter.setItems(files);
            adapter.notifyDataSetChanged();
        }

        renderBreadcrumbs();

        // peek relies on loadFolder having just pushed the path on screen.
        if (scrollPositions.containsKey(pathStack.peek()))
        {
            fileList.post(new RestoreScrollRunnable(this));
        } else
        {
            fileList.post(new ResetScrollRunnable(this));
        }
    }

    public void filterButtonClick(View view)
    {
        showFilterDialog();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 from any child is checked before the request code and passed on, so the whole chain
        // finishes.
        if (resultCode == 1234)
        {
            Intent intent = new Intent();
            setResult(1234, intent);
            finish();
        } else if (requestCode == 42)
        {
            // Result of the SD card access request
            if (resultCode == Activity.RESULT_OK)
            {
                Uri treeUri = data.getData();

                String path = UriUtils.getTreeUriPath(treeUri);

                // Only a tree whose path equals the external storage root is accepted. Its read
                // and write grant is made persistable, and the URI and a permission flag are saved
                // in preferences.
                if (StorageAccess.getStorageTestRoot().equals(path))
                {
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    preferences.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                    preferences.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                } else
                {
                    // A different folder was picked, so the user is offered another try.
                    InstanceMessageUtils.showMessage(this, getString(R.string.Info), getString(R.string.please_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new SdCardRetryListener(this));
                }
            } else
            {
                // The picker was cancelled or failed, and the message says the SD card must be
                // selected.
                InstanceMessageUtils.showMessage(this, getString(R.string.Info), getString(R.string.must_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new SdCardRequiredListener(this));
            }
        } else
        {
            StorageUtils.logMessage(tag, "@@@@@@@@@ failed");
        }
    }

    @Override
    public void onBackPressed()
    {
        // Going up past the first folder finishes the screen. started is cleared first so the
        // pause from finish does not also return 1234.
        boolean goHome = goUp();

        if (goHome)
        {

            started = false;
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Theme.applyTheme(this, preferences);
        setContentView(R.layout.file_selector_activity);

        Toolbar my_awesome_toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(my_awesome_toolbar);
        setupActionBar(getSupportActionBar());

        fileList = (ListView) findViewById(R.id.list);
        fileList.setOnItemClickListener(new FileItemClickListener(this));

        isAdFree = StorageUtils.loadSavedString(this).equals("Success");
        adView = (AdView) findViewById(R.id.adView);

        if (!isAdFree)
        {
            adView.setAdListener(new FileSelectorAdListener(this));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        helper = new LockedFileDatabase(this);
        folderIndicator = (HorizontalScrollView) findViewById(R.id.top_folder_heirarchy_indication);

        folderName = getIntent().getStringExtra("foldername");
        homeRoot = getIntent().getStringExtra("home_root");
        if (homeRoot == null) homeRoot = StorageUtils.getStorageRoots()[0];

        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.file_selector_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes back one folder, the same as the back key, instead of closing the
                // screen.
                onBackPressed();
                break;

            case R.id.action_lock:
                lockSelected();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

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
        // Set before loading. The first start loads homeRoot, and later starts reload the folder
        // on screen so changes made meanwhile appear.
        started = true;

        if (pathStack.size() == 0)
        {
            loadFolder(homeRoot);
        } else
        {
            refresh();
        }

        super.onStart();
    }

    public void refreshClick(View view)
    {
        refresh();
    }

    public void selectAllButClicked(View v)
    {

        // The button's tag holds its state. Tag 1 selects all and switches to 2 with the unselect
        // image; tag 2 clears the selection and switches back to 1.
        int currentIndex = Integer.parseInt(v.getTag().toString());

        if (currentIndex == 1)
        {
            selectAll(true);
            v.setTag(2);
            v.setBackgroundResource(R.drawable.bottom_unselect_all);

        } else
        {
            selectAll(false);
            v.setTag(1);
            v.setBackgroundResource(R.drawable.bottom_select_all);
        }

        updateTitle();
    }

    public void sortByButClicked(View view)
    {
        // Sorting is left to SortDialog, which gets the current list and the preferences.
        new SortDialog(this, files, preferences);
    }
}
