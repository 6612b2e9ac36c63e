package jp.solvolin.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.d.a.e;

import d.h.d_2;
import d.h_2;

import jp.solvolin.blog.R;
import jp.solvolin.blog.fragment.LoginFragment;
import jp.solvolin.blog.task.DeviceTokenRequest;
import jp.solvolin.blog.task.DeviceTokenUnregisterRequest;
import jp.solvolin.blog.util.ProgressDialogHelper;

/**
 * ログイン画面。ログイン成功時は {@link MainActivity} に遷移します。
 */
public class LoginActivity extends BaseActivity implements LoginFragment.LoginListener {
    /**
     * The login fragment is added in code under the tag "login" only when there is no saved state.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * ログイン入力フラグメント
     */
    private LoginFragment loginFragment;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            loginFragment = LoginFragment.newInstance();
            transaction.a(R.id.frameLayout_fragment_container, loginFragment, "login");
            transaction.e();
        }
    }

    @Override
    public final void onLoginResult(final String accessToken) {
        // Both device-token requests are built for the new access token before anything is
        // subscribed.
        final d.b_2 unregister = new DeviceTokenUnregisterRequest(accessToken).toObservable(this);
        final d.b_2 register = new DeviceTokenRequest(accessToken).toObservable(this, true);
        final d.b_2 observable = d.b_2.a(unregister, register)
            .b(d_2.b())
            .a(d.a.b.a_2.a())
            .a(e.a(lifecycleSubject))
            .a(ProgressDialogHelper.withProgressDialog(this));
        // Emitted values are ignored. Only completion or failure changes the screen.
        d.b_2.a(new h_2<Object>() {
            @Override
            public final void i_() {
                // Finishing after starting the main screen keeps Back from returning to the login
                // form.
                final Intent intent = MainActivity.createIntent(LoginActivity.this);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }

            @Override
            public final void a(final Throwable t) {
                // A failure keeps the user here: the error is reported and the form is re-enabled
                // so login can be retried.
                t.printStackTrace();

                Crashlytics.logException(t);
                loginFragment.setFormEnabled(true);
            }

            @Override
            public final void a(final Object o) { }
        }, observable);
    }

    /**
     * 本 {@code Activity} を起動するときに使用するインテントを生成して返します。
     * @param context Context
     * @return インテント
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, LoginActivity.class);
    }
}
