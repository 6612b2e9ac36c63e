/*
 * Renames a category by POSTing a form-encoded body with access_token, blog_id, id and the new
 * name, in that order. A null id or name is simply omitted, and an empty token or blog id throws.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

// カテゴリ編集リクエスト（カテゴリーリネーム用）。blog.solvolin.jp専用。
public final class CategoryEditRequest extends ApiClient<IdResponse>
{
    public final IdResponse editCategory(final String accessToken, final String blogId, final String categoryId, final String newName)
    {
        final Map<String, String> postHeaders = new LinkedHashMap<String, String>();
        postHeaders.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> postParams = blogParams(accessToken, blogId);
        addParam(postParams, "id", categoryId);
        addParam(postParams, "name", newName);

        return request("https://blog.solvolin.jp/api/v1/category/edit", HttpMethod.POST, postHeaders, postParams, IdResponse.class);
    }
}
