/*
 * Reads per-blog settings from a private SharedPreferences file whose name includes the blog ID;
 * the image upload size falls back to a string resource when unset.
 */
package jp.solvolin.blog.settings;

import android.content.Context;
import android.content.SharedPreferences;

import jp.solvolin.blog.R;

/**
 * ブログごとに保存される設定クラス。
 */
public class BlogSettings {

    private static final String TAG = "BlogSettings";

    private String blogId;
    public Context context;

    public BlogSettings(Context context, String blogId){
        this.context = context;
        this.blogId = blogId;
    }

    /**
     * プリファレンスを取得する。
     *
     * @return プリファレンス
     */
    public final SharedPreferences getPreferences() {
        return this.context.getSharedPreferences(this.getPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * プリファレンスのname属性に指定する文字列を取得する。
     * @return ブログ毎に一意な文字列
     */
    public final String getPreferencesName() {
        // For blog ID "123" the file is "BlogSettings_123", so each blog keeps its own settings.
        return "BlogSettings_" + this.blogId;
    }

    /**
     * 画像アップロードサイズを取得する。
     */
    public final String getUploadImageSize() {
        SharedPreferences pref = this.getPreferences();
        String key = this.context.getString(R.string.BlogPref_Key_UploadImageSize);
        String defaultValue = this.getDefaultUploadImageSize();
        // The default is returned only when the key has never been written to this blog's file.
        return pref.getString(key, defaultValue);
    }
    /** 画像アップロード時サイズの初期値 */
    private String getDefaultUploadImageSize() {
        return this.context.getString(R.string.BlogPref_String_UploadImageSize_SmallValue);
    }
}
