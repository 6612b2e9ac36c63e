/*
 * Detail screen for one unapproved comment. newInstance stores the blog and comment ids as
 * arguments, onCreateView reads them and finds the text views, and onActivityCreated loads the
 * matching NoPermitComment row and fills those views. The menu's permit and delete items open a
 * confirmation whose positive button, when no sync is running, starts PermitCommentTask or
 * DeleteNoPermitCommentTask for this one comment. SyncStatusNotifier drives the progress dialog:
 * onResume shows it while a sync runs, and requestListener hides it when the sync finishes.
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
import android.widget.TextView;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.CommentPermitTask;
import jp.solvolin.blog.apiwrapper.NoPermitCommentDeleteTask;
import jp.solvolin.blog.apiwrapper.SyncStatusNotifier;
import jp.solvolin.blog.datasets.NoPermitComment;
import jp.solvolin.blog.fragment.dialog.AlertDialogFragment;
import jp.solvolin.blog.fragment.dialog.ProgressDialogFragment;

/**
 * Shows one unapproved comment, found by blogId and commentId, and offers permit and delete behind
 * a confirmation dialog. The host must implement CommentDetailListener.
 */
public class NoPermitCommentDetailFragment
    extends Fragment implements AlertDialogFragment.ButtonListener {

    /** ログ用TAG. */
    private static final String TAG = "NoPermitCommentDetailFragment";

    /**
     * Set in onCreateView and read in onActivityCreated, so these views are valid only while the
     * fragment's view exists.
     */
    private TextView subjectView;
    private TextView writerView;
    private TextView bodyView;
    private TextView emailView;
    private TextView homepageView;
    private TextView dateView;
    private TextView ipView;
    /**
     * Package-private so DeleteNoPermitCommentTask and PermitCommentTask can close the detail and clear
     * their own field.
     */
    CommentDetailListener listener;
    /**
     * Both ids come from the arguments and together identify the row to load and the comment to
     * act on.
     */
    private String blogId;
    private String commentId;
    /**
     * Null when no progress dialog is held; showProgress creates it and hideProgress clears it.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Holds the task started from the positive button. DeleteNoPermitCommentTask sets deleteTask
     * back to null in onResult.
     */
    NoPermitCommentDeleteTask deleteTask;
    CommentPermitTask permitTask;
    /**
     * The confirmation currently open, if any. It is replaced on each menu action and cleared on
     * pause and on any button click.
     */
    private AlertDialogFragment confirmDialog;

    /**
     * Hides the progress dialog when a running sync finishes.
     */
    private SyncStatusNotifier.SyncStatusListener requestListener =
            new SyncStatusNotifier.SyncStatusListener() {
        @Override
        public void onSyncFinished() {
            // Called when the sync ends; hideProgress does nothing if no dialog is held.
            hideProgress();
        }
    };

    /**
     * インスタンス生成.
     * @param blogId ブログID
     * @param commentId コメントID
     * @return インスタンス
     */
    public static NoPermitCommentDetailFragment newInstance(
            final String blogId, final String commentId) {
        // The argument keys must match the ones read in onCreateView.
        NoPermitCommentDetailFragment f = new NoPermitCommentDetailFragment();
        // Fragment arguments are restored when the fragment is recreated, so the ids survive where
        // constructor parameters would not.
        Bundle args = new Bundle();
        args.putString("blogId", blogId);
        args.putString("commentId", commentId);
        f.setArguments(args);
        return f;
    }

    // ========================================================================
    // ライフサイクル系
    // ========================================================================
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host cannot receive onDetailClosed, because later paths call
        // listener without a null check.
        if (activity instanceof CommentDetailListener) {
            this.listener = (CommentDetailListener) activity;
        } else {
            throw new ClassCastException(activity + "must implement IListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // メニュー使用ON
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Bundle args = getArguments();
        // args is null when the fragment was built without newInstance. The ids then stay null and
        // the check below throws.
        if (args != null) {
            this.blogId = args.getString("blogId");
            this.commentId = args.getString("commentId");
        }
        // Both ids are required; missing or empty values throw when the view is created.
        if (TextUtils.isEmpty(this.blogId) || TextUtils.isEmpty(this.commentId)) {
            throw new IllegalArgumentException("need blogId and commentId");
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(
                R.layout.fragment_comment_detail, container, false);
        this.subjectView = (TextView) root.findViewById(
                R.id.textView_article_subject);
        this.writerView = (TextView) root.findViewById(
                R.id.textView_writer);
        this.bodyView = (TextView) root.findViewById(
                R.id.textView_comment);
        this.emailView = (TextView) root.findViewById(
                R.id.textView_email);
        this.homepageView = (TextView) root.findViewById(
                R.id.textView_homepage);
        this.dateView = (TextView) root.findViewById(
                R.id.textView_date);
        this.ipView = (TextView) root.findViewById(
                R.id.textView_ip);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 表示データの読み込み
        NoPermitComment cmt = NoPermitComment.findFirst(
                NoPermitComment.class, "comment_id=? AND blog_id=?",
                new String[] {commentId, blogId});
        // When no stored comment matches, the detail is closed and no fields are bound.
        if (cmt == null) {
            // コメントが見つからなければ閉じる
            this.listener.onDetailClosed();
            return;
        }

        // From here cmt is non-null. Subject, body, date and ip are shown as stored even when
        // empty, unlike the fields passed to setBodyText.
        this.subjectView.setText(cmt.articleSubject);
        // Optional fields show a placeholder text and a muted color when empty.
        setBodyText(this.writerView, cmt.writer);
        this.bodyView.setText(cmt.body);
        setBodyText(this.emailView, cmt.email);
        setBodyText(this.homepageView, cmt.homepage);
        this.dateView.setText(cmt.createstamp);
        this.ipView.setText(cmt.ip);
    }

    @Override
    public void onCreateOptionsMenu(
            final Menu menu, final MenuInflater inflater) {
        // Adds the permit and delete actions handled in onOptionsItemSelected; setHasOptionsMenu
        // in onCreate is what makes this method run.
        inflater.inflate(R.menu.no_permit_comment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()){
        case R.id.action_permit: // 承認
            // Any open confirm dialog is dismissed first, so only one is shown. Dialog ids 2
            // (permit) and 1 (delete) must match the branches in onButtonClick.
            if (this.confirmDialog != null) {
                this.confirmDialog.dismiss();
            }

            // Shown through the child fragment manager so it belongs to this fragment;
            // onButtonClick acts on dialog id 2.
            this.confirmDialog = new AlertDialogFragment.Builder()
                    .setDialogId(2)
                    .setTitle(getString(R.string.comment_action_permit))
                    .setMessage(getString(
                            R.string.comment_detail_confirm_permit))
                    .setPositiveText(getString(android.R.string.ok))
                    .setNegativeText(getString(android.R.string.cancel))
                    .useParentFragment()
                    .build();
            this.confirmDialog.show(getChildFragmentManager(), "dialog");
            return true;
        // Same flow as permit, with dialog id 1 leading to the delete branch in onButtonClick.
        case R.id.action_delete: // 削除
            if (this.confirmDialog != null) {
                this.confirmDialog.dismiss();
            }

            this.confirmDialog = new AlertDialogFragment.Builder()
                    .setDialogId(1)
                    .setTitle(getString(R.string.comment_action_delete))
                    .setMessage(getString(
                            R.string.comment_detail_confirm_delete))
                    .setPositiveText(getString(android.R.string.ok))
                    .setNegativeText(getString(android.R.string.cancel))
                    .useParentFragment()
                    .build();
            this.confirmDialog.show(getChildFragmentManager(), "dialog");
            return true;

        default:
            // Any other item goes to the default handling, which returns false unless a superclass
            // overrides it.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerListener returns true while a sync is running; progress is shown again after the
        // screen is restored.
        if (SyncStatusNotifier.registerListener(this.requestListener)) {
            // sync中が検出されたらProgress開始(画面復元後)
            showProgress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Progress and the confirm dialog are dropped on pause; onResume shows progress again if a
        // sync is still running.
        hideProgress();

        // Dismissed on pause, so after resuming the user must choose the menu action again.
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
            this.confirmDialog = null;
        }
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
            this.confirmDialog = null;
        }
    }

    /**
     * Only delegates. The view fields are not cleared here; the next onCreateView replaces them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both show the placeholder. The color is set
     * in both branches so a view never keeps the color from its previous state.
     */
    private void setBodyText(final TextView view, final String value) {
        if (TextUtils.isEmpty(value)) {
            view.setText(R.string.comment_detail_body_empty);
            view.setTextColor(
                    getResources().getColor(R.color.General_DetailBody_Empty));
        } else {
            view.setText(value);
            view.setTextColor(
                    getResources().getColor(R.color.General_DetailBody));
        }
    }

    /**
     * The dialog is created lazily and kept until hideProgress; the tag "progress" is used on the
     * child fragment manager.
     */
    protected final void showProgress() {
        // Built only when none is held, so calls from onResume and from a task's onPreExecute
        // share one instance until hideProgress runs.
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialogFragment.newInstance(
                    0, null, false);
        }
        this.progressDialog.show(getChildFragmentManager(), "progress");
    }
    /**
     * Cleared after dismiss, so the next showProgress builds a new dialog.
     */
    protected final void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public final void onButtonClick(final int dialogId, final int which) {
        // registerListener(null) only probes for a running sync. While one runs, the positive
        // button starts nothing and shows no message.
        if (dialogId == 1) { // 削除
            // Only the positive button acts; cancel falls through to clearing confirmDialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // 同期中以外なら削除開始
                boolean waiting = SyncStatusNotifier.registerListener(null);
                // While a sync runs nothing starts, so the user has to confirm again after it
                // finishes.
                if (!waiting) {
                    // The task gets this fragment so it can drive the progress dialog and close
                    // the detail, and it gets the activity as its context.
                    this.deleteTask = new DeleteNoPermitCommentTask(
                            this, getActivity());
                    // A one-element array, because this screen always acts on exactly one comment.
                    this.deleteTask.start(
                            this.blogId, new String [] {this.commentId});
                }
            }
        } else if (dialogId == 2) { // 承認
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // 同期中以外なら承認開始
                boolean waiting = SyncStatusNotifier.registerListener(null);
                if (!waiting) {
                    // PermitCommentTask is assigned to a CommentPermitTask field, so it is a
                    // subclass of that task; it also receives this fragment.
                    this.permitTask = new PermitCommentTask(
                            this, getActivity());
                    this.permitTask.start(
                            this.blogId, new String [] {this.commentId});
                }
            }
        }
        // Cleared for every button and dialog id, since the dialog closes itself on click.
        this.confirmDialog = null;
    }

    // ========================================================================
    // 内部クラス
    // ========================================================================
    public interface CommentDetailListener {
        /**
         * Called by this fragment when the comment is missing and by DeleteNoPermitCommentTask
         * after a delete, whether it succeeded or failed.
         */
        void onDetailClosed();
    }
}
