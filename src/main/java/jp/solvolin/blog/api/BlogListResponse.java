/*
 * Gson target for the blog list reply. The top-level "response" object holds a "blog_list" array
 * of per-blog records, and toString prints them as a numbered list for logging.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// ブログ一覧レスポンス。blog.solvolin.jp専用。
public class BlogListResponse extends ApiResponse
{
    /**
     * Initialized so that a default-constructed instance, as built for non-200 replies, has an
     * empty list and toString does not fail on null.
     */
    @SerializedName("response") @Expose public BlogListBody response = new BlogListBody();

    @Override public String toString()
    {
        String result = super.toString();

        // Output grows by one line per blog. For example, two blogs give
        // "\nblogs:\n0:...\n1:...\n" after the base string.
        String blogs = "\nblogs:\n";
        int k = 0;
        for (BlogInfo blog : response.items)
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
         * Starts empty, so iteration is safe when no JSON sets it.
         */
        @SerializedName("blog_list") @Expose public List<BlogInfo> items = new ArrayList<BlogInfo>();
    }

    public static final class BlogInfo
    {
        /**
         * Sizes are longs, the enable_ and stop fields are ints, and the counts and sort number
         * are kept as strings.
         */
        @SerializedName("upload_limit_size") @Expose public long uploadLimitSize;
        @SerializedName("enable_storage_upgrade") @Expose public int enableStorageUpgrade;
        @SerializedName("nickname") @Expose public String nickname;
        @SerializedName("stop") @Expose public int stop;
        @SerializedName("post_facebook") @Expose public String postFacebook;
        @SerializedName("sort_no") @Expose public String sortNo;
        @SerializedName("enable_facebook") @Expose public int enableFacebook;
        @SerializedName("page_url") @Expose public String pageUrl;
        @SerializedName("total_upload_size") @Expose public long totalUploadSize;
        @SerializedName("description") @Expose public String description;
        @SerializedName("convert_breaks") @Expose public String convertBreaks;
        @SerializedName("cache_width_thumbnail") @Expose public String cacheWidthThumbnail;
        @SerializedName("id") @Expose public String id;
        @SerializedName("title") @Expose public String title;
        @SerializedName("type") @Expose public String type;
        @SerializedName("post_twitter") @Expose public String postTwitter;
        @SerializedName("enable_twitter") @Expose public int enableTwitter;
        @SerializedName("article_count") @Expose public String articleCount;
        @SerializedName("comment_count") @Expose public String commentCount;

        @Override public final String toString()
        {
            // Starts from Object's class@hash string and lists each field with a label.
            // cacheWidthThumbnail is not included.
            String result = super.toString() +
                " mUploadLimitSize=" + uploadLimitSize +
                " mEnableStorageUpgrade=" + enableStorageUpgrade +
                " mNickname=" + nickname +
                " mStop=" + stop +
                " mPostFacebook=" + postFacebook +
                " mSortNo=" + sortNo +
                " mEnableFacebook=" + enableFacebook +
                " mPageUrl=" + pageUrl +
                " mTotalUploadSize=" + totalUploadSize +
                " mDescription=" + description +
                " mConvertBreaks=" + convertBreaks +
                " mId=" + id +
                " mTitle=" + title +
                " mType=" + type +
                " mPostTwitter=" + postTwitter +
                " mEnableTwitter=" + enableTwitter +
                " mArticleCount=" + articleCount +
                " mCommentCount=" + commentCount;
            return result;
        }
    }

}
