/*
 * Saves blog settings. editSettings copies each SettingsParams field into a form-encoded POST
 * along with the token and blog parameters. It returns a SettingsEditResponse, which carries only
 * the shared meta and errors.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * 設定更新
 */
public final class SettingsEditApi extends ApiClient<SettingsEditResponse> {
    /**
     * 設定更新
     *
     * @param accessToken アクセストークン
     * @param blogId ブログID
     * @param params 更新パラメータ
     * @return 結果
     */
    public final SettingsEditResponse editSettings(final String accessToken, final String blogId
            , final SettingsParams params) {
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // reqparams is the map that gets sent, and params is the caller's settings object. A null
        // params throws NullPointerException at the first read below, after the headers and base
        // map are built.
        final Map<String, String> reqparams = this.blogParams(accessToken, blogId);

        this.addParam(reqparams, "title", params.title);
        this.addParam(reqparams, "description", params.description);
        this.addParam(reqparams, "nickname", params.nickname);
        this.addParam(reqparams, "blog_category_id", params.blogCategoryId);
        this.addParam(reqparams, "accept_comment", params.acceptComment);
        this.addParam(reqparams, "accept_tb", params.acceptTb);
        this.addParam(reqparams, "cache_width_thumbnail", params.cacheWidthThumbnail);
        // Unlike in PostParams, the sharing settings here are strings, so they go through addParam
        // rather than addIntParam.
        this.addParam(reqparams, "post_twitter", params.postTwitter);
        this.addParam(reqparams, "post_facebook", params.postFacebook);

        return this.request("https://service.example/api/v1/settings/edit", HttpMethod.POST
                , headers, reqparams, SettingsEditResponse.class);
    }

    /**
     * 設定更新のための入力クラス
     */
    public static final class SettingsParams {
        /**
         * Each field starts null and is copied unchanged into the parameter with the matching
         * snake_case name. For example, blogCategoryId goes into blog_category_id and
         * cacheWidthThumbnail into cache_width_thumbnail.
         */
        public String title;
        public String description;
        public String nickname;
        public String blogCategoryId;
        public String acceptComment;
        public String acceptTb;
        public String cacheWidthThumbnail;
        public String postTwitter;
        public String postFacebook;
    }
}
