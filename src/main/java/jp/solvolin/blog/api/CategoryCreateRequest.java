/*
 * Creates a category by POSTing a form-encoded body with access_token, blog_id and name. A null
 * name is left out of the map, and an empty token or blog id throws before any request.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

// カテゴリ作成リクエスト。blog.solvolin.jp専用。
public final class CategoryCreateRequest extends ApiClient<IdResponse>
{
    public final IdResponse createCategory(final String accessToken, final String blogId, final String categoryName)
    {
        final Map<String, String> postHeaders = new LinkedHashMap<String, String>();
        postHeaders.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> postParams = blogParams(accessToken, blogId);
        addParam(postParams, "name", categoryName);

        return request("https://blog.solvolin.jp/api/v1/category/new", HttpMethod.POST, postHeaders, postParams, IdResponse.class);
    }
}
