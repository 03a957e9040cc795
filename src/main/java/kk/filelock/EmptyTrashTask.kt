/*
 * Verifies the first selected item through the activity. If that passes, it asks the user to
 * confirm emptying the trash before starting the activity's empty-trash run.
 */
package kk.filelock

import kotlinx.coroutines.CoroutineScope
import p2.AppUtils

class EmptyTrashTask(private val activity: TrashActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With nothing selected it returns without verifying anything or showing a dialog.
        if (activity.getSelectedItems().isEmpty()) return
        // Only the first selected item is checked, not the whole selection.
        val ok = activity.verifyItem(activity.getSelectedItems().get(0).name)
        if (ok) {
            AppUtils.showConfirmDialog(activity,
                activity.getString(R.string.empty_trash_title),
                activity.getString(R.string.trash_empty_msg, activity.getSelectedItems().size),
                activity.getString(R.string.empty_trash_title))
            {
                activity.runEmptyTrash()
            }
        }
    }
}
