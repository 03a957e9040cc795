package u2

import android.content.Intent
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

/** Base of the newer version's screens: back goes through backPressed(), which subclasses extend. */
open class BaseActivity : AppCompatActivity() {
    private var resultCallback: (() -> Unit)? = null

    open fun backPressed() {
        finish()
    }

    @Deprecated("Back is handled by backPressed()")
    override fun onBackPressed() {
        backPressed()
    }

    /** Hides the action bar's home icon. */
    fun setActionBarIconGone(actionBar: ActionBar?) {
        actionBar?.setDisplayShowHomeEnabled(false)
    }

    /** Starts a screen; onReturn runs when it returns, whatever its result. */
    fun startActivityForResult(intent: Intent, onReturn: () -> Unit) {
        resultCallback = onReturn
        startActivityForResult(intent, RESULT_CALLBACK_REQUEST)
    }

    @Deprecated("Results come back through the callbacks")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_CALLBACK_REQUEST) {
            resultCallback?.invoke()
            resultCallback = null
        }
    }

    companion object {
        private const val RESULT_CALLBACK_REQUEST = 7301
    }
}
