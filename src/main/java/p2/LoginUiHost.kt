package p2

/** A login screen that shows its UI, and the biometric prompt, when the app comes to the front. */
interface LoginUiHost {
    fun showLoginUI()
    fun showBiometricDialog()
}
