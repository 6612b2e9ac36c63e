/*
 * Gson target for a blog's settings reply. The "response" object maps to BlogSettings, whose
 * fields are all strings apart from the nested category list. toString flattens everything into
 * one log line plus a bracketed category list.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// ブログ設定
public class BlogSettingsResponse extends ApiResponse
{
    /**
     * Initialized so that a default-constructed instance, as made for non-200 replies, can be
     * printed and read without a null check on this object.
     */
    @SerializedName("response") @Expose public BlogSettings response = new BlogSettings();

    @Override public String toString()
    {
        return super.toString() + response.toString();
    }

    public static final class BlogSettings
    {
        @SerializedName("title") @Expose public String title;
        @SerializedName("cache_width_thumbnail") @Expose public String mCacheWidthThumbnail;
        @SerializedName("index_page_cnt") @Expose public String mIndexPageCnt;
        @SerializedName("alert_email") @Expose public String mAlertEmail;
        @SerializedName("accept_comment") @Expose public String acceptComment;
        @SerializedName("category_page_sort") @Expose public String mCategoryPageSort;
        @SerializedName("bookmark_service") @Expose public String mBookmarkService;
        @SerializedName("upload_detail_page") @Expose public String mUploadDetailPage;
        @SerializedName("archives_page_sort") @Expose public String mArchivesPageSort;
        @SerializedName("category_page_cnt") @Expose public String mCategoryPageCnt;
        @SerializedName("nickname") @Expose public String nickname;
        @SerializedName("archives_page_cnt") @Expose public String mArchivesPageCnt;
        @SerializedName("accept_tb") @Expose public String acceptTrackback;
        @SerializedName("description") @Expose public String description;
        @SerializedName("alert_comment") @Expose public String mAlertComment;
        /**
         * blog_category_id is stored in a field named category.
         */
        @SerializedName("blog_category_id") @Expose public String category;
        @SerializedName("alert_tb") @Expose public String mAlertTb;
        /**
         * Starts empty, so toString can loop without a null check when the JSON has no list.
         */
        @SerializedName("blog_category_list") @Expose public List<BlogCategory> categories
            = new ArrayList<BlogCategory>();

        @Override public final String toString()
        {
            // Labels use m-prefixed names, so several differ from the Java field names. For
            // example, title prints as mTitle and category as mBlogCategoryId.
            String result = super.toString() +
                " mTitle=" + title +
                " mCacheWidthThumbnail=" + mCacheWidthThumbnail +
                " mIndexPageCnt=" + mIndexPageCnt +
                " mAlertEmail=" + mAlertEmail +
                " mAcceptComment=" + acceptComment +
                " mCategoryPageSort=" + mCategoryPageSort +
                " mBookmarkService=" + mBookmarkService +
                " mUploadDetailPage=" + mUploadDetailPage +
                " mArchivesPageSort=" + mArchivesPageSort +
                " mCategoryPageCnt=" + mCategoryPageCnt +
                " mNickname=" + nickname +
                " mArchivesPageCnt=" + mArchivesPageCnt +
                " mAcceptTb=" + acceptTrackback +
                " mDescription=" + description +
                " mAlertComment=" + mAlertComment +
                " mBlogCategoryId=" + category +
                " mAlertTb=" + mAlertTb;

            // Each category is wrapped in braces with no separator. For example, two categories
            // give "[{...}{...}]" and none gives "[]".
            String blogCategoryList = "\nmBlogCategoryList=[";
            for (BlogCategory cg : categories)
            {
                blogCategoryList += "{" + cg.toString() + "}";
            }
            blogCategoryList += "]";

            result += blogCategoryList;

            return result;
        }
    }

    /**
     * One category entry, with id and name as strings.
     */
    public static final class BlogCategory
    {
        @SerializedName("id") @Expose public String id;
        @SerializedName("name") @Expose public String name;

        @Override public final String toString()
        {
            String result = super.toString() +
                " mId=" + id +
                " mName=" + name;
            return result;
        }

    }

}
