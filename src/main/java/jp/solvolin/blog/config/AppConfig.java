/*
 * Central app settings: a debug flag copied from the build flags, and an optional API origin
 * override read from a JVM system property.
 */
package jp.solvolin.blog.config;

import jp.solvolin.blog.BuildFlags;

/**
 * アプリの設定
 */
public final class AppConfig {
    /** デバッグフラグ */
    public static final boolean DEBUG = BuildFlags.DEBUG;

    /** APIの送り先を差し替えるシステムプロパティ (例: http://127.0.0.1:8321) */
    public static final String API_SERVER_PROPERTY = "blog.api.server";

    /**
     * APIの送り先のオリジンを取得する
     * @return オリジン(未設定の時はnull)
     */
    public static String getApiServer() {
        return System.getProperty(API_SERVER_PROPERTY);
    }
}
