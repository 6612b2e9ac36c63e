/*
 * Lists one blog's unpermitted comments and lets the user delete or permit a multi-selection after
 * a confirmation dialog. A delete or permit menu action opens an AlertDialogFragment tagged with
 * ACTION_DELETE or ACTION_PERMIT. Its button comes back through onButtonClick, which, on a
 * positive answer, starts the matching task with the selected ids. Each task shows progress before
 * it runs; when its result arrives it hides progress, clears the selection, drops its own
 * reference and shows a toast. The confirmDialog, deleteTask and permitTask fields hold the one
 * dialog and the running tasks. blogId and selectedIds come from CommentListFragment.
 */
package jp.solvolin.blog.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.content.ContentProvider;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.CommentPermitTask;
import jp.solvolin.blog.apiwrapper.NoPermitCommentDeleteTask;
import jp.solvolin.blog.datasets.NoPermitComment;
import jp.solvolin.blog.fragment.dialog.AlertDialogFragment;

public final class NoPermitCommentFragment extends
		CommentListFragment implements AlertDialogFragment.ButtonListener {
	
	/**
	 * Dialog ids passed to the confirmation dialog and matched again in onButtonClick to decide
	 * which operation the answer belongs to.
	 */
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_PERMIT = 2;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyMessage(R.string.comment_list_empty_message_no_permit);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing and clearing the dialog here leaves no reference to a dialog from before the
		// pause for later actions to dismiss.
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}
	
	/**
	 * The confirmation currently shown, or null. It is set when a delete or permit action opens a
	 * dialog, and cleared on pause and after any button click.
	 */
	private AlertDialogFragment confirmDialog;
	
	@Override
	protected boolean onActionItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_delete: {
			// With nothing selected the item is still reported as handled, but no dialog opens.
			if (getSelectedCount() > 0) {
				// Only one confirmation is kept open; any earlier one is dismissed before it is
				// replaced.
				if (confirmDialog != null) {
					confirmDialog.dismiss();
				}
				// The count is prefixed to the resource text; with 3 comments selected the message
				// is "3" followed by the confirm-delete string.
				final String msg = String.valueOf(getSelectedCount())
						+ getString(R.string.comment_list_confirm_delete);
				confirmDialog = new AlertDialogFragment.Builder()
						.setDialogId(ACTION_DELETE)
						.setTitle(getString(R.string.comment_action_delete))
						.setMessage(msg)
						.setPositiveText(getString(android.R.string.ok))
						.setNegativeText(getString(android.R.string.cancel))
						.useParentFragment().build();
				confirmDialog.show(getChildFragmentManager(), "dialog");
			}
			return true;
		}
		case R.id.action_permit: {
			if (getSelectedCount() > 0) {
				if (confirmDialog != null) {
					confirmDialog.dismiss();
				}
				final String msg = String.valueOf(getSelectedCount())
						+ getString(R.string.comment_list_confirm_permit);
				confirmDialog = new AlertDialogFragment.Builder()
						.setDialogId(ACTION_PERMIT)
						.setTitle(getString(R.string.comment_action_permit))
						.setMessage(msg)
						.setPositiveText(getString(android.R.string.ok))
						.setNegativeText(getString(android.R.string.cancel))
						.useParentFragment().build();
				confirmDialog.show(getChildFragmentManager(), "dialog");
			}
			return true;
		}
		}
		
		// Menu items other than delete and permit are reported as not handled here.
		return false;
	}
	
	public static NoPermitCommentFragment newInstance(final String blogId) {
		final NoPermitCommentFragment fragment = new NoPermitCommentFragment();
		// The id goes through putBlogId; createLoader and both tasks later read it from the blogId
		// field.
		putBlogId(fragment, blogId);
		return fragment;
	}
	
	@Override
	protected CursorLoader createLoader() {
		// Loads NoPermitComment rows whose blog_id equals this fragment's blog, newest createstamp
		// first.
		return new CursorLoader(getActivity(),
				ContentProvider.createUri(NoPermitComment.class, null),
				null,
				"blog_id=?", new String[] { blogId }, "createstamp DESC");
	}
	
	@Override
	protected void bindItem(Cursor cursor, CommentViewHolder holder) {
		// A new model is filled from the cursor's current row for each bind.
		final NoPermitComment comment = new NoPermitComment();
		comment.loadFromCursor(cursor);
		// A null or empty subject, body or writer shows the shared "none" placeholder instead.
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
		// The ids are kept on the holder, and the check mark is shown only when isSelected reports
		// this comment id as selected.
		holder.commentId = comment.commentId;
		holder.articleId = comment.articleId;
		if (isSelected(holder.commentId)) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onProgressCancelled() {
		// Only the references are dropped; nothing else is done to the task objects here.
		if (deleteTask != null) {
			deleteTask = null;
		}
		if (permitTask != null) {
			permitTask = null;
		}
	}
	
	@Override
	public void onButtonClick(final int dialogId, final int buttonId) {
		if (dialogId == ACTION_DELETE) {
			if (buttonId == DialogInterface.BUTTON_POSITIVE) {
				if (getSelectedCount() > 0) {
					// The selection is copied into an array when the button is clicked, because
					// onResult later empties it with clearSelection.
					final String[] ids = selectedIds
							.toArray(new String[] {});
					deleteTask = new NoPermitCommentDeleteTask(getActivity()) {
						
						@Override
						protected void onPreExecute() {
							showProgress();
						}
	
						@Override
						public void onResult(Integer result) {
							super.onResult(result);
							hideProgress();
							clearSelection();
							deleteTask = null;
							
							String message;	
							if (result > 0) {
								message = result
										+ getString(R.string.comment_list_delete_result_success);
							} else {
								message = getString(R.string.comment_list_delete_result_unknown_error);
								refreshAdapter();
							}
							Toast.makeText(applicationContext, message,
									Toast.LENGTH_LONG).show();
						}
					};
					deleteTask.start(blogId, ids);
				}
			}
		} else if (dialogId == ACTION_PERMIT) {
			if (buttonId == DialogInterface.BUTTON_POSITIVE) {
				if (getSelectedCount() > 0) {
					final String[] ids = selectedIds
							.toArray(new String[] {});
					// Same flow as delete, using the permit task and permit messages.
					permitTask = new CommentPermitTask(
							getActivity()) {
						
						@Override
						protected void onPreExecute() {
							showProgress();
						}
	
						@Override
						public void onResult(Integer result) {
							super.onResult(result);
							hideProgress();
							clearSelection();
							permitTask = null;
							
							String message;	
							if (result > 0) {
								message = result
										+ getString(R.string.comment_list_permit_result_success);
							} else {
								message = getString(R.string.comment_list_permit_result_unknown_error);
								refreshAdapter();
							}
							Toast.makeText(applicationContext, message,
									Toast.LENGTH_LONG).show();
						}
					};
					permitTask.start(blogId, ids);
				}
			}
		}
		// The dialog has been answered, so the reference is dropped for every dialog id and
		// button.
		confirmDialog = null;
	}
	
	/**
	 * Running tasks, or null when idle. They are reset in their own onResult and in
	 * onProgressCancelled.
	 */
	NoPermitCommentDeleteTask deleteTask;
	CommentPermitTask permitTask;
	
	@Override
	protected int getMenuResId() {
		return R.menu.no_permit_comment;
	}
	
	@Override
	protected boolean isNoPermitList() {
		return true;
	}
}
