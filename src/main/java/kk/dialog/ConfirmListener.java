/*
 * Runs when the camera dialog's continue button is tapped.
 */
package kk.dialog;

public interface ConfirmListener {
    void onConfirm();
}
