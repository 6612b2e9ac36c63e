/*
 * Sends a form-encoded POST that deletes a batch of unapproved comments. The parameter map comes
 * from blogParams for the token and blog, the comment ids are joined into one comma-separated id
 * value, and the reply is parsed into CommentActionResponse.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

// 未承認コメント削除リクエスト。blog.solvolin.jp専用。
public final class NoPermitCommentDeleteRequest extends ApiClient<CommentActionResponse>
{
    public final CommentActionResponse deleteNoPermitComments(final String accessToken, final String blogId, final String[] commentIds)
    {
        final Map<String, String> postHeaders = new LinkedHashMap<String, String>();
        // Marks the body as form fields, which matches the key-value parameter map posted below.
        postHeaders.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> postParams = blogParams(accessToken, blogId);

        // Joins the ids with commas, so {"3","8"} gives "3,8". An empty array gives an empty
        // string, which is still sent as id.
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        // A null commentIds array throws NullPointerException here, before any request is made.
        for (final String commentId : commentIds)
        {
            if (!isFirst)
            {
                sb.append(",");
            } else
            {
                isFirst = false;
            }

            sb.append(commentId);
        }

        addParam(postParams, "id", sb.toString());

        return request("https://blog.solvolin.jp/api/v1/comment/permit/delete", HttpMethod.POST, postHeaders, postParams, CommentActionResponse.class);
    }
}
