/*
 * Wraps an RxJava 1 Observable so that one shared, static progress spinner is shown when it is
 * subscribed and dismissed when it completes or errors. The first call to the transformer factory
 * builds the dialog from the given context. Later calls reuse that dialog until a termination
 * dismisses it and clears the field, so the next call builds a new one.
 */
package jp.solvolin.blog.util;

import android.app.ProgressDialog;
import android.content.Context;

import rx.Observable;

import jp.solvolin.blog.R;

public class ProgressDialogHelper {
    static final String TAG = "ProgressDialogHelper";

    /**
     * Shared by every transformer this class returns. It is null before the first call and again
     * after each dismissal.
     */
    public static ProgressDialog progressDialog;

    public static <T> Observable.Transformer<T, T> withProgressDialog(final Context context) {
        // The dialog is only configured when none exists yet, so a context passed while a dialog
        // is alive is ignored. The user cannot cancel it by tapping, so it stays up until the
        // stream terminates.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.dialog_please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        return observable -> observable
                .doOnSubscribe(() -> {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                })
                .doOnTerminate(() -> {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                });
    }
}
