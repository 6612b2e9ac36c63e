/*
 * Approves unapproved comments on the server and then removes the approved ones from the local
 * NoPermitComment table. sendRequest issues the permit call for the given ids. onRequestSucceeded
 * receives the succeeded ids and deletes their rows for that blog in one Delete query with bound
 * arguments.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;

import com.activeandroid.query.Delete;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.blog.api.CommentActionResponse;
import jp.solvolin.blog.api.CommentPermitRequest;
import jp.solvolin.blog.datasets.NoPermitComment;

/**
 * コメントIDを指定してAPIを実行し、成功したものを未承認コメントから削除する
 */
public class CommentPermitTask extends ApiTask {
    private static final String TAG = "CommentPermitTask";

    public CommentPermitTask(final Context context) {
        super(context);
    }

    /**
     * APIを実行
     */
    @Override
    protected final CommentActionResponse sendRequest(final String accessToken, final String blogId
            , final String[] ids) {
        final CommentPermitRequest request = new CommentPermitRequest();
        return request.permitComments(accessToken, blogId, ids);
    }

    /**
     * 成功IDを未承認コメントから削除
     */
    @Override
    protected final void onRequestSucceeded(final String blogId, final String[] succeededIds) {
        // 未承認一覧から削除
        final StringBuilder sb = new StringBuilder();
        // The arguments bind positionally to the ? marks, so each value is added at the moment its
        // marker is written.
        final List<Object> args = new ArrayList<Object>();
        boolean isFirst = true;
        // The where clause is built the same way as in NoPermitCommentDeleteTask: one "(blog_id=?) AND
        // (comment_id=?)" group per ID, joined by OR. Arguments are added in placeholder order,
        // blogId then the ID, so args.size() is twice the number of IDs.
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
        // With an empty succeededIds array, the where text is empty and args holds no entries.
        new Delete().from(NoPermitComment.class).where(sb.toString(), args.toArray()).execute();
    }
}
