/*
 * Hosts the login form fragment and, once the fragment reports an access token, re-registers this
 * device's push token before opening the main screen. The fragment is added under the tag "login"
 * on first launch and is looked up by that tag after recreation, so the field always refers to the
 * live instance. On login, an unregister request and a register request built from the same token
 * run one after the other on an IO thread, with a progress dialog shown around them. The activity
 * moves on and closes only when both requests complete; if either fails, the form is enabled
 * again.
 */
package jp.solvolin.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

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
     * The login fragment is added in code under the tag "login" only when there is no saved state;
     * after recreation it is looked up by that tag.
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

        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores it, so adding it again would stack a second form.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            loginFragment = LoginFragment.newInstance();
            transaction.add(R.id.frameLayout_fragment_container, loginFragment, "login");
            transaction.commit();
        } else {
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("login");
        }
    }

    @Override
    public final void onLoginResult(final String accessToken) {
        final Observable unregister = new DeviceTokenUnregisterRequest(accessToken).unregisterDeviceToken(this);
        final Observable register = new DeviceTokenRequest(accessToken).registerDeviceToken(this, true);
        // concat subscribes to register only after unregister completes, so the old token is
        // removed before the new one is sent. An error in unregister ends the chain before
        // register runs.
        final Observable observable = Observable.concat(unregister, register)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .compose(ProgressDialogHelper.withProgressDialog(this));
        observable.subscribe(new Subscriber<Object>() {
            @Override
            public final void onCompleted() {
                final Intent intent = MainActivity.createIntent(LoginActivity.this);
                // finish() right after starting the main screen removes the login screen, so Back
                // from the main screen does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }

            @Override
            public final void onError(final Throwable t) {
                t.printStackTrace();

                Crashlytics.logException(t);
                // Re-enabling the form lets the user try again, and the activity stays open.
                loginFragment.setFormEnabled(true);
            }

            @Override
            public final void onNext(final Object o) { }
        });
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
