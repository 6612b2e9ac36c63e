package jp.solvolin.blog.api;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * 記事更新API
 */
public final class PostEditApi extends ApiClient<PostEditResponse> {
    /**
     * 記事更新
     *
     * @param accessToken アクセストークン
     * @param blogId ブログID
     * @param createParams 更新パラメータ
     * @return 結果
     */
    public final PostEditResponse editPost(final String accessToken, final String blogId
            , final PostParams createParams) {
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> params = this.blogParams(accessToken, blogId);
        // An edit needs the post ID. A null or empty id throws before the request, and a null
        // createParams throws a NullPointerException.
        if (TextUtils.isEmpty(createParams.id)) {
            throw new IllegalArgumentException();
        }
        this.addParam(params, "id", createParams.id);
        this.addParam(params, "subject", createParams.subject);
        this.addParam(params, "body", createParams.body);
        this.addParam(params, "body_more", createParams.bodyMore);
        this.addParam(params, "excerpt", createParams.excerpt);
        this.addParam(params, "keywords", createParams.keywords);
        this.addParam(params, "category_id", createParams.categoryId);
        this.addParam(params, "genre_id", createParams.genreId);
        this.addParam(params, "createstamp", createParams.createstamp);
        this.addParam(params, "disp_flag", createParams.dispFlag);
        // The share settings go through addIntParam. PostParams defaults them to -1 when the
        // caller leaves them unset.
        this.addIntParam(params, "post_twitter", createParams.postTwitter);
        this.addIntParam(params, "post_facebook", createParams.postFacebook);

        return this.request("https://service.example/api/v1/post/edit", HttpMethod.POST
                , headers, params, PostEditResponse.class);
    }
}
