/*
 * Loads the stored items and passcode into the login activity, then swaps in a lockout manager
 * created for it.
 */
package kk.lock

import v2.TrashManager

suspend fun loadLoginState(activity: LoginActivity) {
    activity.setItems(TrashManager.loadItems())
    activity.setSavedPasscode(TrashManager.loadPasscode())
    activity.setLockoutManager(activity.getLockoutManager().createFor(activity))
}
