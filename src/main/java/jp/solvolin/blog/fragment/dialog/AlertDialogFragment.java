/*
 * Wraps a plain AlertDialog in a DialogFragment whose texts and ID travel in its arguments Bundle,
 * so they survive recreation of the fragment. Builder fills that Bundle and build attaches it.
 * onCreate reads the values back and picks the click listener, onCreateDialog builds the dialog
 * from them, and onClick forwards the pressed button with the dialog ID before dismissing. Only
 * non-empty texts become a title, message or button.
 */
package jp.solvolin.blog.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

/**
 * シンプルなAlertDialogのラッパー
 *
 */
public class AlertDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {
    private static final String TAG = "AlertDialogFragment";

    /**
     * ボタン押下のリスナ
     */
    public interface ButtonListener {
        /**
         * ボタンが押下された時に呼び出される
         *
         * @param dialogId value passed to setDialogId method
         * @param which    which button was clicked.
         */
        void onButtonClick(int dialogId, int which);
    }

    // 引数
    enum AlertArgKey {
        DIALOG_ID,
        TITLE,
        MESSAGE,
        POSITIVE_BUTTON,
        NEGATIVE_BUTTON,
        NEUTRAL_BUTTON,
        IS_PARENT_FRAGMENT,
        ;
    }

    // フラグメント生成用ビルダー
    public static final class Builder {
        /**
         * The setters fill this Bundle, and build hands it to the new fragment as its arguments.
         */
        Bundle args = new Bundle();

        /**
         * ボタンが押下された時に常にonButtonClickに返される値を設定（デフォルトは0）<br>
         * 1つのfragmentで複数のダイアログを表示する場合、識別する用途が使用可能
         *
         * @param dialogId 任意の値
         * @return builder
         */
        public final Builder setDialogId(int dialogId) {
            args.putInt(AlertArgKey.DIALOG_ID.toString(), dialogId);
            return this;
        }

        /**
         * タイトル文字列設定
         *
         * @param title タイトル
         * @return builder
         */
        public final Builder setTitle(String title) {
            args.putString(AlertArgKey.TITLE.toString(), title);
            return this;
        }

        /**
         * メッセージ設定
         *
         * @param message メッセージ
         * @return builder
         */
        public final Builder setMessage(String message) {
            args.putString(AlertArgKey.MESSAGE.toString(), message);
            return this;
        }

        /**
         * Positiveボタンの文字列設定
         *
         * @param positiveText positiveボタン文字列
         * @return builder
         */
        public final Builder setPositiveText(String positiveText) {
            args.putString(AlertArgKey.POSITIVE_BUTTON.toString(), positiveText);
            return this;
        }

        /**
         * Negativeボタンの文字列設定
         *
         * @param negativeText negativeボタン文字列
         * @return builder
         */
        public final Builder setNegativeText(String negativeText) {
            args.putString(AlertArgKey.NEGATIVE_BUTTON.toString(), negativeText);
            return this;
        }

        /**
         * 親fragmentを使用する時に設定する
         *
         * @return builder
         */
        public final Builder useParentFragment() {
            // Without this call the key is absent, getBoolean yields false, and the listener is
            // looked up on the activity instead.
            args.putBoolean(AlertArgKey.IS_PARENT_FRAGMENT.toString(), true);
            return this;
        }

        /**
         * フラグメント生成
         *
         * @return new AlertDialogFragment
         */
        public final AlertDialogFragment build() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }


    /**
     * Stays 0 when no ID was set, matching the default used in onCreate.
     */
    private int dialogId = 0;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String neutralText;

    private ButtonListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // With no arguments every field keeps its default and no listener is set, so
        // onCreateDialog builds a dialog with no title, message or buttons.
        if (args != null) {
            dialogId = args.getInt(AlertArgKey.DIALOG_ID.toString(), 0);
            title = args.getString(AlertArgKey.TITLE.toString());
            message = args.getString(AlertArgKey.MESSAGE.toString());
            positiveText = args.getString(AlertArgKey.POSITIVE_BUTTON.toString());
            negativeText = args.getString(AlertArgKey.NEGATIVE_BUTTON.toString());
            neutralText = args.getString(AlertArgKey.NEUTRAL_BUTTON.toString());

            boolean isParentFragment = args.getBoolean(AlertArgKey.IS_PARENT_FRAGMENT.toString());
            if (isParentFragment) {
                // getParentFragment is null for a fragment added directly to an activity.
                // instanceof then fails and listener stays null.
                Fragment fragment = getParentFragment();
                if (fragment instanceof ButtonListener) {
                    listener = (ButtonListener)fragment;
                }
            } else {
                FragmentActivity activity = getActivity();
                if (activity instanceof ButtonListener) {
                    listener = (ButtonListener)activity;
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログ生成
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 各項目を設定
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // Each button is added only when its text is non-empty, and all use this fragment as the
        // click handler. For example, with only a positive text the dialog has a single button.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, this);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, this);
        }
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, this);
        }

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the platform constant of the pressed button, such as
        // DialogInterface.BUTTON_POSITIVE. With no listener, a click only closes the dialog.
        if (listener != null) {
            listener.onButtonClick(dialogId, which);
        }
        // Every button closes the dialog, after the listener has been told.
        dismiss();
    }
}
