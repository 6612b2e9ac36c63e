/*
 * Deletes one category by POSTing a form-encoded body with access_token, blog_id and the category
 * id. A null id is left out of the map, and an empty token or blog id throws first.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

// カテゴリ削除リクエスト。blog.solvolin.jp専用。
public final class CategoryDeleteRequest extends ApiClient<IdResponse>
{
    public final IdResponse deleteCategory(final String accessToken, final String blogId, final String categoryId)
    {
        final Map<String, String> postHeaders = new LinkedHashMap<String, String>();
        postHeaders.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> postParams = blogParams(accessToken, blogId);
        addParam(postParams, "id", categoryId);

        return request("https://blog.solvolin.jp/api/v1/category/delete", HttpMethod.POST, postHeaders, postParams, IdResponse.class);
    }
}
