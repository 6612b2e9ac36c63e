/*
 * Loads one blog's settings on a background thread. loadInBackground calls fetchSettings, which
 * reads the stored access token and requests the settings list for the blog id given at
 * construction.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;

import jp.solvolin.android.lib.loader.ResettableLoader;
import jp.solvolin.blog.api.BlogSettingsResponse;
import jp.solvolin.blog.api.SettingsListApi;

/**
 * ブログ設定情報を取得して戻す
 */
public final class BlogSettingsLoader extends ResettableLoader {
    private String blogId;

    public BlogSettingsLoader(final Context context, final String blogId) {
        super(context);
        // A null or empty id is rejected here, so fetchSettings never runs without one.
        if (TextUtils.isEmpty(blogId)) {
            throw new IllegalArgumentException("required blogId");
        }
        this.blogId = blogId;
    }

    /**
     * 設定を取得
     *
     * @return 設定。アクセストークンが無い場合は null
     */
    public final BlogSettingsResponse fetchSettings() {
        String token = AccessTokenStore.getAccessToken(getContext());
        // Only a null token returns null; an empty token still makes the request.
        if (token == null) {
            return null;
        }

        final SettingsListApi requester = new SettingsListApi();
        final BlogSettingsResponse response = requester.listSettings(token, this.blogId);
        if (response != null && response.responseCode == HttpURLConnection.HTTP_OK && response.meta.status == HttpURLConnection.HTTP_OK) {
            return response;
        }
        // A failed or missing reply yields an empty BlogSettingsResponse instead of null. A null
        // from this method therefore means only that no token was stored.
        return new BlogSettingsResponse();
    }

    @Override
    public final Object loadInBackground() {
        return this.fetchSettings();
    }
}
