/*
 * Base of the data binding for the comment reply screen. It exposes the comment input and the post
 * button as final views and keeps the bound ReplyFragment for subclasses to use when they wire the
 * button.
 */
package jp.solvolin.blog.comment;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.solvolin.blog.fragment.ReplyFragment;

public abstract class CommentFragmentBinding extends ViewDataBinding {
    protected ReplyFragment fragment;
    public final Button postButton;
    public final EditText commentEditText;

    protected CommentFragmentBinding(DataBindingComponent bindingComponent, View root, EditText commentEditText
            , Button postButton
    ) {
        // Passes 0 as the count of observable local fields; no bound field is watched for changes.
        super(bindingComponent, root, 0);
        this.commentEditText = commentEditText;
        this.postButton = postButton;
    }
    /**
     * Implementations store the fragment and schedule a rebind so the post button gets a listener
     * tied to it.
     */
    public abstract void setFragment(ReplyFragment fragment);

}
