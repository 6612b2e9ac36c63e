/*
 * Fetches one page of a blog's comments with a GET. offset, limit and is_wait are sent only when
 * zero or greater, so -1 leaves any of them out, and a null orderByDate is omitted.
 */
package jp.solvolin.blog.api;

import java.util.Map;

// ブログコメント一覧取得リクエスト。blog.solvolin.jp専用。
// 戻りはCommentListResponseクラス。
public final class CommentListRequest extends ApiClient<CommentListResponse>
{
    public final CommentListResponse getComments(final String accessToken, final String blogId,
                                                 final int offset,
                                                 final int limit,
                                                 final String orderByDate,
                                                 final int isWait)
    {
        // Throws before adding anything if the token or blog id is empty.
        final Map<String, String> params = blogParams(accessToken, blogId);

        // offset
        addIntParam(params, "offset", offset);
        // limit
        addIntParam(params, "limit", limit);
        // order_by_date
        addParam(params, "order_by_date", orderByDate);
        // is_wait
        addIntParam(params, "is_wait", isWait);

        return request("https://blog.solvolin.jp/api/v1/comment/list", HttpMethod.GET, null, params, CommentListResponse.class);
    }
}
