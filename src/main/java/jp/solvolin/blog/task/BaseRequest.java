/*
 * Gives request subclasses a cached BehaviorSubject and a blocking progress dialog.
 * prepareProgressDialog builds a spinner that the user cannot cancel. createTransformer wraps a
 * stream so that each subscription shows that dialog and each completion or error dismisses it and
 * clears the field. Both actions read request.progressDialog when they run, not when the
 * transformer is made, so the dialog from the latest prepareProgressDialog call is the one
 * affected. clearSubject drops both references so that the next request builds a new stream.
 */
package jp.solvolin.blog.task;

import android.app.ProgressDialog;
import android.content.Context;

import jp.solvolin.blog.R;
import rx.Observable;
import rx.subjects.BehaviorSubject;

public abstract class BaseRequest<T> {
    /**
     * Caches the result stream between calls. Subclasses reuse it while it is non-null, so late
     * subscribers attach to the same request and get its last value.
     */
    protected BehaviorSubject<T> subject;
    protected ProgressDialog progressDialog;

    /**
     * Only drops the references and does not dismiss a dialog that is showing.
     */
    public final void clearSubject() {
        subject = null;
        progressDialog = null;
    }

    /**
     * Replaces any earlier dialog on each call. Because back-press and outside touches cannot
     * cancel it, it stays up until DismissProgressAction runs.
     */
    protected final void prepareProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.dialog_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    protected final Observable.Transformer<T, T> createTransformer() {
        return new ProgressTransformer(this);
    }

    // Shows the progress dialog when the stream starts and dismisses it when it ends
    static final class ProgressTransformer implements Observable.Transformer {
        @SuppressWarnings("rawtypes")
        final BaseRequest request;

        ProgressTransformer(@SuppressWarnings("rawtypes") BaseRequest request) {
            this.request = request;
        }

        @Override @SuppressWarnings("unchecked")
        public final Object call(Object observable) {
            // doOnSubscribe fires once per subscriber. doOnTerminate fires on both onCompleted and
            // onError, so a failed request also removes the dialog.
            return ((Observable) observable).doOnSubscribe(new ShowProgressAction(this))
                    .doOnTerminate(new DismissProgressAction(this));
        }
    }

    static final class DismissProgressAction implements rx.functions.Action0 {
        final ProgressTransformer transformer;

        DismissProgressAction(ProgressTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public final void call() {
            // The null check covers a cleared or already dismissed dialog. Nulling it afterwards
            // makes a second termination do nothing.
            if (transformer.request.progressDialog != null && transformer.request.progressDialog.isShowing()) {
                transformer.request.progressDialog.dismiss();
                transformer.request.progressDialog = null;
            }
        }
    }

    static final class ShowProgressAction implements rx.functions.Action0 {
        final ProgressTransformer transformer;

        ShowProgressAction(ProgressTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public final void call() {
            // The isShowing check keeps a second subscriber from showing the same dialog again.
            if (transformer.request.progressDialog != null && !transformer.request.progressDialog.isShowing()) {
                transformer.request.progressDialog.show();
            }
        }
    }
}
