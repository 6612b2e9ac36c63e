// Stand-in for PermissionsDispatcher's permissions.dispatcher.PermissionUtils (the runtime-permission
// helper library, not served). Only the members activity/StoragePermissions calls, on the support library.
package permissions.dispatcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

	private PermissionUtils() {
	}

	/** True when every given permission is already granted to the app. */
	public static boolean hasSelfPermissions(Context context, String... permissions) {
		// Unlike the library, which treats permissions newer than the device's SDK as granted,
		// this stub checks every one with ContextCompat.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** The app's target SDK version. */
	public static int getTargetSdkVersion(Context context) {
		return context.getApplicationInfo().targetSdkVersion;
	}

	/** True when the request answered and every result is a grant (an empty answer is a cancelled request). */
	public static boolean verifyPermissions(int... grantResults) {
		if (grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
