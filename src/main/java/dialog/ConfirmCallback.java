/*
 * Receives a confirmation dialog's answer: onConfirm for OK, onCancel for the other button.
 */
package dialog;

public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}
