/*
 * Walks the activity's selected items in order. For each one it updates the loading dialog's
 * progress on the main thread, deletes the item by name through TrashManager, and adds it back as
 * an item. The item's folder is created first when it is missing.
 */
package kk.filelock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import t2.LoadingDialog
import v2.TrashManager

class DeleteAllWorker(
    private val activity: TrashActivity,
    private val dialog: LoadingDialog
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.getSelectedItems().forEachIndexed { index, item ->
            withContext(Dispatchers.Main) {
                // Progress is one-based and reads the selection size on each step, so the third of
                // five items shows 3 and 5.
                dialog.setMessage(activity.getString(R.string.progress_delete_msg,
                    index + 1, activity.getSelectedItems().size))
            }
            TrashManager.deleteFile(item.name)

            // Make sure destination folder exists before adding
            if (!activity.getFolderItems().contains(item.folder) && item.folder != "default_no_folder") {
                TrashManager.createFolder(item.folder)
                // Recording the folder locally means later items in the same folder skip creating
                // it again.
                activity.getFolderItems().add(item.folder)
            }
            TrashManager.addItem(item)
        }
    }
}
