/*
 * Shows the files locked into one folder, read from the lockedfiles table, as a list or a grid,
 * and lets the user add, select, move, share, unlock or delete them. onStart reloads allItems and
 * folderNames from the database. updateListView then hands either allItems or the search results
 * in filteredItems to whichever adapter the display_view preference picks. Selection mode, entered
 * by long press or the edit action, marks records with setSystem(true) and collects them in
 * selectedItems, which the move, delete, unlock and share actions read. The finishOnPause flag
 * makes the activity finish with result 1234 whenever it pauses, unless a step that opens another
 * screen cleared it first.
 */
package kk.filelock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import inno.filelocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.androidutils.InstanceMessageUtils;
import valtavio.commonutils.DeviceUtils;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.PrefUtils;
import valtavio.commonutils.StorageAccess;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.UriUtils;
import kk.appinfo.AppRecord;

public class FileLockChildActivity extends LockedFilesActivity
{
	private Button moveButton;
	private LockedFileDatabase dbHelper;
	private Button addFromPhoneButton;
	private ImageView noFilesImage;
	/**
	 * Shared by DeleteTask and UnlockTask; onPause dismisses it and sets it to null, which is why
	 * every use checks for null first.
	 */
	private ProgressDialog progressDialog;
	private ListAdapter listAdapter;
	private GridAdapter gridAdapter;
	private GridView gridView;
	private ListView listView;
	private String folderName;
	private Button addFromCameraButton;
	/**
	 * While true, a tap toggles an item's selection instead of opening the file, and the bottom
	 * buttons switch from add to share, unlock, delete and move.
	 */
	private boolean inSelectionMode;
	private MenuItem displayViewItem;
	private MenuItem editItem;
	private MenuItem selectAllItem;
	private MenuItem cancelItem;
	private Button unlockButton;
	/**
	 * Records picked in selection mode; each one also has setSystem(true), and the two must be
	 * changed together or the highlights and the count in the title disagree.
	 */
	private ArrayList<AppRecord> selectedItems;
	/**
	 * Every record in the current folder, rebuilt by reloadItems; while no search is active, the
	 * same list object is passed to the adapter.
	 */
	private ArrayList<AppRecord> allItems;
	/**
	 * Names from the folderlist table; moveButtonClick offers them as destinations, and
	 * reloadItems restores any entry that was removed.
	 */
	private ArrayList<String> folderNames;
	private Button deleteButton;
	private Button shareButton;
	private MenuItem searchItem;
	/**
	 * Chooses whether updateListView shows filteredItems or allItems.
	 */
	private boolean isSearching;
	/**
	 * Filled in place by SearchRunnable, so an adapter given this list sees the new contents once
	 * it is notified.
	 */
	private ArrayList<AppRecord> filteredItems;
	/**
	 * The pending debounced search, kept so that a newer query can cancel it before it runs.
	 */
	private SearchRunnable searchTask;
	private Handler handler2;
	/**
	 * Read once in onResume: when true, that resume leaves finishOnPause false, so the next pause
	 * does not finish the activity.
	 */
	private boolean awaitingPermissionResult;
	private final String logTag = "FileLockChildActivity";
	/**
	 * The Handler is created on the thread that builds the activity, the main thread, so search
	 * runnables posted to it may touch views directly.
	 */
	public FileLockChildActivity()
	{
		allItems = new ArrayList<>();
		filteredItems = new ArrayList<>();
		selectedItems = new ArrayList<>();
		folderNames = new ArrayList<>();
		handler2 = new Handler();
		listAdapter = null;
		gridAdapter = null;
		awaitingPermissionResult = false;
	}
	/**
	 * Index 0 of the dialog is "Photo" and anything else is video; the capture results come back
	 * through onActivityResult with request codes 1 and 2.
	 */
	public void addFromCamreaClicked(View v) {
		CharSequence[] items = new CharSequence[] { "Photo", "Video" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					capturePhoto();
				}
				else {
					captureVideo();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void addFromPhoneClicked(View v) {
		openFileSelector(folderName);
	}

	/**
	 * Ignores long presses during selection mode but still returns true, so the press is consumed
	 * and no normal click follows.
	 */
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view,
				int position, long arg3) {
			// The adapter is chosen by the same display_view preference that updateListView used,
			// because that method sets the other mode's adapter to null.
			if (!inSelectionMode) {
				AppRecord appDetail = null;
				String createMode = preferences.getString("display_view",
						"grid");
				if (createMode.equals("list")) {
					appDetail = (AppRecord) listAdapter
							.getItem(position);
				} else {
					appDetail = (AppRecord) gridAdapter
							.getItem(position);
				}
				onItemLongClicked(appDetail, view);
			}
			return true;
		}
	}

	/**
	 * Forwards a tap to onItemClicked with the record at that position in the adapter for the
	 * current display mode.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos,
				long id) {
			AppRecord appDetail = null;
			String createMode = preferences.getString("display_view", "grid");
			if (createMode.equals("list")) {
				appDetail = (AppRecord) listAdapter.getItem(pos);
			} else {
				appDetail = (AppRecord) gridAdapter.getItem(pos);
			}
			onItemClicked(appDetail, view);
		}
	}

	public void deleteClick(View v) {
		deleteSelected();
	}

	/**
	 * Does nothing when no items are selected; if any selected record has its selected flag false,
	 * it shows the cant_move_folder toast and moves nothing.
	 */
	public void moveButtonClick(View v) {
		if (selectedItems.size() == 0) {
			return;
		}
		for (AppRecord appDetail : selectedItems) {
			if (!appDetail.getSelected()) {
				Toast.makeText(this, getString(R.string.cant_move_folder),
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		// Drops the current folder so it is not offered as a destination; the list stays short
		// until the next reloadItems.
		folderNames.remove(folderName);
		final CharSequence[] folders = folderNames
				.toArray(new CharSequence[folderNames.size()]);
		// With no other folder to choose, the method returns without a dialog or a message.
		if (folders.length == 0) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.choose_folder));
		builder.setItems(folders, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Each selected record is moved by passing the chosen folder name and its fileid
				// (the label) to the lockedfiles table, then the folder is reloaded so the moved
				// files drop out of view.
				for (AppRecord appDetail : selectedItems) {
					dbHelper.updateFolderName(folders[item].toString(),
							appDetail.getLabel(), "lockedfiles");
				}
				reloadItems();
				setSelectionMode(false, false);
				updateTitle();
				if (isSearching) {
					MenuItemCompat.collapseActionView(searchItem);
					isSearching = false;
				}
				updateListView();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// result of the SD card tree access request
		if (requestCode == 42) {
			if (resultCode == RESULT_OK) {
				final Uri treeUri = data.getData();
				String treeStr = UriUtils.getTreeUriPath(treeUri);
				String externalRoot = StorageAccess.getStorageTestRoot();
				if (externalRoot.equals(treeStr)) {
					// Taking a persistable grant keeps read and write access to the tree after the
					// process restarts; the URI string and a true flag go into preferences for
					// later storage checks.
					getContentResolver().takePersistableUriPermission(treeUri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					preferences.edit()
							.putString("storage_test_external_uri",
									treeUri.toString()).commit();
					preferences
							.edit()
							.putBoolean("storage_test_external_storage_permission",
									true).commit();
				} else {
					InstanceMessageUtils
							.showMessage(
									FileLockChildActivity.this,
									getString(R.string.Info),
									getString(R.string.please_select_only_sdcard),
									getString(R.string.continue_txt),
									getString(R.string.cancel),
									new InstanceMessageUtils.OkClickListener() {
										@Override
										public void onClick() {
											// Cleared so that the pause caused by opening the
											// picker does not finish this activity.
											finishOnPause = false;
											Intent intent = new Intent(
													Intent.ACTION_OPEN_DOCUMENT_TREE);
											startActivityForResult(intent,
													42);
										}
									});
				}
			} else {
				InstanceMessageUtils
						.showMessage(
								FileLockChildActivity.this,
								getString(R.string.Info),
								getString(R.string.must_select_only_sdcard),
								getString(R.string.continue_txt),
								getString(R.string.cancel),
								new InstanceMessageUtils.OkClickListener() {
									@Override
									public void onClick() {
										finishOnPause = false;
										Intent intent = new Intent(
												Intent.ACTION_OPEN_DOCUMENT_TREE);
										startActivityForResult(intent,
												42);
									}
								});
			}

		} else if (requestCode == 2
				&& resultCode == RESULT_OK) {
			// video captured from the camera
			String createVideoName=captureFileName.replace(".flock" , "");
			// Example: captureFileName "123.flock" gives fileid "123.flock", filepath
			// appDir/123.mp4, lockedfilepath appDir/123.flock, filename "123.mp4" and datestring
			// "123".
			ContentValues values = new ContentValues();
			values.put("fileid", captureFileName);
			values.put("filepath", StorageUtils.appDir+"/"+createVideoName+".mp4");
			values.put("lockedfilepath", StorageUtils.appDir + "/" + captureFileName);
			values.put("foldername", folderName);
			values.put("filename", createVideoName+".mp4");
			values.put("datestring", createVideoName);
			File fdelete = new File(StorageUtils.appDir+"/"+captureFileName);
			// The size comes from the locked file already on disk; File.length returns 0 if that
			// file does not exist.
			values.put("filesize", fdelete.length());
			dbHelper.insertRow(values, "lockedfiles");
			// The row is written before the reload so the new capture appears in the list at once.
			reloadItems();
			setSelectionMode(false, false);
			updateTitle();
			updateListView();

		} else if (requestCode == 1
				&& resultCode == RESULT_OK) {
			// photo captured from the camera
			String createImagePathname=captureFileName.replace(".flock", "");
			ContentValues values = new ContentValues();
			values.put("fileid", captureFileName);
			values.put("filepath", StorageUtils.appDir+"/"+createImagePathname+".jpg");
			values.put("lockedfilepath", StorageUtils.appDir + "/" + captureFileName);
			values.put("foldername", folderName);
			values.put("filename", createImagePathname+".jpg");
			values.put("datestring", createImagePathname);
			File fdelete2 = new File(StorageUtils.appDir+"/"+captureFileName);
			values.put("filesize", fdelete2.length());
			dbHelper.insertRow(values, "lockedfiles");
			reloadItems();
			setSelectionMode(false, false);
			updateTitle();
			updateListView();

		} else if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// In selection mode, Back only leaves selection; otherwise finishOnPause is cleared so
		// that leaving this way does not report 1234.
		if (inSelectionMode) {
			exitSelectionMode();
		} else {
			finishOnPause = false;
			finish();
		}
	}

	/**
	 * Clears the system flag on every record so that no highlight stays when the adapter rebuilds
	 * its views.
	 */
	private void exitSelectionMode() {
		setSelectionMode(false, false);
		updateListView();
		selectedItems.clear();
		for (AppRecord appDetail : allItems) {
			appDetail.setSystem(false);
		}
		updateTitle();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Grid layout depends on the screen configuration, so it is set up again and the adapter
		// refreshed after a rotation or resize.
		setupGridLayout(gridView);
		updateListView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_lock_child_activity);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(myToolbar);
		setupActionBar(getSupportActionBar());
		listView = (ListView) findViewById(R.id.imageList);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
		gridView = (GridView) findViewById(R.id.imageGrid);
		gridView.setOnItemClickListener(new ItemClickListener());
		gridView.setOnItemLongClickListener(new ItemLongClickListener());
		noFilesImage = (ImageView) findViewById(R.id.imgNoFiles);
		unlockButton = (Button) findViewById(R.id.unlockimages_but);
		deleteButton = (Button) findViewById(R.id.delete_but);
		moveButton = (Button) findViewById(R.id.move_images_but);
		shareButton = (Button) findViewById(R.id.shareBut);
		addFromPhoneButton = (Button) findViewById(R.id.add_from_phone_but);
		addFromCameraButton = (Button) findViewById(R.id.add_from_camera_but);
		// Without this extra, folderName is null and String.valueOf turns it into the text "null"
		// in the reloadItems query, so no real folder matches.
		folderName = getIntent().getStringExtra("folder_name");
		adView = (AdView) findViewById(R.id.adView);
		PrefUtils.loadAd(adView, this);
		setupGridLayout(gridView);
		dbHelper = new LockedFileDatabase(this);
		// Reads the saved flag that decides whether the first resume keeps finishOnPause false.
		awaitingPermissionResult = PrefUtils.getFlag(preferences,
				false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.file_locker_child_activity_menu, menu);
		selectAllItem = menu.findItem(R.id.action_selectall);
		cancelItem = menu.findItem(R.id.action_cancel);
		editItem = menu.findItem(R.id.action_edit);
		displayViewItem = menu.findItem(R.id.action_display_view);
		// setSelectionMode dereferences these menu items, so it must not run before this method
		// has filled them in.
		searchItem = addSearchItem(menu, searchItem);
		updateViewToggle(displayViewItem);
		setSelectionMode(false, false);
		updateListView();
		updateTitle();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.action_cancel :
				exitSelectionMode();
				break;
			case R.id.action_display_view :
				String createMode = preferences.getString("display_view",
						"grid");
				// The menu title is set to the mode the user can switch to next, not the one now
				// shown.
				if (createMode.equals("list")) {
					preferences.edit().putString("display_view", "grid")
							.commit();
					displayViewItem.setTitle(getString(R.string.list_view));
				} else {
					preferences.edit().putString("display_view", "list")
							.commit();
					displayViewItem.setTitle(getString(R.string.grid_view));
				}
				updateListView();
				break;
			case R.id.action_edit :
				// Despite its name, requestCameraPermission only clears the selection and enters
				// selection mode.
				requestCameraPermission();
				break;
			case R.id.action_selectall :
				toggleSelectAll(item);
				break;
			case android.R.id.home :
				finish();
				break;
			default :
				super.onOptionsItemSelected(item);
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause not preceded by clearing finishOnPause, such as leaving for the home screen,
		// finishes the activity with result 1234.
		if (finishOnPause) {
			setResult(1234, new Intent());
			finish();
		}
		// Reset after every pause, so each launch of another screen must clear the flag again
		// right before it.
		finishOnPause = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Starts selection mode with nothing selected; both the edit action and a long press go
	 * through here.
	 */
	private void requestCameraPermission() {
		selectedItems.clear();
		setSelectionMode(true, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Consumes awaitingPermissionResult: if it was set, this resume leaves finishOnPause false
		// and later resumes go back to true.
		finishOnPause = !awaitingPermissionResult;
		awaitingPermissionResult = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		finishOnPause = true;
		// Reloads on every start so that changes made on other screens show when the user returns.
		reloadItems();
		updateListView();
		updateTitle();
	}

	@Override
	public void onSearchQuery(String query) {
		if (!TextUtils.isEmpty(query)) {
			isSearching = true;
			// Debounce: a query that arrives within 500 ms of the previous one cancels the earlier
			// search, so typing "a" then "ab" quickly filters only once, for "ab".
			if (searchTask != null) {
				handler2.removeCallbacks(searchTask);
			}
			searchTask = new SearchRunnable(query);
			handler2.postDelayed(searchTask, 500);
		} else {
			// An empty query shows allItems again; filteredItems keeps its old contents until the
			// next search.
			isSearching = false;
			updateListView();
		}
	}

	@Override
	public void onItemClicked(AppRecord appDetail, View view) {

		if (inSelectionMode) {
			ImageView multiSelectIcon = (ImageView) view
					.findViewById(R.id.multiselect_icon);
			ImageView multiSelectOverlay = (ImageView) view
					.findViewById(R.id.dullOverlay);
			// The highlight views inside the tapped row or cell are changed directly, so no
			// adapter refresh is needed for a single toggle.
			if (appDetail.getSystem()) {
				appDetail.setSystem(false);
				multiSelectIcon.setVisibility(View.GONE);
				multiSelectOverlay.setVisibility(View.GONE);
				selectedItems.remove(appDetail);
			} else {
				appDetail.setSystem(true);
				multiSelectIcon.setVisibility(View.VISIBLE);
				multiSelectOverlay.setVisibility(View.VISIBLE);
				selectedItems.add(appDetail);
			}

			updateTitle();
		} else {
			// Outside selection mode, a tap opens the file, with the whole folder list and the
			// folder names passed along.
			openFile(appDetail, view, allItems,folderNames);
		}
	}

	@Override
	public void onItemLongClicked(AppRecord appDetail, View view) {
		// Enters selection mode with the selection cleared first, so a long press always starts a
		// new selection containing just this item.
		requestCameraPermission();
		ImageView multiSelectIcon = (ImageView) view
				.findViewById(R.id.multiselect_icon);
		ImageView multiSelectOverlay = (ImageView) view
				.findViewById(R.id.dullOverlay);
		multiSelectIcon.setVisibility(View.VISIBLE);
		multiSelectOverlay.setVisibility(View.VISIBLE);
		appDetail.setSystem(true);
		selectedItems.add(appDetail);
		updateTitle();
	}

	/**
	 * Rebuilds folderNames and allItems from the database and clears selectedItems. Any record
	 * objects still held elsewhere lose their place in selectedItems.
	 */
	private void reloadItems() {
		allItems.clear();
		folderNames.clear();
		selectedItems.clear();
		Cursor fileListCursor = null;
		SQLiteDatabase database = dbHelper.helper.getReadableDatabase();
		try {
			fileListCursor = database.rawQuery("select * from folderlist",
					null);
			if (fileListCursor.getCount() > 0) {
				fileListCursor.moveToFirst();
				do {
					// Only column 0 of folderlist is read as the folder name.
					folderNames.add(fileListCursor.getString(0));
				} while (fileListCursor.moveToNext());
			}

			fileListCursor.close();
			// Newest first: rows are ordered by datestring descending, a text column that camera
			// captures fill from the captured file's name.
			fileListCursor = database
					.rawQuery("select * from lockedfiles where foldername=? order by datestring desc",
							new String[] { String.valueOf(folderName) });
			if (fileListCursor.getCount() > 0) {
				fileListCursor.moveToFirst();

				do {
					AppRecord appDetail = new AppRecord();
					// The column indexes are read into the same setters whose getters DeleteTask
					// writes to fileid, filepath, lockedfilepath, foldername, filename,
					// datestring, filesize, thumbnailpath and duration.
					appDetail.setLabel(fileListCursor.getString(0));
					appDetail.setPackageName(fileListCursor.getString(1));
					appDetail.setIconPath(fileListCursor.getString(2));
					appDetail.setDataDir(fileListCursor.getString(3));
					appDetail.setSourceDir(fileListCursor.getString(4));
					// Every record loaded here gets selected true, which moveButtonClick requires
					// before it will move a record.
					appDetail.setSelected(true);
					// Empty datestring or filesize becomes 0. A non-numeric value throws, the
					// catch below logs it, and the rows after it are not loaded.
					appDetail
							.setLastUsed(TextUtils.isEmpty(fileListCursor
									.getString(5)) ? 0 : Long
									.parseLong(fileListCursor.getString(5)));
					appDetail
							.setCacheSize(TextUtils.isEmpty(fileListCursor
									.getString(6)) ? 0 : Long
									.parseLong(fileListCursor.getString(6)));
					appDetail.setCategory(fileListCursor.getString(7));
					appDetail.setVersion(TextUtils.isEmpty(fileListCursor
							.getString(8)) ? "" : fileListCursor.getString(8));
					allItems.add(appDetail);
				} while (fileListCursor.moveToNext());
			}
			fileListCursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}

	public void shareButClicked(View v) {
		if (selectedItems.size() == 0) {
			return;
		}
		new ShareTask(selectedItems).execute();
	}

	/**
	 * Switches the menu items and bottom buttons between browse mode and selection mode. The
	 * second argument is not used.
	 */
	private void setSelectionMode(boolean selectingApps, boolean onCameraPress) {
		if (selectingApps) {
			inSelectionMode = true;
			selectAllItem.setVisible(true);
			cancelItem.setVisible(true);
			editItem.setVisible(false);
			displayViewItem.setVisible(false);
			searchItem.setVisible(false);
			addFromPhoneButton.setVisibility(View.GONE);
			addFromCameraButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.VISIBLE);
			unlockButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			moveButton.setVisibility(View.VISIBLE);
		} else {
			inSelectionMode = false;
			selectAllItem.setVisible(false);
			cancelItem.setVisible(false);
			editItem.setVisible(true);
			displayViewItem.setVisible(true);
			searchItem.setVisible(true);
			addFromPhoneButton.setVisibility(View.VISIBLE);
			addFromCameraButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.GONE);
			unlockButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			moveButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Which branch runs depends on the item's current title text: "Select all" selects every
	 * record in the folder, and any other title unselects them all.
	 */
	private void toggleSelectAll(MenuItem item) {
		if (item.getTitle().toString().equals("Select all")) {
			selectedItems.clear();
			for (AppRecord appDetail : allItems) {
				appDetail.setSystem(true);
				selectedItems.add(appDetail);
			}
			item.setTitle("Unselect all");
		} else {
			for (AppRecord appDetail : allItems) {
				appDetail.setSystem(false);
				// Unselecting clears the flag on every record and takes each one out of
				// selectedItems, leaving nothing selected.
				selectedItems.remove(appDetail);
			}
			item.setTitle("Select all");
		}
		item.setIcon(R.drawable.ic_action_select_all);
		updateListView();
		updateTitle();
	}

	/**
	 * The chosen list is handed to the adapter by reference, so later changes to filteredItems or
	 * allItems show after notifyDataSetChanged.
	 */
	private void updateListView() {
		ArrayList<AppRecord> visibleItems = new ArrayList<>();
		if (isSearching) {
			visibleItems = filteredItems;
		} else {
			visibleItems = allItems;
		}

		// With nothing to show, both views are hidden and the adapters are left as they were.
		if (visibleItems == null || visibleItems.size() <= 0) {
			noFilesImage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			return;
		}
		String createMode = preferences.getString("display_view", "grid");
		if (createMode.equals("list")) {
			// The adapter of the mode not in use is set to null and detached, so switching back
			// later creates a fresh one rather than reusing a stale one.
			gridAdapter = null;
			gridView.setAdapter(null);
			gridView.setVisibility(View.GONE);
			// Created only once per mode; after that the same adapter is given the new items and
			// selection state and then notified.
			if (listAdapter == null && listView.getAdapter() == null) {
				listAdapter = new ListAdapter(this, visibleItems,
						inSelectionMode);
				listView.setAdapter(listAdapter);
			} else {
				listAdapter.updateItems(visibleItems, inSelectionMode);
				listAdapter.notifyDataSetChanged();
			}
			noFilesImage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

		} else {
			listAdapter = null;
			listView.setAdapter(null);
			listView.setVisibility(View.GONE);
			if (gridAdapter == null && gridView.getAdapter() == null) {
				gridAdapter = new GridAdapter(this, visibleItems,
						inSelectionMode, columnWidth);
				gridView.setAdapter(gridAdapter);
			} else {
				gridAdapter.updateItems(visibleItems, inSelectionMode);
				gridAdapter.notifyDataSetChanged();
			}

			noFilesImage.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);

		}
	}

	private void updateTitle() {
		// The count shows even when it is 0 during selection mode; otherwise the folder name is
		// the title.
		if (selectedItems.size() > 0 || inSelectionMode) {
			getSupportActionBar().setTitle(
					String.format(getString(R.string.no_of_items_selected),
							selectedItems.size()));
		} else {
			getSupportActionBar().setTitle(folderName);
		}
	}

	private void unlockSelected() {
		if (selectedItems.size() <= 0) {
			return;
		}
		// Only the first selected item's storage root is tested. If it lies on the SD card and no
		// tree permission is held yet, the unlock stops at the permission step.
		if (StorageAccess.hasStorageTestRoot()
				&& StorageUtils.findStorageRootByName(
						selectedItems.get(0).getLabel()).startsWith(
						StorageAccess.getStorageTestRoot())
				&& !StorageAccess.hasExternalStoragePermission()) {
			// Devices other than KitKat are sent to the permission request with finishOnPause
			// cleared; on KitKat only an information message is shown.
			if (!DeviceUtils.isKitKat()) {
				finishOnPause = false;
				StorageAccess.showSdCardAccessDialog(this);
			} else {
				InstanceMessageUtils
						.showMessage(
								FileLockChildActivity.this,
								getString(R.string.Info),
								getString(R.string.kitkat_external_memory_msg),
								getString(R.string.Ok));
			}
			return;
		}
		// The unlock runs only after the user confirms a dialog showing the selected count.
		String msg = String.format(
				getString(R.string.you_are_selected_file_do_you_want_to_unlock),
				selectedItems.size());
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getString(R.string.unlock));
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(getString(R.string.cancel), null);
		alertDialog.setPositiveButton(getString(R.string.unlock),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new UnlockTask().execute();
					}
				});
		alertDialog.create().show();
	}

	private void deleteSelected() {
		// Delete follows the same SD card permission check and confirmation as unlock, but then
		// runs DeleteTask.
		if (selectedItems.size() == 0) {
			return;
		}
		if (StorageAccess.hasStorageTestRoot()
				&& StorageUtils.findStorageRootByName(
						selectedItems.get(0).getLabel()).startsWith(
						StorageAccess.getStorageTestRoot())
				&& !StorageAccess.hasExternalStoragePermission()) {
			if (!DeviceUtils.isKitKat()) {
				finishOnPause = false;
				StorageAccess.showSdCardAccessDialog(this);
			} else {
				InstanceMessageUtils
						.showMessage(
								FileLockChildActivity.this,
								getString(R.string.Info),
								getString(R.string.kitkat_external_memory_msg),
								getString(R.string.Ok));
			}
			return;
		}
		String msg = String
				.format(getString(R.string.you_are_selected_file_do_you_want_to_delete),
						selectedItems.size());
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getString(R.string.delete));
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(getString(R.string.cancel), null);
		alertDialog.setPositiveButton(getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DeleteTask().execute();
					}
				});
		alertDialog.create().show();
	}

	public void unLockButtonClick(View v) {
		unlockSelected();
	}

	private class DeleteTask extends AsyncTask<Void, String, Void>
	{
		/**
		 * A 1-based counter, so the progress text reads item 1 of n first.
		 */
		int index = 1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(FileLockChildActivity.this,
					null, getString(R.string.deleting));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// move each selected file's row into the trash table
			for (AppRecord appDetail : selectedItems) {
				// Progress goes through publishProgress so that onProgressUpdate changes the
				// dialog on the UI thread.
				publishProgress(String.format(
						getString(R.string.deleting_items),
						(index++),
						selectedItems.size()));
				// Each row is copied whole into trashtable before it is removed from lockedfiles,
				// so its paths and metadata survive; no file on disk is touched here.
				ContentValues values = new ContentValues();
				values.put("fileid", appDetail.getLabel());
				values.put("filepath", appDetail.getPackageName());
				values.put("lockedfilepath", appDetail.getIconPath());
				values.put("foldername", appDetail.getDataDir());
				values.put("filename", appDetail.getSourceDir());
				values.put("datestring", appDetail.getLastUsed());
				values.put("filesize", appDetail.getCacheSize());
				values.put("thumbnailpath", appDetail.getCategory());
				values.put("duration", appDetail.getVersion());
				dbHelper.insertRow(values, "trashtable");
				dbHelper.deleteByFileId("lockedfiles",
						appDetail.getLabel());

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			if (progressDialog != null) {
				progressDialog.setMessage(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(FileLockChildActivity.this,
					getString(R.string.successfully_deleted),
					Toast.LENGTH_LONG).show();
			// Reload comes before leaving selection mode, and reloadItems has already emptied
			// selectedItems by the time the buttons are hidden.
			reloadItems();
			setSelectionMode(false, false);
			updateTitle();
			// Any active search is ended so the refreshed list shows the whole folder rather than
			// stale filteredItems.
			if (isSearching) {
				MenuItemCompat.collapseActionView(searchItem);
				isSearching = false;
			}

			updateListView();
		}
	}

	/**
	 * For each selected record, moves the hidden file storageRoot/.valtavio/<fileid> to
	 * storageRoot/FileLocker/<folder>/<filename> and removes its lockedfiles row, with progress
	 * shown in the shared dialog.
	 */
	private class UnlockTask extends AsyncTask<Void, String, Void>
	{
		int index = 1;

		@Override
		protected Void doInBackground(Void... params) {
			for (AppRecord appDetail : selectedItems) {
				publishProgress(String.format(
						getString(R.string.unlocking_items),
						(index++),
						selectedItems.size()));
				// The storage root is found from the fileid, so items on different volumes each go
				// back to their own volume.
				String storageRoot = StorageUtils
						.findStorageRootByName(appDetail.getLabel());
				File folder = new File(storageRoot + "/FileLocker/"
						+ appDetail.getDataDir());
				// Creates FileLocker and then the folder directory when missing; if the folder
				// still does not exist afterwards, that item is skipped and its row kept.
				if (!folder.exists()) {
					FileOps.createDirectory(new File(storageRoot + "/FileLocker"));
					FileOps.createDirectory(new File(storageRoot
							+ "/FileLocker/"
							+ appDetail.getDataDir().trim()));
				}
				if (folder.exists()) {
					// move the hidden locked file back to the visible folder; its row goes once
					// the file is there
					if (FileOps.moveFile(storageRoot + "/.valtavio/"
							+ appDetail.getLabel(), storageRoot + "/FileLocker/"
							+ appDetail.getDataDir() + "/"
							+ appDetail.getSourceDir()))
						dbHelper.deleteByFileId(
								"lockedfiles",
								appDetail.getLabel());
					// Asks the media scanner to index the restored file so other apps can see it;
					// the completion callback does nothing.
					MediaScannerConnection
							.scanFile(
									FileLockChildActivity.this,
									new String[] { storageRoot + "/FileLocker/"
											+ appDetail.getDataDir() + "/"
											+ appDetail.getSourceDir() },
									null, new MediaScannerConnection.OnScanCompletedListener() {
										public void onScanCompleted(
												String path, Uri uri) {
										}
									});
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(FileLockChildActivity.this,
					null, getString(R.string.loading));
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			if (progressDialog != null) {
				progressDialog.setMessage(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(FileLockChildActivity.this,
					getString(R.string.successfully_unlocked),
					Toast.LENGTH_LONG).show();
			// A second toast shows the secondary storage path followed by /FileLocker.
			Toast.makeText(
					FileLockChildActivity.this,
					StorageUtils.getSecondaryStorage() + "/FileLocker",
					Toast.LENGTH_LONG)
					.show();
			reloadItems();
			setSelectionMode(false, false);
			updateTitle();
			if (isSearching) {
				MenuItemCompat.collapseActionView(searchItem);
				isSearching = false;
			}

			updateListView();
		}
	}

	/**
	 * Filters allItems into filteredItems by a case-insensitive substring match on the filename
	 * field, then refreshes the views.
	 */
	private class SearchRunnable implements Runnable
	{
		private String query;

		public SearchRunnable(String query) {
			this.query = query;
		}

		@Override
		public void run() {
			filteredItems.clear();
			// The query is lowercased once per run; each filename is lowercased for the
			// comparison, so "IMG" matches "img_1.jpg".
			query = query.toLowerCase();
			for (AppRecord appDetail : allItems) {
				if (appDetail.getSourceDir().toLowerCase().contains(query)) {
					filteredItems.add(appDetail);
				}
			}
			updateListView();
		}
	}
}
