/*
 * Fetches a blog's categories with a GET whose parameters are access_token, blog_id and a fixed
 * order_by_date of ASC. An empty token or blog id throws.
 */
package jp.solvolin.blog.api;

import java.util.Map;

// カテゴリ一覧取得リクエスト。blog.solvolin.jp専用。
public final class CategoryListRequest extends ApiClient<CategoryListResponse>
{
    public final CategoryListResponse getCategories(final String accessToken, final String blogId)
    {
        final Map<String, String> params = blogParams(accessToken, blogId);
        addParam(params, "order_by_date", "ASC");
        return request("https://blog.solvolin.jp/api/v1/category/list", HttpMethod.GET, null, params, CategoryListResponse.class);
    }
}
