/*
 * Fetches one page of a blog's articles with PostListRequest on a background thread and writes
 * them into the local Article table. refresh runs the "refresh" mode, which requests from offset 0
 * and replaces the blog's stored articles. Any other mode string starts the request after the
 * articles already stored, so repeated calls page further back. doInBackground reads the token and
 * picks the offset, and the item count or -1 from syncArticles becomes the task result.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;

import java.net.HttpURLConnection;

import jp.solvolin.blog.api.PostListRequest;
import jp.solvolin.blog.api.PostListResponse;
import jp.solvolin.blog.datasets.Article;

public class ArticleSyncTask extends AsyncTask<String, Void, Integer> {
    @SuppressWarnings("unused")
    private static final String TAG = ArticleSyncTask.class.getSimpleName();
    private final Context context;
    protected final Context appContext;
    private final int limitSize;
    public ArticleSyncTask(Context context) {
        this.context = context;
        this.limitSize = 10;
        this.appContext = this.context.getApplicationContext();
    }
    /**
     * An AsyncTask instance can be executed only once, so each task object accepts a single
     * refresh call; create a new task for every sync.
     */
    public final void refresh(String blogId) {
        execute("refresh", blogId);
    }
    @Override
    protected Integer doInBackground(String... params) {
        String mode = params[0];
        String blogId = params[1];
        new StringBuilder("doInBackground mode=").append(mode).append(" mLimitSize=").append(this.limitSize);

        Integer responseCode;
        String accessToken = AccessTokenStore.getAccessToken(this.context);
        // With no stored access token nothing is requested, and the result is -1, the same value
        // as a failed request.
        if (TextUtils.isEmpty(accessToken))
            return -1;
        if ("refresh".equals(mode)) {
            responseCode = syncArticles(accessToken, blogId, 0, true);
        }
        else {
            // この呼び出しをしたときは offset==保存済みの記事数としたい.
            int offset = 0;
            SQLiteDatabase db = com.activeandroid.Cache.openDatabase();
            String selection = "blog_id=?";
            String[] selectionArgs = new String[]{blogId};
            // Counts this blog's stored rows by selecting only their ids. For example, 25 stored
            // rows give offset 25, so the request asks for the 10 articles after them in
            // descending order.
            Cursor c = db.query(
                    com.activeandroid.Cache.getTableName(Article.class),
                    new String[]{BaseColumns._ID},
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
            // A null or empty cursor leaves offset at 0, which fetches the first page without
            // clearing stored data.
            if (c != null) {
                boolean isEmpty = !c.moveToFirst();
                if (!isEmpty) {
                    offset = c.getCount();
                }
                c.close();
            }
            responseCode = syncArticles(accessToken, blogId, offset, false);
        }
        return responseCode;
    }
    /**
     * Returns the number of items the server sent, or -1 when the response is missing or when
     * either the HTTP code or the meta status is not 200.
     */
    private int syncArticles(String accessToken, String blogId, int offset, boolean clearOldData) {
        final PostListRequest request = new PostListRequest();
        final PostListResponse response = request.listPosts(accessToken, blogId, offset, this.limitSize, "DESC");
        if ((response != null) && (response.responseCode == HttpURLConnection.HTTP_OK)
                && (response.meta.status == HttpURLConnection.HTTP_OK)) {
            // Clearing happens only after a successful response, so a failed refresh keeps the
            // previously stored articles.
            if (clearOldData)
                new Delete()
                        .from(Article.class)
                        .where("blog_id=?", blogId)
                        .execute();

            // All rows of the page are saved in one transaction; if a save throws,
            // setTransactionSuccessful is skipped and endTransaction discards the page's inserts.
            ActiveAndroid.beginTransaction();
            try {
                for (PostListResponse.PostListItem item : response.response.items) {
                    Article row = new Article();
                    row.articleId = item.id;
                    row.subject = item.subject;
                    row.body = item.body;
                    row.bodyMore = item.bodyMore;
                    row.categoryId = item.categoryId;
                    row.createStamp = item.createstamp;
                    row.dispFlag = item.dispFlag;
                    row.acceptTb = item.acceptTb;
                    row.acceptComment = item.acceptComment;
                    row.convertBreaks = item.convertBreaks;
                    row.timestamp = item.timestamp;
                    row.blogId = blogId;
                    row.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                ActiveAndroid.endTransaction();
            }
            // return "取得数". データベースに格納されたデータ数と限らない. 通信やAPI解析は成功しているとする.
            return response.response.items.size();
        }
        else {
            return -1;
        }
    }
}
