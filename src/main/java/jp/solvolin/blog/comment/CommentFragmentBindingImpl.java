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

import com.d.a.e;

import d.f_2;
import d.f_2$2;
import d.g_2;

import jp.solvolin.blog.R;
import jp.solvolin.blog.api.params.PostArticleParams;
import jp.solvolin.blog.fragment.ReplyFragment;
import jp.solvolin.blog.fragment.ReplyFragment$1;
import jp.solvolin.blog.task.PostTasks$1;
import jp.solvolin.blog.util.ProgressDialogHelper;

public final class CommentFragmentBindingImpl extends CommentFragmentBinding {
    /**
     * This layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private final LinearLayout rootLayout;
    private PostCommentClickListener mCommentClickListener;
    /**
     * Bit 0x1 means the fragment changed and bit 0x2 means a full first bind. executeBindings acts
     * when either bit is set.
     */
    private long mDirtyFlags = -1;

    static {
        // Puts the edit text in slot 2 of the bindings array; the constructor casts slot 0 to the
        // root layout and slot 1 to the post button.
        sViewsWithIds.put(R.id.commentEditText, 2);
    }

    public CommentFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, a(bindingComponent, root, sIncludes, sViewsWithIds));
    }

    private CommentFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (EditText) bindings[2]
                , (Button) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // The tags are cleared once the views are held in fields.
        this.rootLayout.setTag(null);
        this.postButton.setTag(null);

        // Lets this binding be looked up from the root view.
        root.setTag(com.android.databinding.library.R.id.dataBinding, this);
        synchronized (this) {
            // Marks the first full bind, so the click listener is set even if setFragment is never
            // called.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setFragment(ReplyFragment fragment) {
        this.fragment = fragment;
        // The flag is set before the rebind request, so the scheduled pass sees the change.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // notify property callbacks, if any are registered
        boolean hasCallbacks;
        synchronized (this) {
            hasCallbacks = a != null;
        }
        if (hasCallbacks) {
            a.a(this, 1);
        }
        super.requestRebind();
    }


    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock; a setFragment during the pass sets them
        // again and schedules another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ReplyFragment fragment = this.fragment;
        jp.solvolin.blog.comment.CommentFragmentBindingImpl.PostCommentClickListener fragmentPostApiCallAndroidBaseFragmentViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // One listener instance is reused across rebinds and pointed at the current
                // fragment; with a null fragment the button's listener is set to null.
                if (fragment != null) {
                    if (mCommentClickListener == null) {
                        mCommentClickListener = new PostCommentClickListener();
                    }
                    mCommentClickListener.fragment = fragment;
                    fragmentPostApiCallAndroidBaseFragmentViewOnClickListener = mCommentClickListener;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.postButton.setOnClickListener(fragmentPostApiCallAndroidBaseFragmentViewOnClickListener);
        }
    }

    public static final class PostCommentClickListener implements android.view.View.OnClickListener 
    {
        ReplyFragment fragment;

        @Override
        public final void onClick(View arg0) {
            ReplyFragment target = fragment;
            // An empty comment only shows a message and nothing is posted.
            if (TextUtils.isEmpty(target.binding.commentEditText.getText().toString())) {
                target.showMessage("\u30b3\u30e1\u30f3\u30c8\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
                return;
            }
            PostArticleParams params = new PostArticleParams();
            // The fragment's entry, profile and binding must be non-null when the button is
            // clicked.
            params.articleId = target.entry.entryId;
            params.blogId = target.blogId;
            params.category = ReplyFragment.buildCommentBody(target.binding.commentEditText.getText().toString(),
                    target.profile.name, target.profile.url);
            FragmentActivity activity = target.getActivity();
            String accessToken = target.accessToken;
            // post asynchronously, observe on the main thread, bound to the fragment lifecycle, with a progress dialog
            f_2 single = d.b_2.a(new PostTasks$1(activity, accessToken, params)).b(d.h.d_2.b()).a(d.a.b.a_2.a())
                    .a(e.b(target.lifecycle))
                    .a(ProgressDialogHelper.withProgressDialog(target.getActivity())).b();
            g_2 subscriber = new ReplyFragment$1(target);
            f_2$2 subscription = new f_2$2(single, subscriber);
            subscriber.a(subscription);
            single.a(subscription);
        }
    }
}
