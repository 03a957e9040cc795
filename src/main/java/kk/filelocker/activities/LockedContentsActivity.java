/*
 * Shows the user's locked files as a list or grid, narrowed either by a type filter picked in the
 * navigation drawer or by a search query, and lets the user select files to unlock, delete, move
 * or share. refreshList draws from one of three lists: searchResults while searching, listItems
 * under ALL_FILES, or filteredFiles, which is rebuilt from allFiles for the other filters.
 * FileListController loads the files and drives selection mode and the selection views, and the
 * listener and task helpers call back into the public fields. Actions that leave the screen on
 * purpose first clear the visible flag, because onPause finishes the activity whenever that flag
 * is still true.
 */
package kk.filelocker.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import inno.filelocker.R;
import kk.androidutils.InstanceMessageUtils;
import kk.androidutils.StoreUtils;
import kk.filelocker.commonui.BaseActivity;
import kk.filelocker.commonui.InfoActivity;
import kk.filelocker.commonui.NotificationActivity;
import kk.filelocker.commonui.PrefsActivity;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.PurchaseHelper;
import valtavio.commonutils.StorageUtils;
import kk.filelocker.model.FileItem;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.StorageAccess;
import valtavio.commonutils.UriUtils;
import valtavio.commonutils.DeviceUtils;

public class LockedContentsActivity extends BaseActivity {

	private final String TAG = "LockedContentsActivity";

	/**
	 * Source list for refreshList when no search is running and the filter is ALL_FILES; the
	 * drawer filters scan allFiles instead.
	 */
	public ArrayList listItems = new ArrayList();
	/**
	 * Filter rebuilds scan this list, and enterSelectionMode checks it for emptiness, so it must
	 * hold every locked FileItem regardless of the current view.
	 */
	public ArrayList allFiles = new ArrayList();
	public ArrayList filteredFiles = new ArrayList();
	/**
	 * Shown whenever searching is true, taking precedence over any type filter.
	 */
	public ArrayList searchResults = new ArrayList();
	/**
	 * FileItems whose selected flag is set; the selection paths keep the flag and this list in
	 * step, and exitSelectionMode clears both.
	 */
	public ArrayList selectedFiles = new ArrayList();
	/**
	 * Destination names for moving files; moveButtonClick converts them to a CharSequence array,
	 * so the elements must be CharSequence values.
	 */
	public ArrayList folders = new ArrayList();

	private ImageView noFilesImage;
	private ListView listView;
	private GridView gridView;
	private FloatingActionButton addFilesButton;

	private FloatingActionButton addFoldersButton;
	/**
	 * Created on the thread that builds the activity and used for the delayed first refresh, the
	 * recovery mail prompt and the debounced search.
	 */
	public Handler handler = new Handler();
	ProgressDialog progressDialog;

	public DisplayMetrics displayMetrics;

	public LockedFileDatabase fileHelper;

	public PurchaseHelper permissionHelper;

	/**
	 * Only one adapter is kept at a time; refreshList nulls the list adapter when it shows the
	 * grid, and the reverse.
	 */
	ListFileAdapter listAdapter = null;

	GridFileAdapter gridAdapter = null;

	private SearchRunnable searchRunnable;
	/**
	 * When true, refreshList and toggleSelectAll use searchResults whatever fileFilter says.
	 */
	boolean searching;
	public boolean selectionMode;
	/**
	 * False while an action mode is active, which makes onCreateOptionsMenu hide every menu item.
	 */
	private boolean normalMode = true;

	/**
	 * Size of each grid cell, passed to GridFileAdapter only when a new grid adapter is created.
	 */
	public int gridItemWidth;
	public int gridItemHeight;

	AdView adView;
	InterstitialAd interstitialAd;

	public FloatingActionMenu fabMenu;

	FileListController actionController;

	/**
	 * Cleared just before an intentional move to another screen so that onPause does not finish
	 * this activity; onPause and onStart set it back to true.
	 */
	public boolean visible;

	public boolean premium;


	public MenuItem infoMenuItem;
	public MenuItem selectAllMenuItem;
	public MenuItem cancelMenuItem ;
	public MenuItem editMenuItem ;
	public MenuItem displayViewMenuItem ;
	public MenuItem settingsMenuItem ;
	public MenuItem upgradeMenuItem ;
	public MenuItem rateUsMenuItem ;
	public MenuItem shareUsMenuItem;
	public MenuItem adsMenuItem;
	public RelativeLayout bottomLayout;

	/**
	 * Grid setup is repeated for the new configuration, and the list is rebuilt so that the
	 * adapters show the result.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		actionController.setupGridView(gridView);
		refreshList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views must be looked up and the controller created before initialize runs, because
		// initialize attaches listeners to these views and calls the controller.
		RelativeLayout rl = (RelativeLayout) View.inflate(this,
				R.layout.locked_content_activity, null);
		setContentLayout(rl);

		listView = (ListView) rl.findViewById(R.id.imageList);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));

		gridView = (GridView) rl.findViewById(R.id.imageGrid);
		gridView.setOnItemClickListener(new ItemClickListener(this));
		gridView.setOnItemLongClickListener(new ItemLongClickListener(this));

		bottomLayout = (RelativeLayout) rl.findViewById(R.id.bottomLayout);
		noFilesImage = (ImageView) rl.findViewById(R.id.imgNoFiles);
		fabMenu = (FloatingActionMenu) rl.findViewById(R.id.add_fab);

		addFilesButton = (FloatingActionButton) rl.findViewById(R.id.add_files);
		addFoldersButton = (FloatingActionButton) rl.findViewById(R.id.add_folders);

		fileHelper = new LockedFileDatabase(this);
		actionController = new FileListController(this);
		initialize();

	}

	private void initialize() {

		// A user counts as premium only when the saved purchase string equals "Success"; premium
		// users get no ads and no purchase helper.
		interstitialReady = false;
		premium = StorageUtils.loadSavedString(LockedContentsActivity.this)
				.equals("Success");

		adView = (AdView) findViewById(R.id.adView);
		if (!premium) {

			permissionHelper=new PurchaseHelper(LockedContentsActivity.this);
			adView.setAdListener(new AdListenerImpl(this));
			adView.loadAd(new AdRequest.Builder().build());

			// This reads isFirstTime before the block further down writes false, so the very first
			// launch never loads an interstitial.
			if (!prefs.getBoolean("isFirstTime", true)) {
				interstitialAd = new InterstitialAd(LockedContentsActivity.this);
				interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				interstitialAd.loadAd(new AdRequest.Builder()
						.build());
				interstitialAd.setAdListener(new InterstitialListenerImpl(this));
			}

		}

		setAdsEnabled(!premium);

		fabMenu.hideMenuButton(false);

		fabMenu.setClosedOnTouchOutside(true);
		// The list is refreshed again one second after startup, once the controller has had time
		// to load the files.
		handler.postDelayed(new DelayedRefreshTask(this), 1000);

		fabMenu.setOnMenuToggleListener(new MenuToggleListener(this));

		addFilesButton.setOnClickListener(new AddFilesClickListener(this));
		addFoldersButton.setOnClickListener(new AddFoldersClickListener(this));
		noFilesImage.setOnClickListener(new NoFilesClickListener(this));

		actionController.setupGridView(gridView);
		// The recovery mail prompt is scheduled 500 ms later only while no recovery_mail
		// preference has been stored.
		if (!prefs.contains("recovery_mail")) {
			handler.postDelayed(new RecoveryMailRunnable(this),500);
		}

		// On the first launch the display view is forced to list, which also matches the default
		// that refreshList uses.
		if (prefs.getBoolean("isFirstTime", true)) {
			prefs.edit().putBoolean("isFirstTime", false).commit();
			prefs.edit().putString("display_view", "list")
					.commit();
		}

		actionController.finishSetup();
	}

	/**
	 * Applies the same visibility to every item in the menu; onCreateOptionsMenu uses it to hide
	 * all items during an action mode.
	 */
	private void setAllItemsVisible(Menu menu, boolean visible) {

		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(visible);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu items are cached in public fields so that the controller can change them later.
		getMenuInflater().inflate(R.menu.locked_contents_activity_menu, menu);
		infoMenuItem = menu.findItem(R.id.action_info);
		selectAllMenuItem = menu.findItem(R.id.action_selectall);
		cancelMenuItem = menu.findItem(R.id.action_cancel);
		editMenuItem = menu.findItem(R.id.action_edit);
		displayViewMenuItem = menu.findItem(R.id.action_display_view);
		rateUsMenuItem = menu.findItem(R.id.action_rate_us);
		settingsMenuItem = menu.findItem(R.id.action_settings);
		upgradeMenuItem = menu.findItem(R.id.action_upgrade);
		shareUsMenuItem = menu.findItem(R.id.action_share_us);
		adsMenuItem = actionController.setupAdsMenuItem(menu,
				adsMenuItem);

		String displayView = prefs.getString("display_view",
				"list");
		// The toggle item is labelled with the mode it switches to, so the list view shows a "grid
		// view" title.
		if (displayView.equals("list")) {
			displayViewMenuItem.setTitle(getString(R.string.grid_view));
		} else {
			displayViewMenuItem.setTitle(getString(R.string.list_view));
		}



		setAllItemsVisible(menu, normalMode);

		// The controller leaves selection mode only on the first menu creation, once the menu
		// items it updates exist; later rebuilds skip this.
		if (menuInitPending) {
			actionController.setSelectionMode(false, false);
			menuInitPending = false;
		}

		return true;
	}



	public FileFilter fileFilter = FileFilter.ALL_FILES;
	public boolean menuInitPending = true;

	public boolean interstitialReady;

	/**
	 * Positions 1 to 6 choose a type filter and the rest open other screens. A filter is rebuilt
	 * only when it differs from the current one, so picking the active filter again does nothing.
	 */
	@Override
	public void onDrawerItemSelected(int position) {
		if (position==1){
			if (fileFilter != FileFilter.ALL_FILES) {
				fileFilter = FileFilter.ALL_FILES;
				refreshList();
				actionController.refreshSelectionViews();
			}
		}else if (position==2){
			// Example: with allFiles holding a.jpg and b.mp4, and isImageFile true only for a.jpg,
			// filteredFiles becomes [a.jpg] and refreshList shows that single item.
			if (fileFilter != FileFilter.PHOTOS) {
				fileFilter = FileFilter.PHOTOS;
				filteredFiles.clear();

				for (Object o : allFiles) {
					FileItem fileItem = (FileItem) o;
					if (FileOps.isImageFile(fileItem.getName())) {
						filteredFiles.add(fileItem);
					}
				}

				refreshList();
				actionController.refreshSelectionViews();
			}
		} else if (position==3){
			if (fileFilter != FileFilter.VIDEOS) {
				fileFilter = FileFilter.VIDEOS;
				filteredFiles.clear();

				for (Object o : allFiles) {
					FileItem fileItem = (FileItem) o;
					if (FileOps.isVideoFile(fileItem.getName())) {
						filteredFiles.add(fileItem);
					}
				}

				refreshList();
				actionController.refreshSelectionViews();
			}
		} else if (position==4){
			if (fileFilter != FileFilter.AUDIOS) {
				fileFilter = FileFilter.AUDIOS;
				filteredFiles.clear();

				for (Object o : allFiles) {
					FileItem fileItem = (FileItem) o;
					if (FileOps.isAudioFile(fileItem.getName())) {
						filteredFiles.add(fileItem);
					}
				}
				refreshList();
				actionController.refreshSelectionViews();
			}
		} else if (position==5){
			if (fileFilter != FileFilter.DOCUMENTS) {
				fileFilter = FileFilter.DOCUMENTS;
				filteredFiles.clear();

				for (Object o : allFiles) {
					FileItem fileItem = (FileItem) o;
					if (FileOps.isDocumentFile(fileItem.getName())) {
						filteredFiles.add(fileItem);
					}
				}
				refreshList();
				actionController.refreshSelectionViews();
			}
		} else if (position==6){
			// OTHERS is the complement of the four category checks, so each file falls either here
			// or in at least one of the other filters.
			if (fileFilter != FileFilter.OTHERS) {
				fileFilter = FileFilter.OTHERS;
				filteredFiles.clear();

				for (Object o : allFiles) {
					FileItem fileItem = (FileItem) o;
						if (!FileOps.isDocumentFile(fileItem.getName())
								&& !FileOps.isImageFile(fileItem.getName())
								&& !FileOps.isAudioFile(fileItem.getName())
								&& !FileOps.isVideoFile(fileItem.getName())) {
							filteredFiles.add(fileItem);
						}
				}
				refreshList();
				actionController.refreshSelectionViews();
			}
		} else if (position==7){
			visible=false;
			StoreUtils.openOtherApp(this, "com.inno.filemanager");
		} else if (position==8){
			visible=false;
			StoreUtils.openOtherApp(this, "inno.applocker");
		} else if (position==9){
			visible=false;
			StoreUtils.openOtherApp(this, "inno.cheetah_cleaner");
		} else if (position==10){
			visible=false;
			actionController.startUpgrade();
		}else if (position==11){
			visible=false;
			Intent intent = new Intent(this, PrefsActivity.class);
			startActivityForResult(intent, 0);
		}
		else if (position==12){
			visible=false;
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.appvendor.example/faq.php")));
		} else if (position==13){
			visible=false;
			startActivity(new Intent(this, InfoActivity.class));
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The drawer toggle gets first claim on the item; every other path returns true, including
		// the default case.
		if (getDrawerToggle().onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.action_info:
			visible=false;
			startActivityForResult(new Intent(this, NotificationActivity.class), 0);
			break;

		case R.id.action_selectall:
			toggleSelectAll(item);
			break;

		case R.id.action_cancel:
			exitSelectionMode();
			break;

		case R.id.action_edit:
			enterSelectionMode();
			break;

		case R.id.action_display_view:
			String displayView = prefs.getString("display_view",
					"list");
			// The choice is saved in preferences before refreshList runs, because refreshList
			// reads display_view to decide which view to build.
			if (displayView.equals("list")) {
				displayView = "grid";
				prefs.edit().putString("display_view", displayView)
						.commit();
				displayViewMenuItem.setTitle(getString(R.string.list_view));
				refreshList();
			} else {
				displayView = "list";
				prefs.edit().putString("display_view", displayView)
						.commit();
				displayViewMenuItem.setTitle(getString(R.string.grid_view));
				refreshList();
			}
			break;

		case R.id.action_settings:
			visible=false;
			Intent intent = new Intent(this, PrefsActivity.class);
			startActivityForResult(intent, 0);
			break;

		case R.id.action_upgrade:
			visible=false;
			actionController.startUpgrade();
			break;

		case R.id.action_rate_us:
			visible=false;
			StoreUtils.rateToStore(this);
			// Records that the rate action was chosen by storing true under the status preference.
			prefs.edit().putBoolean("status", true).commit();
			break;

		case R.id.action_share_us:
			visible=false;
			StoreUtils.shareThisAppLink(this, getString(R.string.share_app_msg));
			break;

		default:
			super.onOptionsItemSelected(item);
			break;
		}
		return true;
	}

	/**
	 * The current title decides whether to select or unselect, and either choice acts only on the
	 * list now shown, using the same order of sources as refreshList.
	 */
	private void toggleSelectAll(MenuItem item) {
		if (item.getTitle().toString()
				.equals("Select all")) {
			selectedFiles.clear();
			for (Object o : searching ? searchResults : fileFilter == FileFilter.ALL_FILES ? listItems : filteredFiles) {
				FileItem file = (FileItem) o;
				file.setSelected(true);
				selectedFiles.add(file);
			}
			item.setTitle("Unselect all");
			item.setIcon(R.drawable.unselect_all);
		} else {
			// Unselecting removes only the items now shown, so selections made under another
			// filter or search stay in selectedFiles.
			for (Object o : searching ? searchResults : fileFilter == FileFilter.ALL_FILES ? listItems : filteredFiles) {
				FileItem file = (FileItem) o;
				file.setSelected(false);
				selectedFiles.remove(file);
			}
			item.setTitle("Select all");
			item.setIcon(R.drawable.select_all);
		}

		refreshList();
		actionController.refreshSelectionViews();
	}

	/**
	 * Emptiness is judged on allFiles, not on the shown list, so a filter that shows nothing can
	 * still enter selection mode.
	 */
	private void enterSelectionMode() {

		if (allFiles.size() == 0) {
			Toast.makeText(
					LockedContentsActivity.this,
					getString(R.string.there_is_no_files_edit),
					Toast.LENGTH_LONG).show();
		} else {
			// Any previous selection is dropped before the controller switches modes, so each
			// selection session starts empty.
			selectedFiles.clear();
			actionController.setSelectionMode(true, true);
			refreshList();

		}
	}

	/**
	 * The selected flags are cleared before the list is emptied, because the FileItem objects stay
	 * in the shown lists and would keep their check marks otherwise.
	 */
	void exitSelectionMode() {
		actionController.setSelectionMode(false, false);
		refreshList();
		for (Object o : selectedFiles) {
			FileItem file = (FileItem) o;
			file.setSelected(false);
		}
		selectedFiles.clear();

		actionController.refreshSelectionViews();
	}

	/**
	 * Picks the source list in the order searching, then ALL_FILES, then filteredFiles. It shows
	 * the list or the grid according to display_view, and shows the no-files image when the source
	 * list is empty.
	 */
	public void refreshList() {

		ArrayList fileList = new ArrayList();

		if (searching) {
			fileList = searchResults;
		} else if (fileFilter==FileFilter.ALL_FILES){
			fileList = listItems;
		}else {
			fileList = filteredFiles;
		}

		if (fileList != null && fileList.size() > 0) {

			gridAdapter = null;
			gridView.setAdapter(null);
			gridView.setVisibility(View.GONE);

			String displayView = prefs.getString("display_view",
					"list");

			if (displayView.equals("list")) {
				// An adapter is created only when none exists; otherwise the existing one gets the
				// new items and the current selectionMode and is told to redraw.
				if (listAdapter == null && listView.getAdapter() == null) {
					listAdapter = new ListFileAdapter(this,
							fileList, selectionMode);
					listView.setAdapter(listAdapter);
				} else {
					listAdapter.setItems(fileList, selectionMode);
					listAdapter.notifyDataSetChanged();
				}
				noFilesImage.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				listAdapter = null;
				listView.setAdapter(null);
				listView.setVisibility(View.GONE);

				if (gridAdapter == null && gridView.getAdapter() == null) {
					gridAdapter = new GridFileAdapter(this,
							fileList, selectionMode, gridItemWidth,
							gridItemHeight);
					gridView.setAdapter(gridAdapter);
				} else {
					gridAdapter.setItems(fileList, selectionMode);
					gridAdapter.notifyDataSetChanged();
				}
				noFilesImage.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
		} else {
			noFilesImage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		}

	}

	/**
	 * Does nothing with no selection. Only the first selected file's storage root is checked: if
	 * it lies on the secondary storage root and write permission is missing, a message or access
	 * dialog is shown instead of the confirmation.
	 */
	private void showUnlockDialog() {
		if (selectedFiles.size() > 0) {
			if (StorageAccess.hasStorageTestRoot()) {
				String fileLocation=StorageUtils.findStorageRootFor(((FileItem) selectedFiles.get(0)).getPath());
				if (fileLocation.startsWith(StorageAccess.getStorageTestRoot())&&!StorageAccess.hasExternalStoragePermission()){
					// SD card is not writable yet
					if (DeviceUtils.isKitKat()) {
						// Show a message with OK button
						InstanceMessageUtils
								.showMessage(
										LockedContentsActivity.this,
										getString(R.string.Info),
										getString(R.string.kitkat_external_memory_msg),
										getString(R.string.Ok));
					} else {
						// Ask the user to grant access to the SD card
						visible=false;
						StorageAccess.showSdCardAccessDialog(LockedContentsActivity.this);
					}
					return;
				}
			}
			// The selection count is put into the localized prompt, for example 3 files gives a
			// message that names three.
			String unlockText = String.format(
					getString(R.string.you_are_selected_file_do_you_want_to_unlock),
					selectedFiles.size());
			AlertDialog.Builder builder = new AlertDialog.Builder(
					LockedContentsActivity.this);
			builder.setTitle(getString(R.string.unlock));
			builder.setMessage(unlockText);
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setPositiveButton(getString(R.string.unlock), new UnlockConfirmListener(this));
					builder.create().show();
		}
	}

	/**
	 * Uses the same storage check as showUnlockDialog, on the first selected file, before asking
	 * for confirmation of the delete.
	 */
	private void showDeleteDialog() {

		if (selectedFiles.size() == 0) {
			return;
		}

		if (StorageAccess.hasStorageTestRoot()) {
			String fileLocation=StorageUtils.findStorageRootFor(((FileItem) selectedFiles.get(0)).getPath());
			if (fileLocation.startsWith(StorageAccess.getStorageTestRoot())&&!StorageAccess.hasExternalStoragePermission()){
				// SD card is not writable yet
				if (DeviceUtils.isKitKat()) {
					// Show a message with OK button
					InstanceMessageUtils
							.showMessage(
									LockedContentsActivity.this,
									getString(R.string.Info),
									getString(R.string.kitkat_external_memory_msg),
									getString(R.string.Ok));
				} else {
					// Ask the user to grant access to the SD card
					visible=false;
					StorageAccess.showSdCardAccessDialog(LockedContentsActivity.this);
				}
				return;
			}
		}

		String deleteText = String.format(
				getString(R.string.you_are_selected_file_do_you_want_to_delete),
				selectedFiles.size());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.delete));
		builder.setMessage(deleteText);
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.delete), new DeleteConfirmListener(this));

		builder.create().show();
	}



	/**
	 * enterSelectionMode clears the selection first, so the item passed in ends up as the only
	 * selected one, and its check icon is shown directly on the row view passed in.
	 */
	public void selectItem(FileItem fileItem, View itemView) {
		enterSelectionMode();
		ImageView selectIcon = (ImageView) itemView
				.findViewById(R.id.multiselect_icon);
		selectIcon.setVisibility(View.VISIBLE);
		fileItem.setSelected(true);
		selectIcon.setImageResource(R.drawable.selected);
		selectedFiles.add(fileItem);
		actionController.refreshSelectionViews();
	}

	/**
	 * In selection mode a tap flips the item's selected state, its icon and its membership in
	 * selectedFiles together; outside selection mode the tap opens the file through the
	 * controller.
	 */
	public void toggleItemSelection(FileItem fileItem, View itemView) {
		if (selectionMode) {
			ImageView selectIcon = (ImageView) itemView
					.findViewById(R.id.multiselect_icon);
			if (fileItem.isSelected()) {
				fileItem.setSelected(false);
				selectIcon.setVisibility(View.GONE);
				selectedFiles.remove(fileItem);
				actionController.refreshSelectionViews();
			} else {
				fileItem.setSelected(true);
				selectIcon.setVisibility(View.VISIBLE);
				selectIcon.setImageResource(R.drawable.selected);
				selectedFiles.add(fileItem);
				actionController.refreshSelectionViews();
			}
		} else {
			actionController.openFile(fileItem);
		}
	}

	public void moveButtonClick(View view) {
		// Needs both a selection and at least one destination folder; otherwise the click is
		// ignored.
		if (selectedFiles.size() == 0 || folders.size() == 0) {
			return;
		}

		boolean canMove = true;

		// A single non-file entry in the selection blocks the whole move and shows a toast.
		for (Object o : selectedFiles) {
			FileItem fileItem = (FileItem) o;

			// Only files can be moved, not folders
			if (!fileItem.isFile()) {
				canMove = false;
				break;
			}
		}

		if (!canMove) {
			Toast.makeText(LockedContentsActivity.this,
					getString(R.string.cant_move_folder), Toast.LENGTH_LONG)
					.show();
			return;
		}

		// MoveFolderListener gets the same array, so it can map the index of the chosen row back
		// to a folder name.
		final CharSequence[] items = (CharSequence[]) folders
				.toArray(new CharSequence[folders.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				LockedContentsActivity.this);
		builder.setTitle(getString(R.string.choose_folder));
		builder.setItems(items, new MoveFolderListener(this, items));
		builder.create().show();
	}

	public void unLockButtonClick(View view) {
		showUnlockDialog();
	}

	public void deleteClick(View view) {
		showDeleteDialog();
	}

	/**
	 * Sharing runs in ShareTask and only when something is selected.
	 */
	public void shareButClicked(View view) {
		if (selectedFiles.size() == 0) {
			return;
		}
		new ShareTask(this).execute();
	}
	/**
	 * Invalidating the menu rebuilds it with normalMode false, which hides every item while the
	 * action mode is active.
	 */
	@Override
	public void onActionModeStarted(){
		normalMode = false;
		invalidateOptionsMenu();
		getSupportActionBar().setTitle(R.string.menu);
	}
	/**
	 * The controller re-applies the current selectionMode so that the selection views match the
	 * state after the action mode ends.
	 */
	@Override
	public void onActionModeEnded(){
		normalMode = true;
		actionController.setSelectionMode(selectionMode, false);
		getSupportActionBar().setTitle(R.string.app_name);
	}
	/**
	 * Locked files are reloaded each time the activity becomes visible, so changes made on other
	 * screens appear on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		visible = true;
		actionController.loadLockedFiles();
		refreshList();
		actionController.refreshSelectionViews();
	}

	/**
	 * If visible is still true, the user left without an intentional navigation, so the locked
	 * contents screen is closed. The flag is then reset so that the next pause is judged the same
	 * way, and any open progress dialog is dismissed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (visible){
			finish();
		}
		visible = true;
		if (progressDialog!=null){
			progressDialog.dismiss();

		}
		progressDialog=null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CacheCleanTask is started after the activity is torn down.
		new CacheCleanTask(this).start();
	}

	/**
	 * Debounces search: each change cancels the pending search and schedules a new one 500 ms
	 * later, so typing "a" then "ab" quickly runs the search only for "ab". Empty text ends the
	 * search and shows the filter view again.
	 */
	public void onSearchQueryChanged(String newText) {

		if (!TextUtils.isEmpty(newText)) {
			searching = true;
			if (searchRunnable != null) {
				handler.removeCallbacks(searchRunnable);
			}

			this.searchRunnable = new SearchRunnable(LockedContentsActivity.this,
					newText);
			handler.postDelayed(searchRunnable, 500);
		} else {
			this.searching = false;
			refreshList();
		}

	}

	@Override
	public void onBackPressed() {
		// Back leaves selection mode first; only a second press leaves the screen.
		if (selectionMode) {
			exitSelectionMode();
		} else {
			visible=false;
			// The interstitial is shown only when its listener has marked it ready; it exists only
			// for non-premium users after the first launch.
			if (interstitialReady){
				interstitialAd.show();
			}
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase helper gets the first chance at the result; when it handles it, nothing
		// else here runs.
		if (permissionHelper==null||!permissionHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
			// If this is from [Grant from external card] dialog
			if (requestCode == 42) {
				if (resultCode == RESULT_OK) {
					Uri treeUri = data.getData();
					String extPath = UriUtils.getTreeUriPath(treeUri);

					// The grant is kept only when the chosen tree is the secondary storage root
					// itself. The permission is made persistent and the tree URI and a granted
					// flag are stored for StorageAccess; any other folder brings up a prompt to
					// try again.
					if (StorageAccess.getStorageTestRoot().equals(extPath)) {
						getContentResolver().takePersistableUriPermission(
								treeUri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION
										| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						// Remember storage permission got in PERSISTED preferences
						prefs.edit()
								.putString(
										"storage_test_external_uri",
										treeUri.toString()).commit();
						prefs.edit()
								.putBoolean(
										"storage_test_external_storage_permission",
										true).commit();
					} else {
						InstanceMessageUtils
								.showMessage(
										LockedContentsActivity.this,
										getString(R.string.Info),
										getString(R.string.please_select_only_sdcard),
										getString(R.string.continue_txt),
										getString(R.string.cancel),
										new ContinueSdcardListener(this));
					}
				} else {
					// A cancelled or failed pick also offers to retry through RetrySdcardListener.
					InstanceMessageUtils
							.showMessage(
									LockedContentsActivity.this,
									getString(R.string.Info),
									getString(R.string.must_select_only_sdcard),
									getString(R.string.continue_txt),
									getString(R.string.cancel),
									new RetrySdcardListener(this));
				}

			} else if (resultCode == 1234) {
				setResult(1234, new Intent());
				finish();
			}
		}

	}

}
