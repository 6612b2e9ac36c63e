/*
 * Gson target for the comment list reply. The "response" object holds an is_wait string and a
 * "comment_list" array of comment records, and toString appends is_wait followed by a numbered
 * comment list.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// ブログコメント一覧レスポンス。blog.solvolin.jp専用。
public class CommentListResponse extends ApiResponse
{
    /**
     * Initialized so that the default instance made for a non-200 reply prints and iterates
     * without null checks.
     */
    @SerializedName("response") @Expose public CommentListBody response = new CommentListBody();


    @Override public String toString()
    {
        String result = super.toString();

        String comments = "\ncomment:\n";
        int k = 0;
        // Example with two comments: the loop builds "\ncomment:\n0:...\n1:...\n".
        for (CommentInfo comment : response.comments)
        {
            comments += k + ":" + comment.toString() + "\n";
            ++k;
        }

        // mIsWait is printed before the numbered list, as "
        // response.mIsWait=...\ncomment:\n0:...\n".
        result += " mResponse.mIsWait=" + response.mIsWait + comments;

        return result;
    }

    public static final class CommentListBody
    {
        @SerializedName("is_wait") @Expose public String mIsWait;
        /**
         * Starts empty, so the loop in toString is safe when no list is set.
         */
        @SerializedName("comment_list") @Expose public List<CommentInfo> comments = new ArrayList<CommentInfo>();
    }

    /**
     * One comment entry, with every field kept as a string, including createstamp.
     */
    public static final class CommentInfo
    {
        @SerializedName("id") @Expose public String id;
        @SerializedName("writer") @Expose public String writer;
        @SerializedName("article_subject") @Expose public String articleSubject;
        @SerializedName("article_id") @Expose public String articleId;
        @SerializedName("article_page_url") @Expose public String articlePageUrl;
        @SerializedName("ip") @Expose public String ip;
        @SerializedName("homepage") @Expose public String homepage;
        @SerializedName("email") @Expose public String email;
        @SerializedName("body") @Expose public String body;
        @SerializedName("createstamp") @Expose public String createstamp;

        @Override public final String toString()
        {
            // Starts with Object's class@hash text, then each field with an m-prefixed label.
            String result = super.toString() +
                " mId=" + id +
                " mWriter=" + writer +
                " mArticleSubject=" + articleSubject +
                " mArticleId=" + articleId +
                " mArticlePageUrl=" + articlePageUrl +
                " mIp=" + ip +
                " mHomepage=" + homepage +
                " mEmail=" + email +
                " mBody=" + body +
                " mCreatestamp=" + createstamp;
            return result;
        }
    }

}
