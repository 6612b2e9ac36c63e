/*
 * Lets a picker dialog tell its parent that it was cancelled or dismissed.
 */
package jp.solvolin.android.lib.dialog;

public interface PickerCancelListener {
    void onCancel();

    void onDismiss();
}
