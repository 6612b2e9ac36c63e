/*
 * Binds a CommentPermitTask to a NoPermitCommentDetailFragment, driving its progress display and
 * its listener from the task's result.
 */
package jp.solvolin.blog.fragment;

import android.content.Context;
import android.widget.Toast;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.CommentPermitTask;

/**
 * Runs the permit action for NoPermitCommentDetailFragment, showing its progress and closing the detail
 * when done.
 */
final class PermitCommentTask extends CommentPermitTask {

    final NoPermitCommentDetailFragment fragment;

    PermitCommentTask(
            final NoPermitCommentDetailFragment fragment, final Context context) {
        super(context);
        this.fragment = fragment;
    }
    @Override
    protected void onPreExecute() {
        this.fragment.showProgress();
    }

    @Override
    public void onPostExecute(final Integer results) {
        // Post-execute goes through onResult, so the parent's result handling runs first.
        onResult(results);
    }

    @Override
    public void onResult(final Integer delCount) {
        super.onResult(delCount);

        this.fragment.hideProgress();
        this.fragment.permitTask = null;

        // getString needs the fragment still attached to its activity when the result arrives.
        String msg;
        // A count of 0 or less, such as 0, reports an unknown error; 1 or more reports success.
        if (delCount <= 0) { // エラー
            msg = this.fragment.getString(R.string.comment_detail_permit_result_unknown_error);
        } else {
            msg = this.fragment.getString(R.string.comment_detail_permit_result_success);
        }
        Toast.makeText(this.applicationContext, msg, Toast.LENGTH_LONG).show();

        this.fragment.listener.onDetailClosed();
    }
}
