/*
 * Shared base for list-choice dialogs: at attach time it looks up a ChoiceCallback with
 * FragmentUtils.findAncestor and refuses to attach without one. Subclasses then report a chosen
 * index or a cancel, tagged with dialogId.
 */
package jp.solvolin.android.lib.dialog;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import jp.solvolin.android.lib.image.FragmentUtils;

public abstract class BaseChoiceDialogFragment extends DialogFragment {
    private static final String TAG = "BaseChoiceDialogFragment";

    /**
     * 選択された項目を親に通知するためのコールバック
     */
    ChoiceCallback callback;

    /**
     * 選択肢のデータ
     */
    protected String[] items;

    /**
     * ダイアログの識別ID。複数のダイアログを同時に表示させる場合には必要。
     */
    protected int dialogId = 0;

    public interface ChoiceCallback {
        void onChoiceSelected(int dialogId, int item);

        void onDialogCancelled();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throwing here means subclasses can call callback from their click and cancel handlers
        // without a null check.
        callback = FragmentUtils.findAncestor(this, ChoiceCallback.class);
        if (callback == null) {
            throw new IllegalStateException("Parent must implement fragment's callbacks.");
        }
    }

}
