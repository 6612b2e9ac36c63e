/*
 * Shows a spinner with a message and, when allowed, lets the user cancel it, reporting the cancel
 * with the dialog ID. newInstance puts the ID, text and cancel flag in the arguments. onCreate
 * reads them and looks up a CancelListener, onCreateDialog builds the ProgressDialog, and onCancel
 * forwards the cancellation.
 */
package jp.solvolin.blog.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import jp.solvolin.blog.R;

/**
 * キャンセル可能なプログレス表示用ダイアログフラグメント
 *
 */
public class ProgressDialogFragment extends DialogFragment
        implements DialogInterface.OnCancelListener {
    private static final String TAG = "ProgressDialogFragment";

    /**
     * キャンセル時のリスナ
     */
    public interface CancelListener {
        /**
         * プログレスがキャンセルされた場合に呼びされる
         *
         * @param dialogId ダイアログ生成時に渡したID
         */
        void onCancelled(int dialogId);
    }

    /**
     * インスタンスを生成する
     *
     * @param dialogId ダイアログ識別のために使われるID
     * @param text 表示テキスト
     * @param enableCancel キャンセルを許可する
     * @return インスタンス
     */
    public static ProgressDialogFragment newInstance(int dialogId, String text, boolean enableCancel) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialogId", dialogId);
        args.putString("text", text);
        args.putBoolean("enableCancel", enableCancel);
        // newInstance always sets this flag, so fragments made here look for the listener on the
        // parent fragment, never on the activity.
        args.putBoolean("isParentFragment", true);
        fragment.setArguments(args);
        return fragment;
    }


    private int dialogId = 0;
    private String message;
    private boolean cancelable = false;
    private CancelListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            dialogId = args.getInt("dialogId", 0);
            message = args.getString("text");
            cancelable = args.getBoolean("enableCancel", false);
            boolean isParentFragment = args.getBoolean("isParentFragment");

            // getParentFragment is null for a fragment added straight to an activity's manager.
            // The listener then stays null and a cancel reports nothing.
            if (isParentFragment) {
                Fragment fragment = getParentFragment();
                if (fragment instanceof CancelListener) {
                    listener = (CancelListener)fragment;
                }
            } else {
                FragmentActivity activity = getActivity();
                if (activity instanceof CancelListener) {
                    listener = (CancelListener)activity;
                }
            }
        }
        // Null or empty text, or missing arguments, falls back to the standard please-wait string.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.dialog_please_wait);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        // The same flag is passed for both back-key and outside-touch cancellation.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only when the dialog is cancelled, not when it is dismissed, so dismiss calls such
        // as hideProgress in the category dialogs never reach the listener.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled(dialogId);
        }
    }
}
