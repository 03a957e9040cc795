/*
 * Clears the login container, then after 200 ms on the main handler sets the failed-attempts
 * status text.
 */
package kk.lock

import p2.AppUtils

class LoginResultAction(private val activity: LoginActivity, private val redirect: Boolean) : () -> Unit {
    override fun invoke() { refreshView() }

    private fun refreshView() {
        activity.getBinding().container.removeAllViews()
        activity.getMainHandler().postDelayed({
            applyResult(activity, redirect)
        }, 200)
    }
}

/**
 * The constructor's redirect flag arrives here as wrongPassword.
 */
private fun applyResult(activity: LoginActivity, wrongPassword: Boolean) {
    activity.getBinding().statusText.text = activity.getString(R.string.no_of_failed_attempts)
    if (wrongPassword) {
        // When set, it hides the login UI, opens the attempt screen and finishes this activity.
        activity.setLoginUiShown(false)
        AppUtils.openActivity(activity, PasswordAttemptActivity::class.java)
        activity.finish()
    }
}
