/*
 * Shows one stored comment and lets the user delete it after a confirmation. newInstance puts the
 * blog and comment ids in the arguments; onCreateView reads them back and finds the text views,
 * and onActivityCreated loads the comment and fills those views. The delete menu item opens a
 * confirm dialog, and its OK button reaches onButtonClick, which starts a DeleteCommentTask. That
 * task drives showProgress and hideProgress, clears deleteTask and asks the host activity to
 * close. A progress dialog is also shown on resume whenever SyncStatusNotifier.registerListener
 * returns true, and taskListener hides it again.
 */
package jp.solvolin.blog.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.CommentDeleteTask;
import jp.solvolin.blog.apiwrapper.SyncStatusNotifier;
import jp.solvolin.blog.datasets.Comment;
import jp.solvolin.blog.fragment.dialog.AlertDialogFragment;
import jp.solvolin.blog.fragment.dialog.ProgressDialogFragment;

public class CommentDetailFragment extends Fragment implements
		AlertDialogFragment.ButtonListener {

	@SuppressWarnings("unused")
	private static final String TAG = "CommentDetailFragment";

	private TextView subjectView;
	private TextView writerView;
	private TextView commentView;
	private TextView emailView;
	private TextView homepageView;
	private TextView dateView;
	private TextView ipView;

	private String blogId;
	private String commentId;

	private ProgressDialogFragment progressDialog;
	/**
	 * Package-visible so DeleteCommentTask can set it back to null when its result arrives.
	 */
	CommentDeleteTask deleteTask;
	private AlertDialogFragment confirmDialog;

	/**
	 * Set in onAttach from the host activity; DeleteCommentTask calls onCloseRequested on it after
	 * a delete.
	 */
	CommentDetailListener listener;

	/**
	 * Registered in onResume; when the sync finishes it dismisses the progress dialog that
	 * onResume opened.
	 */
	private SyncStatusNotifier.SyncStatusListener taskListener = new SyncStatusNotifier.SyncStatusListener() {

		@Override
		public final void onSyncFinished() {
			hideProgress();
		}
	};
	
	/**
	 * The argument keys "blogId" and "commentId" must match the ones onCreateView reads.
	 */
	public static CommentDetailFragment newInstance(
			String blogId, String commentId) {
		CommentDetailFragment f = new CommentDetailFragment();
        Bundle arg = new Bundle();
        arg.putString("blogId", blogId);
        arg.putString("commentId", commentId);
        f.setArguments(arg);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement CommentDetailListener, or attaching fails with
		// ClassCastException.
		if (activity instanceof CommentDetailListener) {
			this.listener = (CommentDetailListener) activity;
		} else {
			throw new ClassCastException(activity + "must implement IListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is not called and the delete item never appears.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        
        Bundle bundle = getArguments();
        if (bundle != null) {
        	this.blogId = bundle.getString("blogId");
        	this.commentId = bundle.getString("commentId");
        }
        
		// A null or empty id throws, so the fragment only works when it is built through
		// newInstance with both ids.
		if (TextUtils.isEmpty(this.blogId) || TextUtils.isEmpty(this.commentId)) {
			throw new IllegalArgumentException("need blogId and commentId");
		}
		
		FrameLayout layout = (FrameLayout)inflater.inflate(
				R.layout.fragment_comment_detail
				, container
				, false);
		
		subjectView = (TextView) layout.findViewById(R.id.textView_article_subject);
		writerView = (TextView) layout.findViewById(R.id.textView_writer);
		commentView = (TextView) layout.findViewById(R.id.textView_comment);
		emailView = (TextView) layout.findViewById(R.id.textView_email);
		homepageView = (TextView) layout.findViewById(R.id.textView_homepage);
		dateView = (TextView) layout.findViewById(R.id.textView_date);
		ipView = (TextView) layout.findViewById(R.id.textView_ip);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Comment comment = Comment.findByCommentIdAndBlogId(this.blogId
				, this.commentId);
		// If no matching comment is stored, the host is asked to close and the views are left
		// unfilled.
		if (comment == null) {
			listener.onCloseRequested();
			return;
		}
		
		subjectView.setText(comment.articleSubject);
		// Writer, email and homepage go through setBodyText so an empty value shows a placeholder.
		// Subject, body, date and IP are set as they are.
		setBodyText(writerView, comment.writer);
		commentView.setText(comment.body);
		setBodyText(emailView, comment.email);
		setBodyText(homepageView, comment.homepage);
		dateView.setText(comment.createstamp);
		ipView.setText(comment.ip);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.comment, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete:
			// Dismissing the earlier dialog keeps repeated taps from stacking several confirm
			// dialogs.
			if (confirmDialog != null) {
				confirmDialog.dismiss();
			}
			// Dialog id 1 is the id onButtonClick checks. The dialog is shown on the child
			// fragment manager, with this fragment as its button listener.
			confirmDialog = new AlertDialogFragment.Builder()
					.setDialogId(1)
					.setTitle(getString(R.string.comment_action_delete))
					.setMessage(getString(R.string.comment_detail_confirm_delete))
					.setPositiveText(getString(android.R.string.ok))
					.setNegativeText(getString(android.R.string.cancel))
					.useParentFragment()
					.build();
			confirmDialog.show(getChildFragmentManager(),"dialog");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A true result shows the progress dialog until taskListener's onSyncFinished hides it.
		if (SyncStatusNotifier.registerListener(taskListener)) {
			showProgress();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Nothing is left on screen while paused; onResume registers again and shows progress
		// again if needed.
		hideProgress();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * An empty or null value becomes the comment_detail_body_empty text in the Comment_List_Empty
	 * colour. Any other value is shown as is in the Comment_List_Secondary colour.
	 */
	private void setBodyText(TextView textView, String body) {
		int textColor;
		if (TextUtils.isEmpty(body)) {
			textColor = android.support.v4.content.ContextCompat.getColor(getActivity()
					, R.color.Comment_List_Empty);
			body = getResources().getString(R.string.comment_detail_body_empty);
		} else {
			textColor = android.support.v4.content.ContextCompat.getColor(getActivity()
					, R.color.Comment_List_Secondary);
		}
		textView.setText(body);
		textView.setTextColor(textColor);
	}
	
	protected final void showProgress() {
		// A new dialog is built only after hideProgress has nulled the old one, so repeated calls
		// reuse a single instance.
		if (progressDialog == null) {
			progressDialog = ProgressDialogFragment.newInstance(0, null, false);
		}
		progressDialog.show(getChildFragmentManager(), "progress");
	}
	
	protected final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public interface CommentDetailListener {
		void onCloseRequested();
	}

	@Override
	public final void onButtonClick(int dialogId, int which) {
		// Only dialog 1 with its positive button can start a delete, and only when
		// registerListener(null) returns false.
		if (dialogId == 1) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (!SyncStatusNotifier.registerListener(null)) {
					deleteTask = new DeleteCommentTask(this, getActivity());
					// A one-element array, because start takes a batch of ids.
					deleteTask.start(blogId, new String[]{commentId});
				}
			}
		}
		// Cleared for every button, so onPause and the menu handler never dismiss a dialog that is
		// already closed.
		confirmDialog = null;
	}

}
