/*
 * Ties a NoPermitCommentDeleteTask run to the detail fragment. Progress shows before the run. When
 * a count arrives, it hides progress, clears the fragment's deleteTask, shows a success or failure
 * toast, and asks the host to close the detail.
 */
package jp.solvolin.blog.fragment;

import android.content.Context;
import android.widget.Toast;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.NoPermitCommentDeleteTask;

/**
 * Deletes one comment for NoPermitCommentDetailFragment, driving its progress dialog and closing the
 * detail when done.
 */
final class DeleteNoPermitCommentTask extends NoPermitCommentDeleteTask {

    /**
     * The fragment this run reports to, held for the task's whole lifetime.
     */
    final NoPermitCommentDetailFragment fragment;

    DeleteNoPermitCommentTask(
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
        // Routes the post-execute result through onResult, so the base handling in super.onResult
        // runs first.
        onResult(results);
    }

    @Override
    public void onResult(final Integer delCount) {
        super.onResult(delCount);

        this.fragment.hideProgress();
        // The finished task is no longer kept by the fragment.
        this.fragment.deleteTask = null;

        String msg;
        // A count of zero or less is treated as failure.
        if (delCount <= 0) { // エラー
            msg = this.fragment.getString(R.string.comment_detail_delete_result_unknown_error);
        } else {
            msg = this.fragment.getString(R.string.comment_detail_delete_result_success);
        }
        Toast.makeText(this.applicationContext, msg, Toast.LENGTH_LONG).show();

        // The detail closes after both success and failure.
        this.fragment.listener.onDetailClosed();
    }
}
