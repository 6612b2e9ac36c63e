package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// ID情報レスポンス。blog.solvolin.jp専用。
// カテゴリ作成リクエストなどレスポンスがID情報のみのものはこれをつかわれたし。
public class IdResponse extends ApiResponse
{
    /**
     * On a non-200 reply id stays null, so check responseCode before using it.
     */
    @SerializedName("response") @Expose public IdBody response = new IdBody();

    @Override public String toString()
    {
        return super.toString() + " mResponse.mId=" + response.id;
    }

    public static final class IdBody
    {
        @SerializedName("id") @Expose public String id;
    }

}
