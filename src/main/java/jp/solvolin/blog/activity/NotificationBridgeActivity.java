/*
 * Relay for notification taps. An intent built by one of the three factory methods carries a
 * NOTIFICATION_TYPE int and the extras for that type. onCreate opens the matching screen, records
 * an analytics event and finishes without showing any UI of its own. A URL opens in a browser, a
 * draft goes through RouteActivity with its id, and a blog's comment list opens in "wait" or
 * "normal" mode. An unknown type still sends the event, with the action "<Unknown>".
 */
package jp.solvolin.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.solvolin.android.lib.image.Analytics;
import jp.solvolin.blog.SolvolinBlogApplication;

/**
 * 通知用中継アクティビティ
 */
public class NotificationBridgeActivity extends FragmentActivity {
    private static final String TAG = NotificationBridgeActivity.class.getSimpleName();

    /**
     * ブラウザを起動するためのインテントを返します。
     * @param context Context
     * @param url URL
     * @return インテント
     */
    public static Intent createUrlIntent(final Context context, final Uri url) {
        final Intent intent = new Intent(context, NotificationBridgeActivity.class);
        intent.putExtra("NOTIFICATION_TYPE", TYPE_ID_URL);
        intent.putExtra("URL", url);
        return intent;
    }

    /**
     * 下書きの通知から起動するためのインテントを返します。
     * @param context Context
     * @param draftId 下書きID
     * @return インテント
     */
    public static Intent createDraftIntent(final Context context, final Long draftId) {
        final Intent intent = new Intent(context, NotificationBridgeActivity.class);
        intent.putExtra("NOTIFICATION_TYPE", TYPE_ID_DRAFT);
        intent.putExtra("DRAFT_ID", draftId);
        return intent;
    }

    /**
     * コメント一覧画面を起動するためのインテントを返します。
     * @param context Context
     * @param blogId ブログID
     * @param openAsWaitMode 待機モードで開くかどうか
     * @return インテント
     */
    public static Intent createCommentListIntent(final Context context, final String blogId,
                                                 final boolean openAsWaitMode) {
        final Intent intent = new Intent(context, NotificationBridgeActivity.class);
        intent.putExtra("NOTIFICATION_TYPE", TYPE_ID_COMMENT_LIST);
        intent.putExtra("BLOG_ID", blogId);
        intent.putExtra("OPEN_AS_WAIT_MODE", openAsWaitMode);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            // 呼び出し元を特定できないため処理しない
            finish();
            return;
        }

        // -1 marks a missing type, which falls through to the default branch.
        final int typeId = intent.getIntExtra("NOTIFICATION_TYPE", -1);
        String action = "<Unknown>";
        // The label stays null for every type except URL.
        String label = null;
        switch (typeId) {
            case TYPE_ID_URL:
                {
                    final Uri url = intent.getParcelableExtra("URL");
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW, url);
                    // The browser is started in a new task.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                    action = "openBrowser";
                    label = url.toString();
                }
                break;
            case TYPE_ID_DRAFT:
                {
                    // MAIN with LAUNCHER makes this look like a launcher start. BROUGHT_TO_FRONT
                    // is added to it.
                    final Intent routeIntent = RouteActivity.createIntent(this);
                    routeIntent.setAction(Intent.ACTION_MAIN);
                    routeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    routeIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // -1 is the default when DRAFT_ID is absent; in that case no draft_id extra is
                    // added.
                    final Long id = intent.getLongExtra("DRAFT_ID", -1);
                    if (id != -1) {
                        routeIntent.putExtra("draft_id", id);
                    }
                    startActivity(routeIntent);
                    action = "openRouteActivity";
                }
                break;
            case TYPE_ID_COMMENT_LIST:
                {
                    final String blogId = intent.getStringExtra("BLOG_ID");
                    final boolean openAsWaitMode = intent.getBooleanExtra("OPEN_AS_WAIT_MODE", false);
                    // The boolean is passed on as a mode string: true gives "wait", while false or
                    // a missing extra gives "normal".
                    final String mode = openAsWaitMode ? "wait" : "normal";
                    final Intent newIntent =
                            CommentListActivity.newIntent(this, blogId, mode);
                    newIntent.setAction(Intent.ACTION_MAIN);
                    newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(newIntent);
                    action = "openCommentList";
                }
                break;
            default:
                {
                    final StringBuilder builder = new StringBuilder();
                    builder.append("onCreate: TYPE_ID(").append(typeId).append(") is not known.");
                }
                break;
        }

        // 通知イベント記録
        final Analytics.EventTracker analytics = Analytics.getInstance((SolvolinBlogApplication)getApplication());
        analytics.sendEvent("Notification", action, label);

        // シンプルに終了
        finish();
    }

    /**
     * Type ids shared by the factories and the switch in onCreate. Any other value is treated as
     * unknown.
     */
    private static final int TYPE_ID_URL = 1;
    private static final int TYPE_ID_DRAFT = 2;
    private static final int TYPE_ID_COMMENT_LIST = 3;
}
