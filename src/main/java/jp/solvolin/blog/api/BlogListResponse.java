package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// ブログ一覧レスポンス。blog.solvolin.jp専用。
public class BlogListResponse extends ApiResponse
{
    @SerializedName("response") @Expose public BlogListBody mResponse = new BlogListBody();

    @Override public String toString()
    {
        String result = super.toString();

        // Each blog is numbered from 0, for example "\nblogs:\n0:...\n1:...\n".
        String blogs = "\nblogs:\n";
        int k = 0;
        for (BlogInfo blog : mResponse.mBlogs)
        {
            blogs += k + ":" + blog.toString() + "\n";
            ++k;
        }

        result += blogs;

        return result;
    }

    public static final class BlogListBody
    {
        /**
         * Starts empty, so a missing key or a non-200 reply gives an empty list, not null.
         */
        @SerializedName("blog_list") @Expose public List<BlogInfo> mBlogs = new ArrayList<BlogInfo>();
    }

    /**
     * Sizes are long and flags are int, so a missing key reads as 0. All other fields are strings
     * and stay null when absent.
     */
    public static final class BlogInfo
    {
        @SerializedName("upload_limit_size") @Expose public long mUploadLimitSize;
        @SerializedName("enable_storage_upgrade") @Expose public int mEnableStorageUpgrade;
        @SerializedName("nickname") @Expose public String mNickname;
        @SerializedName("stop") @Expose public int mStop;
        @SerializedName("post_facebook") @Expose public String mPostFacebook;
        @SerializedName("sort_no") @Expose public String mSortNo;
        @SerializedName("enable_facebook") @Expose public int mEnableFacebook;
        @SerializedName("page_url") @Expose public String mPageUrl;
        @SerializedName("total_upload_size") @Expose public long mTotalUploadSize;
        @SerializedName("description") @Expose public String mDescription;
        @SerializedName("convert_breaks") @Expose public String mConvertBreaks;
        @SerializedName("cache_width_thumbnail") @Expose public String mCacheWidthThumbnail;
        @SerializedName("id") @Expose public String mId;
        @SerializedName("title") @Expose public String mTitle;
        @SerializedName("type") @Expose public String mType;
        @SerializedName("post_twitter") @Expose public String mPostTwitter;
        @SerializedName("enable_twitter") @Expose public int mEnableTwitter;
        @SerializedName("article_count") @Expose public String mArticleCount;
        @SerializedName("comment_count") @Expose public String mCommentCount;

        @Override public final String toString()
        {
            String result = super.toString() +
                " mUploadLimitSize=" + mUploadLimitSize +
                " mEnableStorageUpgrade=" + mEnableStorageUpgrade +
                " mNickname=" + mNickname +
                " mStop=" + mStop +
                " mPostFacebook=" + mPostFacebook +
                " mSortNo=" + mSortNo +
                " mEnableFacebook=" + mEnableFacebook +
                " mPageUrl=" + mPageUrl +
                " mTotalUploadSize=" + mTotalUploadSize +
                " mDescription=" + mDescription +
                " mConvertBreaks=" + mConvertBreaks +
                " mId=" + mId +
                " mTitle=" + mTitle +
                " mType=" + mType +
                " mPostTwitter=" + mPostTwitter +
                " mEnableTwitter=" + mEnableTwitter +
                " mArticleCount=" + mArticleCount +
                " mCommentCount=" + mCommentCount;
            return result;
        }
    }

}
