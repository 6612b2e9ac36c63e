/*
 * Tells the service that the device's push token changed. It sends the new token, the old token
 * and the OS name as a form-encoded POST, identified by the access token alone with no blog id.
 * The reply is read as a RegisterDeviceResponse.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * デバイストークン更新
 */
public final class RefreshTokenApi extends ApiClient<RegisterDeviceResponse> {
    /**
     * 更新実行
     *
     * @param accessToken
     *            アクセストークン
     * @param requestParams
     *            入力パラメータ
     * @return 実行結果
     */
    public final RegisterDeviceResponse refreshToken(final String accessToken
            , final RefreshTokenParams requestParams) {
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // Uses accessParams rather than blogParams, so no blog id is sent with this call.
        final Map<String, String> params = this.accessParams(accessToken);
        this.addParam(params, "device_token", requestParams.deviceToken);
        this.addParam(params, "old_device_token", requestParams.oldDeviceToken);
        this.addParam(params, "os", requestParams.os);

        return this.request("https://service.example/api/v1/mobile_device/refresh_token"
                , HttpMethod.POST, headers, params, RegisterDeviceResponse.class);
    }

    /**
     * デバイストークン更新のための入力クラス
     */
    public static final class RefreshTokenParams {
        String deviceToken;
        String oldDeviceToken;
        String os;

        public RefreshTokenParams(final String newDeviceToken, final String oldDeviceToken) {
            this.deviceToken = newDeviceToken;
            this.oldDeviceToken = oldDeviceToken;
            // The only constructor sets os to "android", and the fields are package-private, so
            // callers outside this package can't change it.
            this.os = "android";
        }
    }
}
