/*
 * Updates an existing post with a form-encoded POST. editPost builds the same field set as the
 * create call, but it first requires and sends the post id. It then returns a PostEditResponse
 * with the post's id and page URL.
 */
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
     * @param editParams 更新パラメータ
     * @return 結果
     */
    public final PostEditResponse editPost(final String accessToken, final String blogId
            , final PostParams editParams) {
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> params = this.blogParams(accessToken, blogId);
        // An edit needs the post ID. A null or empty id throws before the request, and a null
        // editParams throws a NullPointerException.
        if (TextUtils.isEmpty(editParams.id)) {
            throw new IllegalArgumentException();
        }
        // id is the only field this call requires. The rest go through addParam exactly as on
        // creation, so a create and an edit with equal PostParams differ only by this entry and
        // the endpoint.
        this.addParam(params, "id", editParams.id);
        this.addParam(params, "subject", editParams.subject);
        this.addParam(params, "body", editParams.body);
        this.addParam(params, "body_more", editParams.bodyMore);
        this.addParam(params, "excerpt", editParams.excerpt);
        this.addParam(params, "keywords", editParams.keywords);
        this.addParam(params, "category_id", editParams.categoryId);
        this.addParam(params, "genre_id", editParams.genreId);
        this.addParam(params, "createstamp", editParams.createstamp);
        this.addParam(params, "disp_flag", editParams.dispFlag);
        // These stay at the PostParams default of -1 unless the caller sets them, and that value
        // is passed on to addIntParam as it is.
        this.addIntParam(params, "post_twitter", editParams.postTwitter);
        this.addIntParam(params, "post_facebook", editParams.postFacebook);

        return this.request("https://service.example/api/v1/post/edit", HttpMethod.POST
                , headers, params, PostEditResponse.class);
    }
}
