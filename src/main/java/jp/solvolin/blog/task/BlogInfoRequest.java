package jp.solvolin.blog.task;

import android.content.Context;

import jp.solvolin.blog.api.CommentCreateRequest;
import jp.solvolin.blog.api.CommentCreateResponse;
import jp.solvolin.blog.api.params.PostArticleParams;
import jp.solvolin.blog.apiwrapper.AccessTokenStore;

/**
 * Creates a comment through CommentCreateRequest using the stored access token.
 */
public final class BlogInfoRequest extends BaseRequest<CommentCreateResponse> {
    public static final class BlogInfoCallable implements d.c.d_2<CommentCreateResponse> {
        final Context context;
        final String blogId;
        final PostArticleParams params;

        public BlogInfoCallable(Context context, String blogId, PostArticleParams params) {
            this.context = context;
            this.blogId = blogId;
            this.params = params;
        }

        /**
         * A missing access token yields null instead of an exception, so callers must handle a
         * null result. The constructor's blogId and params.blogId are passed as separate
         * arguments.
         */
        @Override
        public final CommentCreateResponse call() {
            String token = AccessTokenStore.getAccessToken(context);
            if (token == null) {
                return null;
            }
            return new CommentCreateRequest().createComment(token, blogId, params.blogId, params.articleId, params.title, params.category, params.body);
        }
    }
}
