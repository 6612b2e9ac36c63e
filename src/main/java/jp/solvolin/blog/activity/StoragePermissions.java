package jp.solvolin.blog.activity;

import android.Manifest;
import android.os.Build;

/**
 * Asks for external storage write access before taking a photo and sends the answer back to
 * EditorActivity.
 */
final class StoragePermissions {

	private static final String[] PERMISSIONS = {
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	static void requestStoragePermission(EditorActivity activity) {
		if (b.a.a_2.a(activity, PERMISSIONS)) {
			activity.takePhoto();
		} else {
			// Request code 0 must match the case in handleResult; other codes are ignored there.
			android.support.v4.app.a_2.a(activity, PERMISSIONS, 0);
		}
	}

	static void handleResult(EditorActivity activity, int requestCode, int[] grantResults) {
		switch (requestCode) {
		case 0:
			if ((b.a.a_2.a(activity) >= Build.VERSION_CODES.M) ||
					b.a.a_2.a(activity, PERMISSIONS)) {
				if (b.a.a_2.a(grantResults)) {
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
