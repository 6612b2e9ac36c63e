/*
 * Manages locally stored drafts: it saves and updates them from an Article, publishes them, and
 * deletes them together with their files. Publishing marks the row as posting and starts
 * ArticlePostService. A draft's state is 0 while editable and 1 once queued. updateDraftRecord
 * refuses drafts in state 1, so a draft being posted cannot be edited. When images are given,
 * their HTML from buildImageHtml is appended to the article body before it is stored.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Update;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import jp.solvolin.android.lib.file.FileUtils;
import jp.solvolin.blog.R;
import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.datasets.DraftArticle;
import jp.solvolin.blog.fragment.richeditor.HtmlSpanConverter;

public class DraftPostHelper {
    private static final String TAG = DraftPostHelper.class.getSimpleName();
    /**
     * Returns false without queuing when the draft is missing or already posting; art.body has
     * been extended with the image HTML even in that case.
     */
    public static boolean publishDraft(Context context, long id, Article art, List<ImageInfo> imageInfos) {
        if(null!=imageInfos && 0<imageInfos.size()){
            art.body = art.body+"\n"+buildImageHtml(imageInfos);
        }
        if (!updateDraftRecord(id, art))
            return false;

        queuePost(context, id);
        return true;
    }
    /**
     * The state is set to 1 before the service starts, so from this point isPosting reports true
     * and updateDraftRecord refuses edits to this id.
     */
    public static void queuePost(Context context, long id) {
        new Update(DraftArticle.class)
                .set("state=?", Integer.valueOf(1))
                .where("_id=?", id)
                .execute();
        showPostingToast(context);

        // 投稿サービスを開始
        startPostService(context, id);
    }
    /**
     * Throws IllegalArgumentException when blogId is empty. Otherwise it returns the new row's
     * database id, which the other methods and the draft file directory are keyed by.
     */
    public static long saveDraft(Article art
            ,List<ImageInfo> imageInfos) {
        if(null!=imageInfos && 0<imageInfos.size()){
            art.body = art.body+"\n"+buildImageHtml(imageInfos);
        }
        if (TextUtils.isEmpty(art.blogId)) {
            throw new IllegalArgumentException("saveDraft article.mBlogId is required");
        }
        DraftArticle draft = new DraftArticle(art);
        draft.createdByApp = 1;
        draft.lastEditTime = Calendar.getInstance().getTimeInMillis();
        draft.postResult = 0;
        draft.state = 0;
        return draft.save();
    }
    public static boolean updateDraft(long id,Article art
            ,List<ImageInfo> imageInfos) {
        if(null!=imageInfos && 0<imageInfos.size()){
            art.body = art.body+"\n"+buildImageHtml(imageInfos);
        }
        if (!updateDraftRecord(id, art))
            return false;
        return true;
    }
    /**
     * Throws when blogId is empty and returns false for a posting or missing draft. Otherwise it
     * overwrites the row from art and resets state and postResult to 0.
     */
    private static boolean updateDraftRecord(long id, Article art) {
        if (TextUtils.isEmpty(art.blogId)) {
            throw new IllegalArgumentException();
        }
        if (isPosting(id))
            return false;

        DraftArticle draft = DraftArticle.findById(DraftArticle.class, id);
        if (draft == null)
            return false;

        draft.copyFrom(art);
        draft.lastEditTime = Calendar.getInstance().getTimeInMillis();
        draft.postResult = 0;
        draft.state = 0;
        draft.save();
        return true;
    }
    public static void deleteDraft(Context context, long id) {
        // 下書きのファイルをすべてクリア
        File draftDir = new File(context.getFilesDir().getPath() + "/draft/" + id);
        if (draftDir.exists()) {
            FileUtils.deleteRecursive(draftDir);
        }

        new Delete().from(DraftArticle.class).where("_id=?", id).execute();
    }
    private static void startPostService(Context context, long id) {
        Intent intent = new Intent(context, ArticlePostService.class);
        intent.putExtra("database_id", id);
        // From Android 8.0 (API 26) on, startForegroundService is used to start the service; older
        // versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }
    private static boolean isPosting(long id) {
        DraftArticle draft = DraftArticle.findById(DraftArticle.class, id);
        if (draft != null) {
            if (draft.state == 1)
                return true;
        }
        return false;
    }
    public static void deleteDraftFile(Context context, Uri image) {
        // 下書きディレクトリ内のファイルをクリア
        String deleteFile = image.getPath();
        String path = context.getFilesDir() + "/draft";
        if (deleteFile.indexOf("file://") == 0) {
            deleteFile = deleteFile.substring(7);
        }
        if (deleteFile.indexOf(path) == 0) {
            File file = new File(deleteFile);
            if (file.exists())
                file.delete();
        }
    }

    private static void showPostingToast(Context context) {
        Toast.makeText(context, context.getString(R.string.post_article_posting), Toast.LENGTH_LONG).show();
    }
    /**
     * Null or empty input gives an empty string. Otherwise each image becomes an li inside one ul,
     * wrapped in a div with class "android-app-photo".
     */
    public static String buildImageHtml(List<ImageInfo> imageInfos){
        StringBuilder ret = new StringBuilder();
        if(null!=imageInfos && 0<imageInfos.size()) {
            ret.append("<div class=\"android-app-photo\"><ul>");
            for(ImageInfo imageInfo:imageInfos){
                ret.append("<li>");
                ret.append(HtmlSpanConverter.imageHtml(imageInfo));
                ret.append("</li>");
            }
            ret.append("</ul></div>");
        }
        return ret.toString();
    }
}
