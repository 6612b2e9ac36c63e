package jp.solvolin.android.lib.image;

import android.os.Bundle;

/**
 * Bundle操作のユーティリティ。
 *
 */
public class BundleUtils {

    private static final String TAG = "BundleUtils";

    /**
     * keyに対応するIntegerを取得する。keyが存在しなければnullを返す。
     * @param bundle Bundle
     * @param key キー
     * @return Integer
     */
    public static Integer getInteger(Bundle bundle, String key) {
        // -9999 marks a missing key, so a stored value of exactly -9999 also comes back as null.
        int MAGIC_VALUE = -9999;
        int result = bundle.getInt(key, MAGIC_VALUE);
        if (result == MAGIC_VALUE) {
            return null;
        }
        return result;
    }

    /**
     * keyに対応するLongを取得する。keyが存在しなければnullを返す。
     * @param bundle Bundle
     * @param key キー
     * @return Long
     */
    public static Long getLong(Bundle bundle, String key) {
        // Uses the same marker as getInteger: a stored -9999L reads as null.
        long MAGIC_VALUE = -9999;
        long result = bundle.getLong(key, MAGIC_VALUE);
        if (result == MAGIC_VALUE) {
            return null;
        }
        return result;
    }
}
