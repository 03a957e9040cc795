package prefs

import android.content.Context
import android.preference.PreferenceManager
import inno.filelocker.R

/**
 * The lock type as the newer start screen reads it ("pattern_lock" or "pin_lock"), kept in the
 * app's one store of it: locktype, holding the enable or disable text as the lock settings write it.
 */
object LockTypeStore {
    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    fun isLockTypeCorrected(context: Context): Boolean = prefs(context).getBoolean("lock_type_corrected", false)

    fun setLockTypeCorrected(context: Context, corrected: Boolean) {
        prefs(context).edit().putBoolean("lock_type_corrected", corrected).apply()
    }

    fun setLockType(context: Context, lockType: String) {
        val value = if (lockType == "pattern_lock") R.string.enable else R.string.disable
        prefs(context).edit().putString("locktype", context.getString(value)).apply()
    }

    fun isPatternLock(context: Context): Boolean = security.PatternStore.isPatternEnabled(context)
}
