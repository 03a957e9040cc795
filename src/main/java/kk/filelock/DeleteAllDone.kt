/*
 * Shows the deleted-from-trash toast, then reloads the trash list in the activity.
 */
package kk.filelock

import p2.AppUtils

class DeleteAllDone(private val activity: TrashActivity) : () -> Unit {
    override fun invoke() { showAndReset() }

    private fun showAndReset() {
        val msg = activity.getString(R.string.deleted_from_trash)
        AppUtils.showToast(activity, msg)
        activity.runLoadTrash()
    }
}
