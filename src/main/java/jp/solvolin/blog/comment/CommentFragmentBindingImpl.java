/*
 * Binds the comment reply layout to a ReplyFragment and posts the typed comment when the button is
 * pressed. setFragment or invalidateAll mark dirty bits and request a rebind. executeBindings then
 * takes the bits under the lock and, when any are set, attaches one reused click listener that
 * points at the current fragment. On click, the listener checks for empty input. It then builds
 * the request parameters and runs the post off the main thread, with a progress dialog and
 * fragment lifecycle binding, and passes the outcome to a ReplyCallback.
 */
package jp.solvolin.blog.comment;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import jp.solvolin.blog.R;
import jp.solvolin.blog.api.params.CommentReplyParams;
import jp.solvolin.blog.fragment.ReplyFragment;
import jp.solvolin.blog.fragment.ReplyCallback;
import jp.solvolin.blog.task.PostCommentRequest;
import jp.solvolin.blog.util.ProgressDialogHelper;

public final class CommentFragmentBindingImpl extends CommentFragmentBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps the edit text's id to slot 2 of the bindings array so mapBindings can find that view by
     * id.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private final LinearLayout rootLayout;
    private PostCommentClickListener mCommentClickListener;
    /**
     * Bit 0x1 means the fragment changed and bit 0x2 means everything must be rebound;
     * executeBindings acts when either bit of 0x3 is set.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.commentEditText, 2);
    }

    public CommentFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots are filled: slot 0 is the root layout, slot 1 the post button, slot 2 the
        // comment edit text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private CommentFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (EditText) bindings[2]
                , (Button) bindings[1]
        );
        // The root and the button have their tags cleared after lookup, so the views hold no
        // leftover binding tag.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.postButton.setTag(null);

        // Stores this binding on the root view under the library's binding id, so the binding can
        // be found again from the view.
        root.setTag(com.android.databinding.library.R.id.dataBinding, this);
        synchronized (this) {
            // A fresh binding starts fully dirty so the first executeBindings pass always sets the
            // button listener.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is the fragment, the id setFragment notifies.
        if (variableId == 1) {
            setFragment((ReplyFragment) variable);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        // Any nonzero bit means executeBindings still has work; the lock matches the writers of
        // mDirtyFlags.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setFragment(ReplyFragment fragment) {
        // The field is written before the dirty bit is set, so a rebind that sees the bit also
        // sees the new fragment.
        this.fragment = fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // notify property callbacks, if any are registered
        notifyPropertyChanged(1);
        super.requestRebind();
    }


    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes the flags and clears them in one locked step, so a change made during the pass
            // sets a new bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ReplyFragment fragment = this.fragment;
        jp.solvolin.blog.comment.CommentFragmentBindingImpl.PostCommentClickListener fragmentPostApiCallAndroidBaseFragmentViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With no fragment the local stays null and the button's click listener is cleared
                // below.
                if (fragment != null) {
                    // One listener instance is created and then reused; each pass only repoints it
                    // at the current fragment.
                    if (mCommentClickListener == null) {
                        mCommentClickListener = new PostCommentClickListener();
                    }
                    mCommentClickListener.fragment = fragment;
                    fragmentPostApiCallAndroidBaseFragmentViewOnClickListener = mCommentClickListener;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Runs only when the fragment changed or all bindings were invalidated.
            this.postButton.setOnClickListener(fragmentPostApiCallAndroidBaseFragmentViewOnClickListener);
        }
    }

    /**
     * Holds the fragment it was last pointed at; it is only attached to the button after that
     * field is set.
     */
    public static final class PostCommentClickListener implements android.view.View.OnClickListener 
    {
        ReplyFragment fragment;

        @Override
        public final void onClick(View arg0) {
            ReplyFragment target = fragment;
            // Empty input shows a message on the fragment and stops before any request is built.
            if (TextUtils.isEmpty(target.binding.commentEditText.getText().toString())) {
                target.showMessage("\u30b3\u30e1\u30f3\u30c8\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
                return;
            }
            // Only blogId, articleId and comment are set here; title and body stay null.
            CommentReplyParams params = new CommentReplyParams();
            params.articleId = target.entry.entryId;
            params.blogId = target.blogId;
            // The comment text is passed through ReplyFragment.buildQuote together with the
            // fragment's profile name and URL.
            params.comment = ReplyFragment.buildQuote(target.binding.commentEditText.getText().toString(),
                    target.profile.name, target.profile.url);
            FragmentActivity activity = target.getActivity();
            String accessToken = target.accessToken;
            // post asynchronously, observe on the main thread, bound to the fragment lifecycle, with a progress dialog
            Single single = Observable.fromCallable(new PostCommentRequest.PostCommentCallable(activity, accessToken, params)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .compose(target.bindToLifecycle())
                    .compose(ProgressDialogHelper.withProgressDialog(target.getActivity())).toSingle();
            // ReplyCallback gets the fragment so it can react to the post's result or error.
            SingleSubscriber subscriber = new ReplyCallback(target);
            single.subscribe(subscriber);
        }
    }
}
