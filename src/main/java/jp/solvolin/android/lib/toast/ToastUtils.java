/*
 * Shows short toasts one at a time. The last toast is kept in a static field and cancelled before
 * the next one is shown, so quick calls replace messages instead of queuing them.
 */
package jp.solvolin.android.lib.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast表示時のユーティリティ
 */
public class ToastUtils {

    private static final String TAG = "ToastUtils";
    /** 最後に表示したToastの情報 */
    private static Toast toast;

    private ToastUtils() {}

    /**
     * テキストを表示する.
     * 
     * @param context
     *            コンテキスト
     * @param msg
     *            表示するテキスト
     */
    public static void showToast(Context context, String msg) {

        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * 何も行わない.
     */
    public static void cancelToast() {

    }

}
