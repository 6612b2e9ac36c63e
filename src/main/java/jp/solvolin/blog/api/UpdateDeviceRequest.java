/*
 * Sends a device's notification settings to the blog API as a POST. DeviceSettings turns the
 * caller's booleans into the string values the API takes. updateDevice puts them into the
 * access-parameter map under fixed keys and decodes the reply with the same response type used for
 * registration.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * updateDevice
 */
public final class UpdateDeviceRequest extends ApiClient<RegisterDeviceResponse> {

	/** パラメータ */
	public static final class DeviceSettings {

		String deviceToken;
		String os;
		String announce;
		String allSubscribe;

		/**
		 * os is always "android". Each boolean becomes "allow" when true and "deny" when false, so
		 * (token, true, false) sends announce=allow and all_subscribe=deny.
		 */
		public DeviceSettings(String deviceToken, boolean announce, boolean allSubscribe) {
			this.deviceToken = deviceToken;
			this.os = "android";
			this.announce = announce ? "allow" : "deny";
			this.allSubscribe = allSubscribe ? "allow" : "deny";
		}
	}

	/**
	 * デバイス更新API
	 */
	public final RegisterDeviceResponse updateDevice(String accessToken, DeviceSettings params) {

		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		// Four settings are appended after the access parameters: token, os, announce and
		// all_subscribe.
		Map<String, String> additionalParams = accessParams(accessToken);
		addParam(additionalParams, "device_token", params.deviceToken);
		addParam(additionalParams, "os", params.os);
		addParam(additionalParams, "announce", params.announce);
		addParam(additionalParams, "all_subscribe", params.allSubscribe);

		return request("https://blog.example/api/v1/mobile_device/register",
				HttpMethod.POST, headers,
				additionalParams,
				RegisterDeviceResponse.class);
	}
}
