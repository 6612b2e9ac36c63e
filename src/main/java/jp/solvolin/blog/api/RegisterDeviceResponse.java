/*
 * Gson target for the device register call; the "response" object carries an optional announce
 * flag, left null when absent.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterDeviceResponse extends ApiResponse {
	@Expose @SerializedName("response")
	public RegisterDeviceResponseBody response = new RegisterDeviceResponseBody();

	public static final class RegisterDeviceResponseBody {

		@Expose @SerializedName("announce")
		public Boolean announce;
	}

}
