/*
 * Collects the fixed web addresses the app opens and builds the address that switches blogs. The
 * authorization address is assembled once in a static initializer, with its callback address
 * URL-encoded as UTF-8. buildSwitchUrl encodes the current page address the same way on each call.
 */
package jp.solvolin.blog.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * アプリ固有 API URL
 */
public final class ApiUrls extends Constants {
    /**
     * 認可URL<br>
     * 認証成功時のリダイレクト先にて #access_token=〜 を取得できる
     */
    public static final String AUTHORIZE_URL;

    static {
        // URLEncoder.encode declares UnsupportedEncodingException although every Java platform
        // must support UTF-8. Rethrowing it unchecked lets the final field be assigned inside the
        // static block.
        try {
            AUTHORIZE_URL = "https://service.example/o_auth2/authorize"
                    + "?client_id=YOUR_CLIENT_ID"
                    + "&client_secret=YOUR_CLIENT_SECRET"
                    + "&redirect_url=" + URLEncoder.encode("jp.solvolin.blog://callback/login", "UTF-8")
                    + "&response_type=token"
                    ;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 登録URL
     */
    public static final String REGISTER_URL = "https://service.example" + "/cms/regist/input?next_page=seesaablog-android-app-v3";
    /**
     * サービス設定URL
     */
    public static final String SERVICE_EDIT_URL = "https://service.example" + "/cms/settings/services/edit/input";
    /**
     * ストレージアップグレード URL
     */
    public static final String STORAGE_UPGRADE_URL = "https://service.example" + "/cms/strage_up/regist/input";

    /**
     * 指定のURLを経由してブログ切り替えを実行するURLを組み立て
     *
     * @param nowUrl 現在のURL（ブログ管理画面証のURL）
     * @param blogId 遷移先ブログID
     * @return 組み立て済みURL
     */
    public static String buildSwitchUrl(final String nowUrl, final String blogId) {
        try {
            // blogId is appended as given, while nowUrl is URL-encoded so that its own ? and &
            // characters don't split the outer query.
            return "https://service.example" + "/cms/home/switch?blog_id=" + blogId + "&now_url=" + URLEncoder.encode(nowUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // KLUDGE: ignore
            e.printStackTrace();
        }
        // Reached only when encoding throws; callers then get an empty string instead of an
        // exception.
        return "";
    }
}
