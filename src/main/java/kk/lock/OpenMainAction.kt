/*
 * A callback that asks the login activity to open its main screen.
 */
package kk.lock

class OpenMainAction(private val activity: LoginActivity) : () -> Unit {
    override fun invoke() { onConfirm() }

    private fun onConfirm() {
        activity.invokeOpenMainScreen()
    }
}
