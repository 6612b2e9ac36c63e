package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the upload call. On a non-200 reply it is built with its no-arg constructor, so
 * mResponse is an empty UploadResult with null fields.
 */
public class UploadResponse extends ApiResponse
{
    @SerializedName("response") @Expose public UploadResult mResponse = new UploadResult();

    @Override
    public String toString()
    {
        return super.toString() +
            " mResponse.mId=" + mResponse.mId +
            " mResponse.mUrl=" + mResponse.mUrl +
            " mResponse.mFileName=" + mResponse.mFileName;
    }

    public static final class UploadResult
    {
        @SerializedName("id") @Expose public String mId;
        @SerializedName("url") @Expose public String mUrl;
        @SerializedName("page_url_thumbnail") @Expose public String mPageUrlThumbnail;
        @SerializedName("filename") @Expose public String mFileName;

    }
}
