package prefs

import kk.filelock.MyApplication
import valtavio.commonutils.LockedFileDatabase

/** The saved PIN (the logininfo row); empty when none is saved yet. */
object PasswordStore {
    fun getSavedPassword(): String {
        val db = LockedFileDatabase(MyApplication.getContext()).helper.readableDatabase
        val pin = db.rawQuery("select password from logininfo", null).use { if (it.moveToFirst()) it.getString(0) else "" }
        db.close()
        return pin
    }
}
