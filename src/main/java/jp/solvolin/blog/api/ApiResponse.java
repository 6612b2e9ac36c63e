/*
 * Holds the fields every API reply shares. Gson fills the meta block (message and status) and the
 * list of error codes. The HTTP response code and timestamp carry no @Expose, so a Gson set to
 * require @Expose leaves them alone. isError combines the response code with meta.status, and
 * subclasses add a response block and extend toString.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 共通応答部分
 */
public class ApiResponse {
    @Expose
    @SerializedName("meta")
    public ApiMeta meta = new ApiMeta();
    @Expose
    @SerializedName("errors")
    public List<ApiError> errors = new ArrayList<ApiError>();

    public int responseCode;
    public long timestamp;

    @Override
    public String toString() {
        return super.toString()
                + " mResponseCode=" + this.responseCode
                + " mMeta.mMsg=" + this.meta.msg
                + " mMeta.mStatus=" + this.meta.status
                ;
    }

    /**
     * エラー発生時はtrue
     *
     * @return エラー発生時はtrue
     */
    public final boolean isError() {
        // Either check failing counts as an error. For example, HTTP 200 with meta.status 404 is
        // an error, and so is meta.status 200 with HTTP 500.
        return this.responseCode != HttpURLConnection.HTTP_OK || this.meta.status != HttpURLConnection.HTTP_OK;
    }

    /**
     * Meta情報
     */
    public static final class ApiMeta {
        @Expose
        @SerializedName("msg")
        public String msg;
        @Expose
        @SerializedName("status")
        public int status;
    }

    /**
     * エラー情報
     */
    public static final class ApiError {
        @Expose
        @SerializedName("code")
        public String code;
    }
}
