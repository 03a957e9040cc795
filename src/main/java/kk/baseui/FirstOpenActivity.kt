/*
 * Serves as the entry screen that picks the first real screen and then closes itself. On creation
 * it starts a background pass that converts the old lock-type preference into the pattern_lock or
 * pin_lock value that LockTypeStore keeps. It then routes at once: a stored password sends the user to
 * pattern or PIN login, and otherwise to WelcomeActivity.
 */
package kk.baseui

import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import com.kk.android.lockpattern.LockPatternActivity
import debug.DebugLog
import inno.filelocker.R
import kk.filelock.LoginActivity
import kk.filelock.LoginPatternActivity
import kk.filelock.WelcomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import prefs.PatternFile
import prefs.LockTypeStore
import prefs.PasswordStore
import utils.AppUtils

class FirstOpenActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_open)
        DebugLog.log("Start the App")

        // Fix up the stored lock screen type in the background.
        val context = this
        MainScope().launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // The corrected flag is set before the new value is written, so the conversion
                // runs only while that flag is unset. A pattern setting maps to pattern_lock, and
                // any other stored or default value maps to pin_lock.
                if (!LockTypeStore.isLockTypeCorrected(context))
                {
                    DebugLog.log("Lock screen type value corrected")
                    LockTypeStore.setLockTypeCorrected(context, true)
                    if (AppUtils.getPrefs(context).getString("locktype", context.getString(R.string.disable))==context.getString(R.string.setting_pattern))
                    { LockTypeStore.setLockType(context, "pattern_lock") }
                    else
                    { LockTypeStore.setLockType(context, "pin_lock") }
                }
            }
        }

        // A saved password means the user has to log in first.
        if (PasswordStore.getSavedPassword().isNotEmpty())
        {
            if (LockTypeStore.isPatternLock(context))
            {
                // Pattern login opens in compare mode with the saved pattern attached, so
                // LoginPatternActivity can check the drawn pattern against it.
                val intent = Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context, LoginPatternActivity::class.java)
                intent.putExtra(LockPatternActivity.EXTRA_PATTERN, PatternFile.loadPattern(context))
                startActivity(intent)
            }
            else
            { AppUtils.launchActivity(context, LoginActivity::class.java) }
        }
        else
        { AppUtils.launchActivity(this, WelcomeActivity::class.java) }

        // Finishing removes this screen from the back stack, so pressing Back on the next screen
        // does not return here.
        finish()
    }

}
