/*
 * Shows the trash items from TrashManager as a grid or a list. The user can tap items to select
 * them, restore the selected ones, or remove everything. loadTrash fills the shared lists on an IO
 * thread, and updateList and updateTitle then read them on the main thread. Every restore or
 * delete ends with loadTrash, which also clears the selection. The layout choice is stored in
 * preferences under display_view_TrashContentsActivity and defaults to grid. The toolbar title
 * shows how many items are selected.
 */
package kk.filelock

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import inno.filelocker.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.AppUtils
import databinding.ActivityTrashBinding
import dialog.LoadingDialog
import ui.BaseAdActivity
import ui.TrashAdapter
import core.LayoutUtils
import core.TrashItem
import core.TrashManager
import helper.AdUtils
import helper.TrashRestorer

class TrashContentsActivity : BaseAdActivity() {

    /**
     * lateinit, so it must be set in onCreate before any view access.
     */
    private lateinit var binding: ActivityTrashBinding
    private var viewToggleItem: MenuItem? = null
    private var adapter: TrashAdapter? = null
    /**
     * Set in onCreate, so the first onResume passes its negation to resumeAds. It is then cleared,
     * and every later resume passes true.
     */
    private var adLoaded: Boolean = false
    /**
     * Flipped by toggleSelectAll and reset to false by each reload.
     */
    private var allSelected: Boolean = false
    private val items = ArrayList<TrashItem>()
    private val selectedItems = ArrayList<TrashItem>()
    private val folderItems = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTrashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setActionBarIconGone(supportActionBar)
        bindClickListeners()
        loadBannerAd(binding.adViewContainer)
        adLoaded = AdUtils.isAdLoaded(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_trash, menu)
        viewToggleItem = menu.findItem(R.id.item_view_type)
        // The label names the layout a tap will switch to: while grid is shown it offers list, and
        // the other way round.
        viewToggleItem?.title = getString(
            if (isGridView())
                R.string.view_list
            else
                R.string.view_grid
        )
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()

            R.id.item_view_type -> {
                if (isGridView()) {
                    setGridView(false)
                    viewToggleItem?.title = getString(R.string.view_grid)
                    // The saved choice has just flipped, so updateList sees that the adapter's
                    // isGrid does not match and builds a new adapter and layout manager.
                    updateList()
                } else {
                    setGridView(true)
                    viewToggleItem?.title = getString(R.string.view_list)
                    updateList()
                }
            }

            R.id.item_select_all -> toggleSelectAll()
        }
        // Returns super's result for every item, including the ones handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        resumeAds(!adLoaded)
        adLoaded = false
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so changes made elsewhere appear when the user returns, and any
        // selection is dropped.
        loadTrash()
    }

    /**
     * Despite its name, restores each selected item: TrashRestorer runs on its path under the
     * root's .valtavio folder, then the item is removed from TrashManager.
     */
    private fun deleteSelected() {
        lifecycleScope.launch(Dispatchers.Main) {

            val dialog = LoadingDialog(this@TrashContentsActivity)
            dialog.show()

            withContext(Dispatchers.IO) {

                selectedItems.forEachIndexed { index, item ->

                    withContext(Dispatchers.Main) {
                        // The format gets the one-based index and the total, so three items show
                        // steps 1, 2 and 3 of 3.
                        dialog.updateMessage(
                            String.format(
                                getString(R.string.restore_progress),
                                index + 1,
                                selectedItems.size
                            )
                        )
                    }

                    val rootPath = getRootPath(item.getPath())

                    TrashRestorer.execute(
                        "$rootPath/.valtavio/${item.getPath()}"
                    )

                    // Runs right after the restore call, which returns nothing to check.
                    TrashManager.remove(item.getPath())
                }
            }

            // The toast and the reload run in the callback passed to close.
            dialog.close {
                AppUtils.showToast(
                    this@TrashContentsActivity,
                    getString(R.string.restored_succesfully)
                )

                loadTrash()
            }
        }
    }

    private fun isGridView(): Boolean {
        // Defaults to true, so a screen with no saved choice shows a grid.
        return AppUtils.getPreferences(this)
            .getBoolean("display_view_TrashContentsActivity", true)
    }

    private fun toggleItem(item: TrashItem, view: View) {

        val iconSelected = view.findViewById<ImageView>(R.id.imageViewOptionSelection)
        val btnDetails = view.findViewById<ImageView>(R.id.btnDetails)

        // The selected state lives on the item itself. The check icon and the details button show
        // only while it is selected.
        if (item.isSelected()) {

            item.setSelected(false)

            iconSelected.visibility = View.GONE
            btnDetails.visibility = View.GONE

            selectedItems.remove(item)

            updateTitle()

        } else {

            item.setSelected(true)

            iconSelected.visibility = View.VISIBLE
            btnDetails.visibility = View.VISIBLE

            selectedItems.add(item)

            updateTitle()
        }
    }

    private fun loadTrash() {

        lifecycleScope.launch(Dispatchers.Main) {

            // Both the list and the empty view are hidden while loading. updateList checks the
            // progress bar's visibility to decide what to reveal.
            binding.recyclerView.visibility = View.GONE
            binding.emptyView.visibility = View.GONE
            binding.loadingProgress.visibility = View.VISIBLE

            withContext(Dispatchers.IO) {

                items.clear()
                selectedItems.clear()
                folderItems.clear()
                // Resetting this makes the next select-all tap select everything again.
                allSelected = false

                folderItems.addAll(TrashManager.getFolders())

                items.addAll(TrashManager.getItems())
            }

            // The progress bar is hidden before updateList so that its visibility check shows
            // either the list or the empty view.
            binding.loadingProgress.visibility = View.GONE

            updateTitle()
            updateList()
        }
    }

    private fun deleteAll() {

        lifecycleScope.launch(Dispatchers.Main) {

            val dialog = LoadingDialog(this@TrashContentsActivity)
            dialog.show()

            withContext(Dispatchers.IO) {

                // Reads TrashManager's items again instead of the loaded list, so every item in
                // the trash is removed.
                TrashManager.getItems()
                    .forEach {
                        TrashManager.remove(it.getPath())
                    }
            }

            dialog.close {

                AppUtils.showToast(
                    this@TrashContentsActivity,
                    getString(R.string.deleted_succesfully)
                )

                loadTrash()
            }
        }
    }

    private fun toggleSelectAll() {

        allSelected = !allSelected

        if (allSelected) {

            // Cleared first so items that were already selected are not added a second time.
            selectedItems.clear()

            items.forEach {
                it.setSelected(true)
                selectedItems.add(it)
            }

        } else {

            selectedItems.clear()

            items.forEach {
                it.setSelected(false)
            }
        }

        // Redraws with the new flags. The current adapter is reused when the layout has not
        // changed.
        updateList()
        updateTitle()
    }

    private fun bindClickListeners() {

        binding.btnDeleteSelected.setOnClickListener {

            // A tap with nothing selected does nothing.
            if (selectedItems.isNotEmpty()) {

                val message = String.format(
                    getString(R.string.are_you_sure),
                    selectedItems.size
                )

                AppUtils.showConfirmDialog(
                    this,
                    getString(R.string.app_name),
                    message,
                    getString(R.string.Ok),
                ) {
                    deleteSelected()
                }
            }
        }

        binding.btnDeleteAll.setOnClickListener {
            // Unlike deleting the selection, this path has no confirmation dialog. deleteAll
            // starts its own coroutine.
            lifecycleScope.launch(Dispatchers.Main) { deleteAll() }
        }
    }

    private fun setGridView(value: Boolean) {

        val prefs = AppUtils.getPreferences(this)

        prefs.edit {
            putBoolean("display_view_TrashContentsActivity", value)
        }
    }

    private fun updateList() {
        if (items.isNotEmpty()) {

            if (isGridView()) {

                // A new grid adapter and layout manager are built only when there is no adapter or
                // the current one is a list. Otherwise the existing adapter gets the items and a
                // full refresh.
                if (adapter == null || adapter?.isGrid() == false) {

                    // The span count is computed when the grid layout manager is built.
                    binding.recyclerView.layoutManager =
                        GridLayoutManager(this, LayoutUtils.getSpanCount(this, false))

                    adapter = TrashAdapter(this, items, true)

                    binding.recyclerView.adapter = adapter

                    adapter?.setOnItemClickListener { item, v ->
                        toggleItem(item, v)
                    }

                } else {

                    adapter?.updateItems(items)
                    adapter?.notifyDataSetChanged()
                }

            } else {

                // This is the mirror case: a new list adapter is built when there is no adapter or
                // the current one is a grid.
                if (adapter == null || adapter?.isGrid() == true) {

                    binding.recyclerView.layoutManager =
                        LinearLayoutManager(
                            this,
                            LinearLayoutManager.VERTICAL,
                            false
                        )

                    adapter = TrashAdapter(this, items, false)

                    binding.recyclerView.adapter = adapter

                    adapter?.setOnItemClickListener { item, v ->
                        toggleItem(item, v)
                    }

                } else {

                    adapter?.updateItems(items)
                    adapter?.notifyDataSetChanged()
                }
            }

            binding.emptyView.visibility = View.GONE

            // The list appears only when loading is finished.
            binding.recyclerView.visibility =
                if (binding.loadingProgress.visibility != View.VISIBLE)
                    View.VISIBLE
                else
                    View.GONE

        } else {

            // With no items, only the empty view changes. The list stays hidden, as loadTrash left
            // it.
            binding.emptyView.visibility =
                if (binding.loadingProgress.visibility != View.VISIBLE)
                    View.VISIBLE
                else
                    View.GONE
        }
    }

    private fun updateTitle() {

        // With one or more items selected, the title shows their count through delete_count.
        // Otherwise it shows the app name.
        if (selectedItems.isNotEmpty()) {

            supportActionBar?.title =
                String.format(
                    getString(R.string.delete_count),
                    selectedItems.size
                )

        } else {

            supportActionBar?.title =
                getString(R.string.app_name)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The list is refreshed with the current layout choice.
        updateList()
    }
}
