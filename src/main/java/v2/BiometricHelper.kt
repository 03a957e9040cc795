/*
 * Starts fingerprint listening only when the device has a fingerprint service and the handler
 * reports it available, calling back only on success.
 */
package v2

import android.app.Activity
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import app.settings.FingerprintAuthHandler

/** Fingerprint unlock of the pattern login, through the app's FingerprintAuthHandler. */
class BiometricHelper(private val activity: Activity) {
    fun authenticate(onSuccess: () -> Unit) {
        val manager = activity.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager? ?: return
        val handler = FingerprintAuthHandler(manager, object : FingerprintAuthHandler.AuthListener {
            override fun onSuccess() = onSuccess()
            // Errors are dropped: the caller hears nothing unless a finger matches.
            override fun onError(message: String) {}
        })
        if (handler.isAvailable) handler.startListening(null)
    }
}
