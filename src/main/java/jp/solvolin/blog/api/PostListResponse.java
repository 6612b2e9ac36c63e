/*
 * Maps the post-list reply: a response block holding a post_list array of PostListItem entries,
 * each a set of string fields named as in the JSON. toString prints the shared ApiResponse summary
 * first, then numbers the entries from 0, one per line, for logging.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 記事リスト取得API応答
 */
public class PostListResponse extends ApiResponse {
    @Expose
    @SerializedName("response")
    public PostListBody response = new PostListBody();

    @Override
    public String toString() {
        // Starting from super.toString keeps the response code and the meta fields at the front of
        // the output.
        final StringBuilder sb = new StringBuilder(super.toString());
        int i = 0;
        sb.append("\npost:\n");
        for (final PostListItem item : this.response.items) {
            // i counts from 0, so a two-post list prints lines that begin "0:" and "1:", each
            // followed by the item's own toString.
            sb.append(i).append(":").append(item.toString()).append("\n");
            i++;
        }
        return sb.toString();
    }

    /**
     * 記事リスト
     */
    public static final class PostListBody {
        @Expose
        @SerializedName("post_list")
        public List<PostListItem> items = new ArrayList<PostListItem>();
    }

    /**
     * 記事アイテム
     */
    public static final class PostListItem {
        /** 記事の「続きを読む」本文 */
        @Expose
        @SerializedName("body_more")
        public String bodyMore;
        /** 記事 ID */
        @Expose
        @SerializedName("id")
        public String id;
        /** 公開設定 */
        @Expose
        @SerializedName("disp_flag")
        public String dispFlag;
        /** 記事のタイトル */
        @Expose
        @SerializedName("subject")
        public String subject;
        /** トラックバック許可ステータス */
        @Expose
        @SerializedName("accept_tb")
        public String acceptTb;
        /** コメント許可ステータス */
        @Expose
        @SerializedName("accept_comment")
        public String acceptComment;
        /** 記事の投稿本文 */
        @Expose
        @SerializedName("body")
        public String body;
        /** 	改行変換設定 */
        @Expose
        @SerializedName("convert_breaks")
        public String convertBreaks;
        /** 記事の「まとめ」ID	*/
        @Expose
        @SerializedName("category_id")
        public String categoryId;
        /** 	記事の公開日 */
        @Expose
        @SerializedName("createstamp")
        public String createstamp;
        /** 記事のタイムスタンプ */
        @Expose
        @SerializedName("timestamp")
        public String timestamp;

        @Override
        public final String toString() {
            // super here is Object, so each line begins with the class name and hash code. Every
            // field follows, including the full body and body_more text, so a long post makes a
            // long log line.
            return super.toString()
                    + " mBodyMore=" + this.bodyMore
                    + " mId=" + this.id
                    + " mDispFlag=" + this.dispFlag
                    + " mSubject=" + this.subject
                    + " mAcceptTb=" + this.acceptTb
                    + " mAcceptComment=" + this.acceptComment
                    + " mBody=" + this.body
                    + " mConvertBreaks=" + this.convertBreaks
                    + " mCategoryId=" + this.categoryId
                    + " mCreatestamp=" + this.createstamp
                    + " mTimestamp=" + this.timestamp
                    ;
        }
    }
}
