/*
 * Reply shape shared by post create and edit: the common ApiResponse fields, plus a response block
 * with the post id and its page_url, which is read into url.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 記事API応答
 */
public class PostResponse extends ApiResponse {
    @Expose
    @SerializedName("response")
    public PostResponseBody response = new PostResponseBody();

    @Override
    public String toString() {
        return super.toString()
                + " mResponse.mId=" + this.response.id
                + " mResponse.mPageUrl=" + this.response.url
                ;
    }

    /**
     * 記事情報
     */
    public static final class PostResponseBody {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("page_url")
        public String url;
    }
}
