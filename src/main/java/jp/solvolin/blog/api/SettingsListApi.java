/*
 * Fetches one blog's settings with a GET that carries the token and blog parameters plus
 * need_blog_category=1, and returns them as a BlogSettingsResponse.
 */
package jp.solvolin.blog.api;

import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

public final class SettingsListApi extends ApiClient<BlogSettingsResponse> {
    /**
     * 設定リスト取得
     *
     * @param accessToken アクセストークン
     * @param blogId ブログID
     * @return 結果
     */
    public final BlogSettingsResponse listSettings(final String accessToken, final String blogId) {
        final Map<String, String> params = this.blogParams(accessToken, blogId);
        this.addParam(params, "need_blog_category", "1");

        // No header map is built for this GET, so null is passed in its place.
        return this.request("https://service.example/api/v1/settings/list", HttpMethod.GET
                , null, params, BlogSettingsResponse.class);
    }
}
