/*
 * Lists a blog's posts one page at a time. It starts from blogParams for the token and blog, adds
 * offset and limit as integers and the date order, and sends a GET whose reply is parsed into
 * PostListResponse.
 */
package jp.solvolin.blog.api;

import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * 記事リスト取得API
 */
public final class PostListRequest extends ApiClient<PostListResponse> {
    /**
     * 記事リスト取得
     *
     * @param accessToken アクセストークン
     * @param blogId ブログID
     * @param offset 取得開始位置
     * @param limit 取得件数
     * @param order 表示順 DESC/ASC
     * @return 結果
     */
    public final PostListResponse listPosts(final String accessToken, final String blogId
            , final int offset, final int limit, final String order) {
        final Map<String, String> params = this.blogParams(accessToken, blogId);
        // offset is the start position and limit is the page size, so offset 20 with limit 10 asks
        // for the third page of ten.
        this.addIntParam(params, "offset", offset);
        this.addIntParam(params, "limit", limit);
        // order is sent as "order_by_date" and is expected to be "DESC" or "ASC". For example,
        // offset 0 with limit 10 returns the first ten posts in that order.
        this.addParam(params, "order_by_date", order);

        // A GET request, so no Content-Type header is passed.
        return this.request("https://service.example/api/v1/post/list", HttpMethod.GET, null
                , params, PostListResponse.class);
    }
}
