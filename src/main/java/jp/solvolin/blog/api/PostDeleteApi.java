/*
 * Deletes one post by sending the token, blog id and post id as a form-encoded POST, and returns
 * the service's PostDeleteResponse.
 */
package jp.solvolin.blog.api;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * 記事削除API
 */
public final class PostDeleteApi extends ApiClient<PostDeleteResponse> {
    /**
     * 記事削除
     *
     * @param accessToken アクセストークン
     * @param blogId ブログID
     * @param postId 記事ID
     * @return 結果
     */
    public final PostDeleteResponse deletePost(final String accessToken, final String blogId
            , final String postId) {
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> params = this.blogParams(accessToken, blogId);
        // A null or empty postId throws IllegalArgumentException before any request. blogParams
        // runs first, so anything it throws surfaces before this check.
        if (TextUtils.isEmpty(postId)) {
            throw new IllegalArgumentException("required blogId");
        }
        this.addParam(params, "id", postId);
        // publish is sent as 1 on every delete.
        this.addIntParam(params, "publish", 1);

        return this.request("https://service.example/api/v1/post/delete", HttpMethod.POST
                , headers, params, PostDeleteResponse.class);
    }
}
