/*
 * Maps a subscribe reply: the shared meta and errors, plus a response block with a subscriber flag
 * and a list of state entries, each carrying a blog id.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * お知らせ購読API結果
 */
public class SubscribeResponse extends ApiResponse {
    @Expose
    @SerializedName("response")
    public SubscribeBody response = new SubscribeBody();

    /**
     * 応答本体
     */
    public static final class SubscribeBody {
        public static final class BlogState {
            @Expose
            @SerializedName("blog_id")
            public String blogId;
        }

        @Expose
        @SerializedName("subscriber")
        public boolean subscribed;

        @Expose
        @SerializedName("state")
        public List<BlogState> states;
    }
}
