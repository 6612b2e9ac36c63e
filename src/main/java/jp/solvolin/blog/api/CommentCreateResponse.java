/*
 * Gson target for the comment creation reply, holding only the new comment's id. The id is null on
 * a non-200 reply, whose body is default-constructed.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// コメント作成レスポンス。blog.solvolin.jp専用。
public class CommentCreateResponse extends ApiResponse
{
    @SerializedName("response") @Expose public CommentCreateBody mResponse = new CommentCreateBody();

    @Override public String toString()
    {
        return super.toString() + " mResponse.mId=" + mResponse.mId;
    }

    public static final class CommentCreateBody
    {
        @SerializedName("id") @Expose public String mId;
    }

}
