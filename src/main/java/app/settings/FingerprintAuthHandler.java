/*
 * Wraps FingerprintManager authentication. startListening begins a scan with a fresh
 * CancellationSignal, and the framework then calls back into the overridden methods, each of which
 * forwards the outcome to the AuthListener as onSuccess or onError. The cancelled flag set by
 * stopListening suppresses the error the framework reports after a cancellation, so a deliberate
 * stop is not passed on as a failure.
 */
package app.settings;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    private final AuthListener listener;
    private CancellationSignal cancellationSignal;
    private boolean cancelled;

    public FingerprintAuthHandler(FingerprintManager fingerprintManager, AuthListener listener) {
        this.fingerprintManager = fingerprintManager;
        this.listener = listener;
    }

    /**
     * Each call replaces the signal and resets cancelled, so stopListening always cancels the most
     * recent scan.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public boolean isAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!cancelled) {
            listener.onError(errString.toString());
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger and help hints also reach onError, so the listener can tell them apart
        // from terminal errors only by the message text; the framework keeps scanning after these
        // two events.
        listener.onError("onAuthenticationFailed");
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        listener.onError(helpString.toString());
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onSuccess();
    }

    public interface AuthListener {
        void onSuccess();

        void onError(String errorMessage);
    }
}
