/*
 * Approves several comments in one form-encoded POST. The ids are joined with commas into a single
 * id parameter that follows access_token and blog_id.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

// コメント承認リクエスト。blog.solvolin.jp専用。
public final class CommentPermitRequest extends ApiClient<CommentActionResponse>
{
    public final CommentActionResponse permitComments(final String accessToken, final String blogId, final String[] commentIds)
    {
        final Map<String, String> postHeaders = new LinkedHashMap<String, String>();
        postHeaders.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> postParams = blogParams(accessToken, blogId);

        // Comma join: for example, {"3"} gives "3" and {"3","4"} gives "3,4". An empty array still
        // sends an empty id, and a null array throws.
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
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

        return request("https://blog.solvolin.jp/api/v1/comment/permit", HttpMethod.POST, postHeaders, postParams, CommentActionResponse.class);
    }
}
