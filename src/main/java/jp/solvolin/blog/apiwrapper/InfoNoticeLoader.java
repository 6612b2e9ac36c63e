/*
 * Background loader for notices. It reads the stored access token, calls the notice request with
 * it, and returns the response only when both the HTTP status and the status inside its meta block
 * are 200.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;

import java.net.HttpURLConnection;

import jp.solvolin.android.lib.loader.ResettableLoader;
import jp.solvolin.blog.api.InfoNoticeRequest;
import jp.solvolin.blog.api.InfoNoticeResponse;

/**
 * 情報を取得して戻す<br>
 * <ul>
 * <li>アクセストークンの自動読み込み</li>
 * </ul>
 */
public final class InfoNoticeLoader extends ResettableLoader {
    public InfoNoticeLoader(final Context context) {
        super(context);
    }

    @Override
    public final Object loadInBackground() {
        String token = AccessTokenStore.getAccessToken(getContext());
        // Only a null token stops the load here, so an empty token is still sent.
        if (token == null) {
            return null;
        }

        final InfoNoticeRequest requester = new InfoNoticeRequest();
        final InfoNoticeResponse response = requester.getInfo(token);
        // Returns null when there is no token, and an empty InfoNoticeResponse when the request
        // fails, so callers can tell the two apart.
        if (response != null && response.responseCode == HttpURLConnection.HTTP_OK && response.meta.status == HttpURLConnection.HTTP_OK) {
            return response;
        }
        return new InfoNoticeResponse();
    }
}
