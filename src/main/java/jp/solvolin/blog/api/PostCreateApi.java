/*
 * Sends a new blog post to the service as a form-encoded POST. createPost starts from the token
 * and blog parameters made by the inherited blogParams and adds each field of a PostParams. It
 * hands the map to request, which returns a PostCreateResponse with the new post's id and page
 * URL.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * 記事作成API
 */
public final class PostCreateApi extends ApiClient<PostCreateResponse> {
    /**
     * 記事作成
     *
     * @param accessToken アクセストークン
     * @param blogId ブログID
     * @param createParams 作成パラメータ
     * @return 結果
     */
    public final PostCreateResponse createPost(final String accessToken, final String blogId
            , final PostParams createParams) {
        // LinkedHashMap keeps the headers in insertion order.
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> params = this.blogParams(accessToken, blogId);
        // PostParams.id is not sent here; only the edit request adds it.
        this.addParam(params, "subject", createParams.subject);
        this.addParam(params, "body", createParams.body);
        this.addParam(params, "body_more", createParams.bodyMore);
        this.addParam(params, "excerpt", createParams.excerpt);
        this.addParam(params, "keywords", createParams.keywords);
        this.addParam(params, "category_id", createParams.categoryId);
        this.addParam(params, "genre_id", createParams.genreId);
        this.addParam(params, "createstamp", createParams.createstamp);
        this.addParam(params, "disp_flag", createParams.dispFlag);
        // postTwitter and postFacebook are ints that default to -1 in PostParams and go through
        // addIntParam, unlike the string fields above.
        this.addIntParam(params, "post_twitter", createParams.postTwitter);
        this.addIntParam(params, "post_facebook", createParams.postFacebook);

        return this.request("https://service.example/api/v1/post/new", HttpMethod.POST
                , headers, params, PostCreateResponse.class);
    }
}
