package n2

import android.util.Log

/** The app's debug log: messages go to logcat while it is enabled. */
object DebugLog {
    private var logging = true

    fun setEnabled(enabled: Boolean) {
        logging = enabled
    }

    fun log(message: String) {
        if (logging) Log.d("DebugLog", message)
    }
}
