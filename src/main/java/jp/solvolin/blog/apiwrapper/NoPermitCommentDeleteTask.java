/*
 * Deletes unapproved comments on the server and then removes the deleted ones from the local
 * NoPermitComment table. sendRequest issues the batch delete for the given ids. onRequestSucceeded
 * removes that blog's rows whose comment ids succeeded, in one Delete query with bound arguments.
 * DeleteNoPermitCommentTask builds on this to drive the detail screen.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;

import com.activeandroid.query.Delete;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.blog.api.CommentActionResponse;
import jp.solvolin.blog.api.NoPermitCommentDeleteRequest;
import jp.solvolin.blog.datasets.NoPermitComment;

/**
 * コメントIDを指定してAPIを実行し、成功したものを未承認コメントから削除する
 */
public class NoPermitCommentDeleteTask extends ApiTask {
    private static final String TAG = "NoPermitCommentDeleteTask";

    public NoPermitCommentDeleteTask(final Context context) {
        super(context);
    }

    /**
     * Sends the given IDs to deleteNoPermitComments. ApiTask then passes the IDs that succeeded to
     * onRequestSucceeded.
     */
    @Override
    protected final CommentActionResponse sendRequest(final String accessToken, final String blogId
            , final String[] ids) {
        final NoPermitCommentDeleteRequest request = new NoPermitCommentDeleteRequest();
        return request.deleteNoPermitComments(accessToken, blogId, ids);
    }

    @Override
    protected final void onRequestSucceeded(final String blogId, final String[] succeededIds) {
        // 削除
        final StringBuilder sb = new StringBuilder();
        // Arguments bind positionally, so each one is added right where its ? is written.
        final List<Object> args = new ArrayList<Object>();
        boolean isFirst = true;
        // Each ID adds one "(blog_id=?) AND (comment_id=?)" group joined by OR, with two
        // arguments. For example, IDs a and b give the arguments [blogId, a, blogId, b]. AND binds
        // tighter than OR, so each pair is matched as a unit.
        for (final String id : succeededIds) {
            if (!isFirst) {
                sb.append(" OR ");
            } else {
                isFirst = false;
            }
            sb.append("(");
            // Both columns are matched, so a comment id is removed only under the blog the request
            // was made for.
            sb.append("blog_id");
            sb.append("=");
            sb.append("?");
            args.add(blogId);
            sb.append(")");
            sb.append(" AND ");
            sb.append("(");
            sb.append("comment_id");// コメントID
            sb.append("=");
            sb.append("?");
            args.add(id);
            sb.append(")");
        }
        // With no succeeded ids, the where text is empty and args holds no entries.
        new Delete().from(NoPermitComment.class).where(sb.toString(), args.toArray()).execute();
    }
}
