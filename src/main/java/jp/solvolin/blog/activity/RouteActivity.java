/*
 * Chooses the first screen each time the activity resumes. With no stored access token it opens
 * the login screen; otherwise it starts the registration service and opens the main screen. Both
 * paths launch without a transition animation.
 */
package jp.solvolin.blog.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.solvolin.blog.apiwrapper.AccessTokenStore;
import jp.solvolin.blog.services.RegistrationIntentService;

/**
 * アカウント情報の存在を確認し、適切なアクティビティに振り分けるのが仕事のアクティビティ
 */
public class RouteActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();

        final String accessToken = AccessTokenStore.getAccessToken(this);

        // TextUtils.isEmpty treats both a null and an empty token as logged out.
        if (TextUtils.isEmpty(accessToken)) {
            // ログイン画面へ
            final Intent intent = LoginActivity.createIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        else {
            // The registration service is started only for a logged-in user, before the main
            // screen opens.
            startService(RegistrationIntentService.createIntent(this));

            // main画面へ
            final Intent intent = MainActivity.createIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

    }

    /**
     * 本 {@code Activity} を起動するときに使用するインテントを生成して返します。
     * @param context Context
     * @return インテント
     */
    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, RouteActivity.class);
        // The returned intent already carries NEW_TASK, so it can also be started from a context
        // that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
