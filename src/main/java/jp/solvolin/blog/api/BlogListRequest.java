/*
 * Fetches the blog list with a GET that carries only the access token, which must be non-empty or
 * accessParams throws.
 */
package jp.solvolin.blog.api;

import java.util.Map;

// ブログ一覧取得リクエスト。blog.solvolin.jp専用。
public final class BlogListRequest extends ApiClient<BlogListResponse>
{
    public final BlogListResponse getBlogs(final String accessToken)
    {
        final Map<String, String> params = accessParams(accessToken);
        return request("https://blog.solvolin.jp/api/v1/blogs", HttpMethod.GET, null, params, BlogListResponse.class);
    }
}
