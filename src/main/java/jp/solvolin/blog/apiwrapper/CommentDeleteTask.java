/*
 * Gives ApiTask a comment deletion: sendRequest asks the server to delete the given comments of a
 * blog. onRequestSucceeded removes the same comments from the local Comment table.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;

import com.activeandroid.query.Delete;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.blog.api.CommentActionResponse;
import jp.solvolin.blog.api.CommentDeleteRequest;
import jp.solvolin.blog.datasets.Comment;

public class CommentDeleteTask extends ApiTask {
    @SuppressWarnings("unused")
    private static final String TAG = CommentDeleteTask.class.getSimpleName();


    public CommentDeleteTask (Context context) {
        super(context);
    }

    @Override
    protected final CommentActionResponse sendRequest(String accessToken, String blogId, String[] commentIds) {
        CommentDeleteRequest request = new CommentDeleteRequest();
        return request.deleteComments(accessToken, blogId, commentIds);
    }

    @Override
    protected final void onRequestSucceeded(String blogId, String[] commentIds){
        // 指定されたIDのコメントをDBから削除する.
        StringBuilder builder = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        boolean firstParam = true;
        // Builds one "(blog_id=?) AND (comment_id=?)" group per id and joins the groups with OR;
        // SQL applies AND before OR, so each group matches one comment. Example: ids 5 and 7 give
        // two groups with the arguments [blog, 5, blog, 7].
        for (String id : commentIds) {
            if (firstParam)
                firstParam = false;
            else
                builder.append(" OR ");
            builder
                    .append("(")
                    .append("blog_id")
                    .append("=")
                    .append("?")
                    .append(") AND (")
                    .append("comment_id")
                    .append("=")
                    .append("?")
                    .append(")");
            args.add(blogId);
            args.add(id);
        }
        new Delete()
                .from(Comment.class)
                .where(builder.toString(), args.toArray())
                .execute();
    }
}
