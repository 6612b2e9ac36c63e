/*
 * Stops notices for one blog on one device. unsubscribe sends the device token and the blog id
 * with the access token as a form-encoded POST, and reads the reply as a RegisterDeviceResponse.
 * Unlike subscribing, it sends no notice types.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * お知らせ購読解除
 */
public final class UnsubscribeApi extends ApiClient<RegisterDeviceResponse> {
    /**
     * 購読解除実行
     *
     * @param accessToken
     *            アクセストークン
     * @param unsubscribeParams
     *            入力パラメータ
     * @return 実行結果
     */
    public final RegisterDeviceResponse unsubscribe(final String accessToken
            , final UnsubscribeParams unsubscribeParams) {
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> params = this.accessParams(accessToken);
        this.addParam(params, "device_token", unsubscribeParams.deviceToken);
        // blog_id goes in as an ordinary parameter on top of accessParams rather than through
        // blogParams, the same way SubscribeApi sends it.
        this.addParam(params, "blog_id", unsubscribeParams.blogId);

        return this.request("https://service.example/api/v1/mobile_device/unsubscribe"
                , HttpMethod.POST, headers, params, RegisterDeviceResponse.class);
    }

    /**
     * お知らせ購読解除のための入力クラス
     */
    public static final class UnsubscribeParams {
        String deviceToken;
        String blogId;

        public UnsubscribeParams(final String deviceToken, final String blogId) {
            this.deviceToken = deviceToken;
            this.blogId = blogId;
        }
    }
}
