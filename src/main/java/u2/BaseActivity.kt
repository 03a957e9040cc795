package u2

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

/** Base of the newer version's screens: back goes through backPressed(), which subclasses extend. */
open class BaseActivity : AppCompatActivity() {

    open fun backPressed() {
        finish()
    }

    @Deprecated("Back is handled by backPressed()")
    override fun onBackPressed() {
        backPressed()
    }

    /** Hides the action bar's home icon and its own title: the screens show a title view of their own. */
    fun setActionBarIconGone(actionBar: ActionBar?) {
        actionBar?.setDisplayShowHomeEnabled(false)
        actionBar?.setDisplayShowTitleEnabled(false)
    }
}
