/*
 * Synchronizes the blog list from the server into local storage on a loader thread. On a
 * successful response it removes the articles, comments, unapproved comments, categories and
 * drafts of blogs absent from the response. It then replaces every BlogInfo row with the returned
 * blogs and saves the response timestamp in preferences under "blog_list_last_update_time".
 * generateWhereString and generateWhereArgs build the shared SQL filter and its arguments from the
 * returned blog ids. The result is null without a token, the server response on success, or an
 * empty BlogListResponse otherwise.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.net.HttpURLConnection;
import java.util.List;

import jp.solvolin.android.lib.loader.ResettableLoader;
import jp.solvolin.blog.api.BlogListRequest;
import jp.solvolin.blog.api.BlogListResponse;
import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.datasets.Category;
import jp.solvolin.blog.datasets.Comment;
import jp.solvolin.blog.datasets.DraftArticle;
import jp.solvolin.blog.datasets.NoPermitComment;
import jp.solvolin.blog.datasets.PreferenceHelper;

public class BlogListLoader extends ResettableLoader {
    @SuppressWarnings("unused")
    private static final String TAG = BlogListLoader.class.getSimpleName();

    @Override
    public final BlogListResponse loadInBackground() {
        return syncBlogList();
    }


    public BlogListLoader(Context context) {
        super(context);
    }


    /**
     * Runs synchronously on the calling thread and does network and database work, so it is meant
     * for a background thread as in loadInBackground.
     */
    public final BlogListResponse syncBlogList() {
        String accessToken = AccessTokenStore.getAccessToken(getContext());
        if (accessToken == null)
            return null;
        BlogListRequest request = new BlogListRequest();
        BlogListResponse response = request.getBlogs(accessToken);
        if ((response != null) && (response.responseCode == HttpURLConnection.HTTP_OK)
                && (response.meta.status == HttpURLConnection.HTTP_OK)) {
            String where;
            // The arguments are built once and reused for every query below. The where string is
            // rebuilt before each use but is identical each time, so there is always one
            // placeholder per returned blog.
            Object[] whereArgs = generateWhereArgs(response);
            where = generateWhereString(response);
            // An empty where means the response listed no blogs, and the unfiltered delete then
            // removes the rows of every blog.
            if (where.length() > 0)
                new Delete().from(Article.class).where(where, whereArgs).execute();
            else
                new Delete().from(Article.class).execute();
            where = generateWhereString(response);
            if (where.length() > 0)
                new Delete().from(Comment.class).where(where, whereArgs).execute();
            else
                new Delete().from(Comment.class).execute();
            where = generateWhereString(response);
            if (where.length() > 0)
                new Delete().from(NoPermitComment.class).where(where, whereArgs).execute();
            else
                new Delete().from(NoPermitComment.class).execute();
            where = generateWhereString(response);
            if (where.length() > 0)
                new Delete().from(Category.class).where(where, whereArgs).execute();
            else
                new Delete().from(Category.class).execute();

            where = generateWhereString(response);
            List<DraftArticle> notYetPostedList;
            // Drafts are removed one by one through DraftPostHelper.deleteDraft rather than by a
            // bulk delete, so each draft's file directory goes along with its row.
            if(0<where.length()) {
                notYetPostedList = new Select().from(DraftArticle.class).where(where, whereArgs).execute();
            }else{
                notYetPostedList = DraftArticle.findList(DraftArticle.class, null, null, null);
            }
            if(null!=notYetPostedList){
                for(DraftArticle notYetPostedArticle:notYetPostedList){
                    DraftPostHelper.deleteDraft(getContext(), notYetPostedArticle.getId());
                }
            }
            
            // ブログの情報
            new Delete().from(BlogInfo.class).execute();

            // The BlogInfo table was emptied just above, so after this loop it holds the blogs of
            // the latest successful response, each saved as a new row.
            for (BlogListResponse.BlogInfo blog : response.response.items) {
                BlogInfo b = new BlogInfo();
                b.uploadLimitSize = blog.uploadLimitSize;
                b.enableStorageUpgrade = blog.enableStorageUpgrade;
                b.nickname = blog.nickname;
                b.stop = blog.stop;
                b.postFacebook = blog.postFacebook;
                b.sortNo = blog.sortNo;
                b.enableFacebook = blog.enableFacebook;
                b.pageUrl = blog.pageUrl;
                b.totalUploadSize = blog.totalUploadSize;
                b.description = blog.description;
                b.convertBreaks = blog.convertBreaks;
                b.cacheWidthThumbnail = blog.cacheWidthThumbnail;
                b.blogId = blog.id;
                b.title = blog.title;
                b.type = blog.type;
                b.postTwitter = blog.postTwitter;
                b.enableTwitter = blog.enableTwitter;
                b.articleCount = blog.articleCount;
                b.commentCount = blog.commentCount;
                Long id = b.save();
                new StringBuilder("writeToDB id=").append(id);
            }
            Context context = getContext();
            // The timestamp comes from the server response, not the device clock.
            long lastUpdateTime = response.timestamp;
            PreferenceHelper
                    .getEditor(context)
                    .putLong("blog_list_last_update_time", lastUpdateTime)
                    .apply();
        }
        else {
            // On failure the caller gets an empty response object instead of null, which
            // BlogListController treats as success and answers with stored data.
            response = new BlogListResponse();
        }
        return response;
    }

    /**
     * レスポンスに含まれないブログのデータを削除する用のwhereを生成する
     * @return blog_id<>? AND blog_id<>?
     */
    private static String generateWhereString(BlogListResponse result) {
        StringBuilder where = new StringBuilder();
        boolean first = true;
        for (BlogListResponse.BlogInfo blog : result.response.items) {
            if (first)
                first = false;
            else
                where.append(" AND ");
            where.append("blog_id");
            where.append("<>");
            where.append("?");
        }
        new StringBuilder("generateWhereString where=").append(where.toString());
        return where.toString();
    }

    /**
     * Returns the blog ids in response order, one for each placeholder of generateWhereString.
     */
    private static Object[] generateWhereArgs(BlogListResponse result) {
        List<Object> args = new java.util.ArrayList<Object>();
        for (BlogListResponse.BlogInfo blog : result.response.items) {
            args.add(blog.id);
        }
        return args.toArray();
    }
}
