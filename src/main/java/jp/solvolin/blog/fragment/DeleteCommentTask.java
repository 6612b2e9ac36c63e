/*
 * Finishes a single-comment delete for CommentDetailFragment. It shows progress before the run. On
 * the result it hides progress, clears the fragment's deleteTask and shows a success or error
 * toast. It then asks the host to close the detail screen.
 */
package jp.solvolin.blog.fragment;

import android.content.Context;
import android.widget.Toast;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.CommentDeleteTask;

final class DeleteCommentTask extends CommentDeleteTask {
	
	final CommentDetailFragment fragment;
	
	DeleteCommentTask(CommentDetailFragment f, Context c) {
		super(c);
		this.fragment = f;
	}
	
	@Override
	public final void onPostExecute(Integer result) {
		onResult(result);
	}
	
	@Override
	protected final void onPreExecute() {
		fragment.showProgress();
	}
	
	@Override
	public final void onResult(Integer result) {
		super.onResult(result);
		fragment.hideProgress();
		fragment.deleteTask = null;
		String message;
		// A count of 0 or less is reported as an unknown error; any positive count is reported as
		// success.
		if (result <= 0) {
			message = fragment.getString(R.string.comment_detail_delete_result_unknown_error);
		} else {
			message = fragment.getString(R.string.comment_detail_delete_result_success);
		}
		Toast.makeText(applicationContext
				, message
				, Toast.LENGTH_LONG)
				.show();
		// The detail screen is closed after both success and failure.
		fragment.listener.onCloseRequested();
	}
}
