/*
 * A callback that marks the login prompt as no longer showing.
 */
package kk.lock

class CancelLoginAction(private val activity: LoginActivity) : () -> Unit {
    override fun invoke() { onCancel() }

    private fun onCancel() {
        activity.setPromptShowing(false)
    }
}
