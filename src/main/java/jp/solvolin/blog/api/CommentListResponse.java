package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// ブログコメント一覧レスポンス。blog.solvolin.jp専用。
public class CommentListResponse extends ApiResponse
{
    @SerializedName("response") @Expose public CommentListBody mResponse = new CommentListBody();


    @Override public String toString()
    {
        String result = super.toString();

        String comments = "\ncomment:\n";
        int k = 0;
        for (CommentInfo comment : mResponse.mCommentList)
        {
            comments += k + ":" + comment.toString() + "\n";
            ++k;
        }

        // mIsWait is printed before the numbered list, as "
        // mResponse.mIsWait=...\ncomment:\n0:...\n".
        result += " mResponse.mIsWait=" + mResponse.mIsWait + comments;

        return result;
    }

    public static final class CommentListBody
    {
        /**
         * is_wait arrives as a string, so compare it as text or parse it first.
         */
        @SerializedName("is_wait") @Expose public String mIsWait;
        /**
         * Starts empty, so a missing key or a non-200 reply gives an empty list.
         */
        @SerializedName("comment_list") @Expose public List<CommentInfo> mCommentList = new ArrayList<CommentInfo>();
    }

    /**
     * Every field, including id and createstamp, is a string. toString prints all of them, email
     * and ip as well.
     */
    public static final class CommentInfo
    {
        @SerializedName("id") @Expose public String mId;
        @SerializedName("writer") @Expose public String mWriter;
        @SerializedName("article_subject") @Expose public String mArticleSubject;
        @SerializedName("article_id") @Expose public String mArticleId;
        @SerializedName("article_page_url") @Expose public String mArticlePageUrl;
        @SerializedName("ip") @Expose public String mIp;
        @SerializedName("homepage") @Expose public String mHomepage;
        @SerializedName("email") @Expose public String mEmail;
        @SerializedName("body") @Expose public String mBody;
        @SerializedName("createstamp") @Expose public String mCreatestamp;

        @Override public final String toString()
        {
            String result = super.toString() +
                " mId=" + mId +
                " mWriter=" + mWriter +
                " mArticleSubject=" + mArticleSubject +
                " mArticleId=" + mArticleId +
                " mArticlePageUrl=" + mArticlePageUrl +
                " mIp=" + mIp +
                " mHomepage=" + mHomepage +
                " mEmail=" + mEmail +
                " mBody=" + mBody +
                " mCreatestamp=" + mCreatestamp;
            return result;
        }
    }

}
