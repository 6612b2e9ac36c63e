/*
 * Subscribes a device token through the blog API. subscribeDevice sends form-encoded headers, the
 * access parameters for the caller's token and a "device_token" entry, then decodes the reply as
 * SubscribeResponse through the inherited request call.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * subscribeDevice
 */
public final class SubscribeDeviceRequest extends ApiClient<SubscribeResponse> {

	/**
	 * デバイス購読API
	 */
	public final SubscribeResponse subscribeDevice(String accessToken, String deviceToken) {

		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		// The token is added to the map returned by accessParams, so both travel as query or form
		// parameters of one call.
		Map<String, String> additionalParams = accessParams(accessToken);
		addParam(additionalParams, "device_token", deviceToken);

		return request("https://blog.example/api/v1/mobile_device/subscribe",
				HttpMethod.GET, headers,
				additionalParams,
				SubscribeResponse.class);
	}
}
