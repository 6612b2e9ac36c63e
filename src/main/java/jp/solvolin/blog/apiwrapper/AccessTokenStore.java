/*
 * Keeps the access token in the app's preferences. saveAccessToken pulls the token from the
 * fragment of the redirect address reached after authorization, stores it under the access_token
 * key and returns it. getAccessToken delegates reading to PreferenceHelper, and clearAccessToken
 * removes the same key.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import jp.solvolin.android.lib.request.FragmentParams;
import jp.solvolin.blog.datasets.PreferenceHelper;

/**
 * アクセストークンストア
 */
public class AccessTokenStore {
    private static final String TAG = "AccessTokenStore";

    private AccessTokenStore() {
        /* インスタンス化抑制 */
    }

    /**
     * URLからアクセストークンを保存
     *
     * @param context Context
     * @param url URL
     * @return アクセストークン。取得できない場合は null
     */
    public static String saveAccessToken(final Context context, final String url) {
        if (context == null) {
            return null;
        }

        // For a redirect ending in #access_token=abc, params maps access_token to abc. A missing
        // or empty value returns null and leaves any stored token unchanged.
        final Map<String, String> params = FragmentParams.parseFragmentParams(url);
        final String accessToken = params.get("access_token");

        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }

        // The token is returned straight after apply, so the caller can use it without reading it
        // back from preferences.
        PreferenceHelper.getEditor(context)
                .putString("access_token", accessToken)
                .apply();
        return accessToken;
    }

    /**
     * アクセストークンを取得
     *
     * @param context Context
     * @return アクセストークン
     */
    public static String getAccessToken(final Context context) {
        return PreferenceHelper.getAccessToken(context);
    }

    /**
     * アクセストークンを消す
     *
     * @param context Context
     */
    public static void clearAccessToken(final Context context) {
        PreferenceHelper.getEditor(context)
                .remove("access_token")
                .apply();
    }
}
