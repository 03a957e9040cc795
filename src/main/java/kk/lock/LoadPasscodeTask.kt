/*
 * A suspending call that returns the passcode loaded by TrashManager.
 */
package kk.lock

import v2.TrashManager

suspend fun loadPasscodeTask(): String = TrashManager.loadPasscode()
