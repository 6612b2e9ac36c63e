/*
 * Maps the delete reply: the shared meta and errors from ApiResponse, plus a response block whose
 * id holds the post's id.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 記事削除API応答
 */
public class PostDeleteResponse extends ApiResponse {
    @Expose
    @SerializedName("response")
    public PostDeleteBody response = new PostDeleteBody();

    @Override
    public String toString() {
        return super.toString()
                + " mResponse.mId=" + this.response.postId
                ;
    }

    /**
     * 記事情報
     */
    public static final class PostDeleteBody {
        @Expose
        @SerializedName("id")
        public String postId;
    }
}
