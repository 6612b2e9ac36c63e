/*
 * Reads the running app's own version code and version name from the package manager, looked up by
 * its own package name. Both public getters share one lookup helper, and if the package is not
 * found they print the stack trace and return a fallback value instead of throwing.
 */
package jp.solvolin.android.lib.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * アプリのバージョンを扱う。
 *
 */
public class AppVersion {

    private static final String TAG = "AppVersion";

    /**
     * バージョンコード取得
     * @return バージョンコード
     */
    public static int getVersionCode(Context context) {

        // Stays 0 only when the lookup throws, so a caller sees 0 in place of an error.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * バージョン名取得
     * @return バージョン名
     */
    public static String getVersionName(Context context) {

        // The empty string is returned only if the lookup throws; on success, whatever versionName
        // holds is returned unchanged.
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;

    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {

        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_ACTIVITIES);
        return packageInfo;
    }
}
