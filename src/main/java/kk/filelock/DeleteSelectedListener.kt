/*
 * A no-argument callback that starts the activity's delete-all run.
 */
package kk.filelock

class DeleteSelectedListener(private val activity: TrashActivity) : () -> Unit {
    override fun invoke() { onTrashCleared() }

    private fun onTrashCleared() {
        activity.runDeleteAll()
    }
}
