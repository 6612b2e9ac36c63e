/*
 * Subscribes a device to notices for one blog. A SubscribeParams holds the device token, the blog
 * id and any number of notice types. subscribe sends them as a form-encoded POST, joining the
 * types into one comma-separated type value, and reads the reply as a RegisterDeviceResponse.
 */
package jp.solvolin.blog.api;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * お知らせ購読
 */
public final class SubscribeApi extends ApiClient<RegisterDeviceResponse> {
    /**
     * 購読実行
     *
     * @param accessToken
     *            アクセストークン
     * @param subscribeParams
     *            入力パラメータ
     * @return 実行結果
     */
    public final RegisterDeviceResponse subscribe(final String accessToken
            , final SubscribeParams subscribeParams) {
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        final Map<String, String> params = this.accessParams(accessToken);
        this.addParam(params, "device_token", subscribeParams.deviceToken);
        this.addParam(params, "blog_id", subscribeParams.blogId);
        // All types travel in one parameter; for example, types "a" and "b" become "a,b".
        this.addParam(params, "type", subscribeParams.joinedTypes());

        return this.request("https://service.example/api/v1/mobile_device/subscribe"
                , HttpMethod.POST, headers, params, RegisterDeviceResponse.class);
    }

    /**
     * お知らせ購読のための入力クラス
     */
    public static final class SubscribeParams {
        String deviceToken;
        String blogId;
        private List<String> types;

        public SubscribeParams(final String deviceToken, final String blogId, final String... types) {
            this.deviceToken = deviceToken;
            this.blogId = blogId;
            // Arrays.asList wraps the varargs array in a fixed-size list. If no types are given,
            // the list is empty and joinedTypes returns a string with no characters.
            this.types = Arrays.asList(types);
        }

        /** タイプをカンマ区切りの文字列に連結 */
        public final String joinedTypes() {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < this.types.size(); i++) {
                final String type = this.types.get(i);
                sb.append(type);
                // The comma is skipped after the last element, so three types give two commas and
                // a single type gives none.
                if (i != this.types.size() - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }
}
