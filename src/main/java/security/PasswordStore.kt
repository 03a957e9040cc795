package security

import android.content.ContentValues
import kk.filelock.MyApplication
import valtavio.commonutils.LockedFileDatabase

/** The PIN, in the store the PIN login keeps it: the one row of logininfo. */
object PasswordStore {
    private fun database() = LockedFileDatabase(MyApplication.getContext())

    fun getPassword(): String = prefs.PasswordStore.getSavedPassword()

    fun clearPassword() {
        database().deleteAllRows("logininfo")
    }

    fun savePassword(pin: String, date: String) {
        database().insertRow(ContentValues().apply {
            put("password", pin)
            put("datetxt", date)
        }, "logininfo")
    }
}
