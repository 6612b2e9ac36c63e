/*
 * Static helpers for starting other apps. They open a URL with a plain ACTION_VIEW, open a URL in
 * Custom Tabs with the theme toolbar color, slide animations and a title extra, and start a mailto
 * compose. There are also a loader init keyed by the callback's hash and a helper that posts work
 * to the main thread. No helper keeps state; each call builds its own Intent or Handler.
 */
package jp.solvolin.android.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import jp.solvolin.android.lib.image.CustomTabsIntent;
import jp.solvolin.blog.R;

/**
 * アプリ間遷移のためのヘルパークラス
 */
public class IntentHelper {

    /**
     * Logcat用TAG
     */
    @SuppressWarnings("unused")
    private static final String TAG = "IntentHelper";

    /**
     * WEB画面に遷移する
     *
     * @param activity 呼び出し元画面
     * @param url      URL文字列
     */
    public static void viewUrl(final Activity activity, final String url) {

        // URLが未設定の場合は何もしない
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Uri.parse does no validation; startActivity throws ActivityNotFoundException when no app
        // handles the Uri.
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public static void openCustomTab(final Activity activity, final String url) {

        // custom tabs colorの変更
        final int color = ActivityCompat.getColor(activity, R.color.General_ThemeColor);

        final CustomTabsIntent.CustomTabsIntentBuilder builder = new CustomTabsIntent.CustomTabsIntentBuilder();
        // Extras are put under their raw Custom Tabs key strings directly on the builder's intent.
        builder.intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", color);
        // The entry animation is passed as startActivity options further down.
        builder.startAnimationBundle = ActivityOptionsCompat.makeCustomAnimation(
                activity,
                R.anim.enter_from_right,
                R.anim.exit_to_left
        ).toBundle();

        // The reverse pair, used when the tab closes, travels as an intent extra instead of as
        // launch options.
        final Bundle exitAnimationBundle = ActivityOptionsCompat.makeCustomAnimation(
                activity,
                R.anim.enter_from_left,
                R.anim.exit_to_right
        ).toBundle();

        builder.intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", exitAnimationBundle);
        builder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        if (builder.menuItems != null) {
            builder.intent.putParcelableArrayListExtra("android.support.customtabs.extra.MENU_ITEMS", builder.menuItems);
        }

        // Wraps the prepared intent with the start animation so the branch below can tell whether
        // options exist.
        final CustomTabsIntent intent = new CustomTabsIntent(builder.intent, builder.startAnimationBundle);
        final Uri uri = Uri.parse(url);
        intent.intent.setData(uri);

        // 開始アニメーションが設定されている場合はそれを使って起動する
        if (intent.startAnimationBundle != null) {
            // ActivityCompat.startActivity applies the options bundle on platform versions that
            // support it.
            ActivityCompat.startActivity(activity, intent.intent, intent.startAnimationBundle);
        } else {
            activity.startActivity(intent.intent);
        }
    }

    /**
     * 指定したvalueをメールに添えて送信する
     *
     * @param context Context
     * @param value   メール本文の初期値
     */
    public static void sendMail(final Context context, final String to, final String subject, final String value) {

        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        // to is appended without encoding after mailto:, while the subject and body go as extras
        // rather than in the Uri.
        intent.setData(Uri.parse("mailto:" + to));

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, value);

        context.startActivity(intent);
    }

    /**
     * LoaderManager の初期化をします。
     *
     * @param fragmentActivity LoaderManagerを呼び出すActivity
     * @param loaderCallback   LoaderManager.LoaderCallbacks のインスタンス
     */
    public static void initLoader(FragmentActivity fragmentActivity, LoaderManager.LoaderCallbacks<?> loaderCallback) {
        // The callback's hashCode is the loader id. The same callback object therefore reconnects
        // to its existing loader on later calls, and different callbacks get different ids unless
        // their hashes collide.
        int loaderId = loaderCallback.hashCode();
        fragmentActivity.getSupportLoaderManager().initLoader(loaderId, null, loaderCallback);
    }

    public static void runOnMainThread(final Runnable runnable) {
        // Each call creates a Handler on the main looper. The runnable is queued rather than run
        // inline, even when this is called from the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
