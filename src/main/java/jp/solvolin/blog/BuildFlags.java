/*
 * One build-wide debug switch; the application reads it when it sets up crash reporting.
 */
package jp.solvolin.blog;

public final class BuildFlags {
    /** デバッグフラグ */
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
