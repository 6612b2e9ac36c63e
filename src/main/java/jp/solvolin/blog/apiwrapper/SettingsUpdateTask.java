/*
 * Saves blog settings on a background thread. The caller sets params and then executes the task
 * with the blog id, and doInBackground sends both, with the stored token, through SettingsEditApi.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.HttpURLConnection;

import jp.solvolin.blog.api.SettingsEditApi;
import jp.solvolin.blog.api.SettingsEditApi.SettingsParams;
import jp.solvolin.blog.api.SettingsEditResponse;

/**
 * 設定更新
 */
public class SettingsUpdateTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "SettingsUpdateTask";

    /**
     * 更新パラメータ。
     */
    public SettingsParams params;

    private Context context;

    public SettingsUpdateTask(final Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        final String blogId = params[0];
        final String accessToken = AccessTokenStore.getAccessToken(this.context);
        if (TextUtils.isEmpty(accessToken)) {
            // There are three results: null when no token is stored, true when both the HTTP code
            // and meta.status are 200, and false otherwise.
            return null;
        }
        final SettingsEditApi requester = new SettingsEditApi();
        // params must be set before execute, because editSettings reads its fields directly and a
        // null value throws on the background thread.
        final SettingsEditResponse response = requester.editSettings(accessToken, blogId, this.params);
        if (response != null && response.responseCode == HttpURLConnection.HTTP_OK && response.meta.status == HttpURLConnection.HTTP_OK) {
            return true;
        }
        return false;
    }
}
