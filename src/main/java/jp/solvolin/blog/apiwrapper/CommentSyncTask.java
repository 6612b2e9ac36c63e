/*
 * Downloads a blog's comments in pages of ten and saves them locally with ActiveAndroid, in either
 * the Comment table or the NoPermitComment table, chosen at construction. doInBackground takes the
 * mode and the blog id as its two arguments. "refresh" fetches from offset 0 and replaces the
 * blog's stored rows. Any other mode counts the rows already stored and fetches the page after
 * them. The result is the number of comments received, or -1 when there is no token or the request
 * fails.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.query.Delete;

import java.net.HttpURLConnection;

import jp.solvolin.blog.api.CommentListRequest;
import jp.solvolin.blog.api.CommentListResponse;
import jp.solvolin.blog.api.CommentListResponse.CommentInfo;
import jp.solvolin.blog.datasets.Comment;
import jp.solvolin.blog.datasets.NoPermitComment;

/**
 * コメント同期
 *
 * [引数]
 *     1 "refresh"（最新データ取得）またはそれ以外（続きを取得）
 *     2 blogId
 */
public class CommentSyncTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = "CommentSyncTask";
    /** 呼び出し元のContext */
    private final Context context;
    /** アプリケーションContext */
    protected final Context appContext;
    /** 取得単位 */
    private final int limit;

    /**
     * true の場合、NoPermitComment テーブルを使用する。
     */
    private final boolean forNoPermit;

    public CommentSyncTask(final Context context, final boolean isForNoPermit) {
        this.context = context;
        // The page size is fixed at 10. With 23 rows stored, the next non-refresh fetch asks for
        // 10 comments starting at offset 23.
        this.limit = 10;
        this.forNoPermit = isForNoPermit;
        // getApplicationContext is called on the argument, so a null context throws
        // NullPointerException when the task is constructed.
        this.appContext = this.context.getApplicationContext();
    }

    @Override
    protected Integer doInBackground(final String... params) {
        // params must hold at least two strings; fewer throws ArrayIndexOutOfBoundsException on
        // the background thread.
        final String type = params[0];
        final String blogId = params[1];
        final String accessToken = AccessTokenStore.getAccessToken(this.context);
        // A null or empty token ends the task with -1 before the database or the network is
        // touched.
        if (TextUtils.isEmpty(accessToken)) {
            return -1;
        }
        final int result;
        if ("refresh".equals(type)) {
            // 最新データ取得
            result = this.fetchAndStore(accessToken, blogId, 0, true);
        } else {
            // 保存済み件数の続きから取得
            final Cursor existsAllCursor;
            if (this.forNoPermit) {
                // Only _id is selected, because just the row count is needed. The blog_id filter
                // counts rows for this blog only.
                existsAllCursor = Cache.openDatabase().query(Cache.getTableName(NoPermitComment.class),
                        new String[] {
                                "_id"
                        }
                        , "blog_id=?"
                        , new String[] {
                                blogId
                        }
                        , null, null, null);
            } else {
                existsAllCursor = Cache.openDatabase().query(Cache.getTableName(Comment.class),
                        new String[] {
                                "_id"
                        }
                        , "blog_id=?"
                        , new String[] {
                                blogId
                        }
                        , null, null, null);
            }
            final int offset;
            // moveToFirst is false for an empty result, so a blog with no stored rows starts at
            // offset 0. For example, 20 stored rows give offset 20, which fetches the next 10 in
            // the same DESC order.
            if (existsAllCursor != null && existsAllCursor.moveToFirst()) {
                offset = existsAllCursor.getCount();
            } else {
                offset = 0;
            }
            // The cursor stays open across the network call and is closed only after fetchAndStore
            // returns normally.
            result = this.fetchAndStore(accessToken, blogId, offset, false);
            if (existsAllCursor != null) {
                existsAllCursor.close();
            }
        }
        return result;
    }

    /**
     * 最新データを取得
     *
     * @param blogId ブログID
     */
    public final void refresh(final String blogId) {
        // execute runs doInBackground off the main thread. An AsyncTask can be executed only once,
        // so each refresh needs a new task instance.
        this.execute("refresh", blogId);
    }

    /**
     * コメントを取得してストアする
     *
     * @param accessToken
     *            アクセストークン
     * @param blogId
     *            ブログID
     * @param offset
     *            取得開始オフセット
     * @param refresh
     *            true：このブログの保存済みデータを削除してから保存
     * @return 取得件数 -1 で取得失敗
     */
    private int fetchAndStore(final String accessToken, final String blogId, final int offset, final boolean refresh) {
        final CommentListRequest requester = new CommentListRequest();
        // Comments are requested in DESC order. The last argument is 1 when filling the
        // NoPermitComment table and 0 otherwise.
        final CommentListResponse response = requester.getComments(accessToken, blogId, offset, this.limit
                , "DESC", this.forNoPermit ? 1 : 0);
        // On any failure the stored rows stay as they were, because the delete below is never
        // reached.
        if (response == null || response.responseCode != HttpURLConnection.HTTP_OK || response.meta.status != HttpURLConnection.HTTP_OK) {
            return -1;
        }
        if (refresh) {
            // 既存データを削除
            if (this.forNoPermit) {
                // This delete runs before, and outside, the transaction that saves the new rows.
                new Delete().from(NoPermitComment.class).where("blog_id=?", blogId).execute();
            } else {
                new Delete().from(Comment.class).where("blog_id=?", blogId).execute();
            }
        }
        // All rows are saved inside one transaction. If the loop throws before
        // setTransactionSuccessful, endTransaction rolls back every insert from this page.
        ActiveAndroid.beginTransaction();
        try {
            for (final CommentInfo info : response.response.comments) {
                if (this.forNoPermit) {
                    // Both branches copy the same fields from CommentInfo; only the model class
                    // and therefore the table differ.
                    final NoPermitComment comment = new NoPermitComment();
                    comment.commentId = info.id;
                    comment.writer = info.writer;
                    comment.articleSubject = info.articleSubject;
                    comment.articleId = info.articleId;
                    comment.articlePageUrl = info.articlePageUrl;
                    comment.ip = info.ip;
                    comment.homepage = info.homepage;
                    comment.email = info.email;
                    comment.body = info.body;
                    comment.createstamp = info.createstamp;
                    // blogId comes from the request arguments, not the reply, so the blog_id
                    // queries and deletes above match these rows.
                    comment.blogId = blogId;

                    comment.save();
                } else {
                    final Comment comment = new Comment();
                    comment.commentId = info.id;
                    comment.writer = info.writer;
                    comment.articleSubject = info.articleSubject;
                    comment.articleId = info.articleId;
                    comment.articlePageUrl = info.articlePageUrl;
                    comment.ip = info.ip;
                    comment.homepage = info.homepage;
                    comment.email = info.email;
                    comment.body = info.body;
                    comment.createstamp = info.createstamp;
                    comment.blogId = blogId;

                    comment.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Returns the count received on this page, not the total stored; a short last page gives
        // fewer than 10, for example 7.
        return response.response.comments.size();
    }
}
