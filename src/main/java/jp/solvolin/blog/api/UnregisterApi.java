/*
 * Removes a device from the service by sending its push token with the access token as a
 * form-encoded POST. No blog id is involved, and the reply is read as a RegisterDeviceResponse.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * デバイスの登録解除
 */
public final class UnregisterApi extends ApiClient<RegisterDeviceResponse> {
    /**
     * 登録解除実行
     *
     * @param accessToken
     *            アクセストークン
     * @param requestParams
     *            入力パラメータ
     * @return 実行結果
     */
    public final RegisterDeviceResponse unregister(final String accessToken
            , final UnregisterParams requestParams) {
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> params = this.accessParams(accessToken);
        // A null requestParams throws NullPointerException here, after the header and base maps
        // are built.
        this.addParam(params, "device_token", requestParams.deviceToken);

        return this.request("https://service.example/api/v1/mobile_device/unregister"
                , HttpMethod.POST, headers, params, RegisterDeviceResponse.class);
    }

    /**
     * 登録解除のための入力クラス
     */
    public static final class UnregisterParams {
        String deviceToken;

        /**
         * The token is the only input, and this constructor is the only place that sets it.
         */
        public UnregisterParams(final String deviceToken) {
            this.deviceToken = deviceToken;
        }
    }
}
