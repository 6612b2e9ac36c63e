package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the upload call. On a non-200 reply it is built with its no-arg constructor, so
 * response is an empty UploadResult with null fields.
 */
public class UploadResponse extends ApiResponse
{
    @SerializedName("response") @Expose public UploadResult response = new UploadResult();

    @Override
    public String toString()
    {
        return super.toString() +
            " mResponse.mId=" + response.mId +
            " mResponse.mUrl=" + response.url +
            " mResponse.mFileName=" + response.mFileName;
    }

    public static final class UploadResult
    {
        @SerializedName("id") @Expose public String mId;
        @SerializedName("url") @Expose public String url;
        @SerializedName("page_url_thumbnail") @Expose public String thumbnailUrl;
        @SerializedName("filename") @Expose public String mFileName;

    }
}
