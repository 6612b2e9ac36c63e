/*
 * Defers posting a comment to an Rx Func0 whose call reads the stored access token at call time.
 * It then passes the blog id, the article id and the comment text from CommentReplyParams to
 * CommentCreateRequest and returns that response unchanged.
 */
package jp.solvolin.blog.task;

import android.content.Context;

import jp.solvolin.blog.api.CommentCreateRequest;
import jp.solvolin.blog.api.CommentCreateResponse;
import jp.solvolin.blog.api.params.CommentReplyParams;
import jp.solvolin.blog.apiwrapper.AccessTokenStore;

/**
 * Creates a comment through CommentCreateRequest using the stored access token.
 */
public final class PostCommentRequest extends BaseRequest<CommentCreateResponse> {
    public static final class PostCommentCallable implements rx.functions.Func0<CommentCreateResponse> {
        final Context context;
        final String accessToken;
        final CommentReplyParams params;

        public PostCommentCallable(Context context, String accessToken, CommentReplyParams params) {
            this.context = context;
            this.accessToken = accessToken;
            this.params = params;
        }

        /**
         * A missing access token yields null instead of an exception, so callers must handle a
         * null result. The blog and article ids come from params, and params.comment (the
         * comment text) is sent as the body.
         */
        @Override
        public final CommentCreateResponse call() {
            // The token is looked up when call runs, not at construction, so a token removed in
            // between makes the post return null without sending anything.
            String token = AccessTokenStore.getAccessToken(context);
            if (token == null) {
                return null;
            }
            // Only blogId, articleId and comment are taken from params; the three middle arguments
            // are always null.
            return new CommentCreateRequest().createComment(token, params.blogId, params.articleId, null, null, null, params.comment);
        }
    }
}
