/*
 * Carries out a comment-list delete on behalf of PermittedCommentFragment. It shows progress
 * before the run. When the result arrives it hides progress, clears the selection, drops the
 * fragment's task reference and shows a toast with the outcome.
 */
package jp.solvolin.blog.fragment;

import android.content.Context;
import android.widget.Toast;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.CommentDeleteTask;

final class CommentListDeleteTask extends CommentDeleteTask {
	
	final PermittedCommentFragment fragment;
	
	CommentListDeleteTask(PermittedCommentFragment f, Context c) {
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
		fragment.clearSelection();
		fragment.deleteTask = null;
		String message;
		// A result of 0 or less counts as failure, and the list is refreshed. A result of 3 gives
		// "3" followed by the success text.
		if (result <= 0) {
			message = fragment.getString(R.string.comment_list_delete_result_unknown_error);
			fragment.refreshAdapter();
		} else {
			message = String.valueOf(result)
					+ fragment.getString(R.string.comment_list_delete_result_success);
		}
		Toast.makeText(applicationContext
				, message
				, Toast.LENGTH_LONG)
				.show();
	}
}
