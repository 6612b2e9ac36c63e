/*
 * A CommentListFragment for one blog's comments. newInstance stores the blog id, createLoader
 * queries the Comment content provider for that blog, and bindItem fills each row and its check
 * mark from the selection. The delete action asks for confirmation, then starts a delete task with
 * the selected comment ids. isNoPermitList returns false for this list.
 */
package jp.solvolin.blog.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.activeandroid.content.ContentProvider;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.CommentDeleteTask;
import jp.solvolin.blog.datasets.Comment;
import jp.solvolin.blog.fragment.dialog.AlertDialogFragment;

/**
 * Lists one blog's comments newest first and deletes the selected ones after confirmation.
 */
public final class PermittedCommentFragment extends CommentListFragment 
	implements AlertDialogFragment.ButtonListener {

	public static PermittedCommentFragment newInstance(String blogId) {
		PermittedCommentFragment f = new PermittedCommentFragment();
		putBlogId(f, blogId);
        return f;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyMessage(R.string.comment_list_empty_message);
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		// A confirmation still open at pause is dropped, not restored.
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	@Override
	protected final int getMenuResId() {
		// This menu's action_delete item is handled in onActionItemSelected.
		return R.menu.comment;
	}

	@Override
	protected final boolean onActionItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete:
			// With nothing selected, the action is consumed without showing a dialog.
			if (getSelectedCount() > 0) {
				// An open confirmation is dismissed before a new one replaces it, so at most one
				// is shown.
				if (confirmDialog != null) {
					confirmDialog.dismiss();
				}
				// The count is prefixed to the string, e.g. 3 selected gives "3" followed by the
				// confirm text.
				String message = String.valueOf(getSelectedCount())
						+ getString(R.string.comment_list_confirm_delete);
				confirmDialog = new AlertDialogFragment.Builder()
						.setDialogId(1)
						.setTitle(getString(R.string.comment_action_delete))
						.setMessage(message)
						.setPositiveText(getString(android.R.string.ok))
						.setNegativeText(getString(android.R.string.cancel))
						.useParentFragment()
						.build();
				confirmDialog.show(getChildFragmentManager(),"dialog");
			}
			return true;
		}
		// Any other item returns false, so it is not reported as handled here.
		return false;
	}

	@Override
	protected final android.support.v4.content.CursorLoader createLoader() {
		// Only rows whose blog_id equals this blogId, ordered by createstamp, newest first.
		return new android.support.v4.content.CursorLoader(getActivity()
				, ContentProvider.createUri(Comment.class, null)
				, null
				, "blog_id=?"
				, new String[]{blogId}
				, "createstamp DESC");
	}

	@Override
	protected final void bindItem(Cursor cursor, CommentViewHolder holder) {
		// A fresh Comment for each row, filled from the cursor's current position; nothing is kept
		// between binds.
		Comment comment = new Comment();
		comment.loadFromCursor(cursor);

		// An empty subject, body or writer shows comment_none instead of a blank cell.
		if (TextUtils.isEmpty(comment.articleSubject)) {
			holder.articleView.setText(R.string.comment_none);
		} else {
			holder.articleView.setText(comment.articleSubject);
		}
		holder.dateView.setText(comment.createstamp);
		if (TextUtils.isEmpty(comment.body)) {
			holder.commentView.setText(R.string.comment_none);
		} else {
			holder.commentView.setText(comment.body);
		}
		if (TextUtils.isEmpty(comment.writer)) {
			holder.writerView.setText(R.string.comment_none);
		} else {
			holder.writerView.setText(comment.writer);
		}
		// The ids are stored on the holder so the selection can be checked against commentId.
		holder.commentId = comment.commentId;
		holder.articleId = comment.articleId;
		
		// Rows are recycled, so the check mark is set both ways on every bind.
		if (isSelected(holder.commentId)) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.GONE);
		}
	}

	/**
	 * Package-private; set when a delete starts, and onProgressCancelled drops the reference.
	 */
	CommentDeleteTask deleteTask;
	/**
	 * The open confirmation, or null; cleared on pause and on every button click.
	 */
	private AlertDialogFragment confirmDialog;
	
	@Override
	protected final void onProgressCancelled() {
		// Only clears the field. Nothing here acts on the task itself.
		if (deleteTask != null) {
			deleteTask = null;
		}
	}


	@Override
	public final void onButtonClick(int dialogId, int which) {
		// Dialog id 1 is the delete confirmation built in onActionItemSelected.
		if (dialogId == 1) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Checked again because the selection may have emptied while the dialog was open.
				if (getSelectedCount() > 0) {
					// The array is a snapshot of the selection at confirmation time, so later
					// selection changes do not alter the request.
					String[] comments = selectedIds.toArray(new String[0]);
					deleteTask = new CommentListDeleteTask(this, getActivity());
					deleteTask.start(blogId, comments);
				}
			}
		}
		// Reset for every answer and every dialog id, because the dialog is gone once a button is
		// pressed.
		confirmDialog = null;
	}

	@Override
	protected final boolean isNoPermitList() {
		return false;
	}
	
}
