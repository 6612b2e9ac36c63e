/*
 * Registers a device token with the blog API. The token is wrapped in RegisterDeviceParams.
 * registerDevice builds form-encoded headers, starts from the access parameters for the caller's
 * token, and adds the token as "device_token". It then hands everything to the inherited request
 * call, which returns the decoded RegisterDeviceResponse.
 */
package jp.solvolin.blog.api;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest.HttpMethod;

/**
 * registerDevice
 */
public final class RegisterDeviceRequest extends ApiClient<RegisterDeviceResponse> {

	/** パラメータ */
	public static final class RegisterDeviceParams {

		String deviceToken;

		public RegisterDeviceParams(String deviceToken) {
			this.deviceToken = deviceToken;
		}
	}

	/**
	 * デバイス登録API
	 */
	public final RegisterDeviceResponse registerDevice(String accessToken, RegisterDeviceParams params) {

		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		// The access-token parameters come first and the device token is appended to the same map,
		// so one request carries both.
		Map<String, String> additionalParams = accessParams(accessToken);
		addParam(additionalParams, "device_token", params.deviceToken);

		return request("https://blog.example/api/v1/mobile_device/register",
				HttpMethod.GET, headers,
				additionalParams,
				RegisterDeviceResponse.class);
	}
}
