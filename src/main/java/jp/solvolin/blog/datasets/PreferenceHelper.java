/*
 * Reads and writes app settings in the private SharedPreferences file "pref", the same file where
 * DraftMigration keeps its version number.
 */
package jp.solvolin.blog.datasets;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Preference のヘルパークラス
 */
public final class PreferenceHelper {

    /**
     * Each call returns a new editor; its changes take effect only after apply or commit is called
     * on it.
     */
    public static SharedPreferences.Editor getEditor(final Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.edit();
    }

    // API接続権アクセストークン
    public static String getAccessToken(final Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString("access_token", null);
    }

    // 最後に選択したブログID
    public static String getLastSelectedBlogId(final Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString("last_selected_blog_id", null);
    }

    public static String getGcmDeviceToken(final Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The default is an empty string rather than null, so hasGcmDeviceToken is false both when
        // the token is unset and when it was stored empty.
        return pref.getString("gcm_device_token", "");
    }

    public static void setGcmDeviceToken(final Context context, final String gcmDeviceToken) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        getEditor(context).putString("gcm_device_token", gcmDeviceToken).apply();
    }

    public static boolean hasGcmDeviceToken(final Context context) {
        return !TextUtils.isEmpty(getGcmDeviceToken(context));
    }

}
