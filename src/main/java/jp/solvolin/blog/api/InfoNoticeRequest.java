/*
 * Fetches the latest notices with a GET call. It takes the parameter map that accessParams builds
 * from the token, adds a fixed limit of three and a fixed target, and lets the inherited request
 * method parse the reply into InfoNoticeResponse.
 */
package jp.solvolin.blog.api;

import java.util.Map;

// blog.solvolin.jp/api/v1/info 呼び出しクライアント。
// 最新情報を取得する。
public final class InfoNoticeRequest extends ApiClient<InfoNoticeResponse>
{
    public final InfoNoticeResponse getInfo(final String accessToken)
    {
        // limit and target are fixed and put directly, so neither goes through addParam's checks.
        // Only the token varies.
        final Map<String, String> params = accessParams(accessToken);

        // limit
        params.put("limit", "3");
        // target
        params.put("target", "android_app");

        return request("https://blog.solvolin.jp/api/v1/info", HttpMethod.GET, null, params, InfoNoticeResponse.class);
    }

}
