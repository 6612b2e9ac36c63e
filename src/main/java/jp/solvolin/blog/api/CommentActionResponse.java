/*
 * Gson target for comment permit and delete replies, holding the done_count and error_count
 * values. Both counts stay 0 when the body is default-constructed.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// コメント承認済み/未承認/削除レスポンス。blog.solvolin.jp専用。
public class CommentActionResponse extends ApiResponse
{
    @SerializedName("response") @Expose public CommentActionBody mResponse = new CommentActionBody();

    @Override public String toString()
    {
        return super.toString() +
            " mResponse.mDoneCount=" + mResponse.mDoneCount +
            " mResponse.mErrorCount=" + mResponse.mErrorCount;
    }

    public static final class CommentActionBody
    {
        @SerializedName("done_count") @Expose public int mDoneCount;
        @SerializedName("error_count") @Expose public int mErrorCount;
    }

}
