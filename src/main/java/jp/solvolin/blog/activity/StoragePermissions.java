/*
 * Asks for WRITE_EXTERNAL_STORAGE before EditorActivity takes a photo, using request code 0.
 * requestStoragePermission calls takePhoto at once if the permission is already held, and
 * otherwise asks the system. handleResult then calls takePhoto or onStorageAccessDenied.
 */
package jp.solvolin.blog.activity;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissions {

	private static final String[] PERMISSIONS = {
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	static void requestStoragePermission(EditorActivity activity) {
		if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
			activity.takePhoto();
		} else {
			ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
		}
	}

	static void handleResult(EditorActivity activity, int requestCode, int[] grantResults) {
		switch (requestCode) {
		case 0:
			// When the target SDK is below M, the grant results are trusted only if the permission
			// is actually held.
			if ((PermissionUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M) ||
					PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
				if (PermissionUtils.verifyPermissions(grantResults)) {
					activity.takePhoto();
				} else {
					activity.onStorageAccessDenied();
				}
			} else {
				activity.onStorageAccessDenied();
			}
			break;

		default:
			break;
		}

	}

}
