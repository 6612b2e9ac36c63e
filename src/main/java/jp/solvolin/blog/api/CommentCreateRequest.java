/*
 * Posts a new comment as a form-encoded body. access_token and blog_id come first, then
 * article_id, writer, homepage, email and body, in that order.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

// コメント作成リクエスト。blog.solvolin.jp専用。
public final class CommentCreateRequest extends ApiClient<CommentCreateResponse>
{
    public final CommentCreateResponse createComment(final String accessToken, final String blogId, final String articleId, final String writer, final String homepage, final String email, final String body)
    {
        final Map<String, String> postHeaders = new LinkedHashMap<String, String>();
        postHeaders.put("Content-Type", "application/x-www-form-urlencoded");

        // Each addParam call drops a null value but keeps an empty string, so any of these fields
        // can be passed as null to leave it out.
        final Map<String, String> postParams = blogParams(accessToken, blogId);
        // article_id
        addParam(postParams, "article_id", articleId);
        // writer
        addParam(postParams, "writer", writer);
        // homepage
        addParam(postParams, "homepage", homepage);
        // email
        addParam(postParams, "email", email);
        // body
        addParam(postParams, "body", body);

        return request("https://blog.solvolin.jp/api/v1/comment/new", HttpMethod.POST, postHeaders, postParams, CommentCreateResponse.class);
    }
}
