/*
 * Registers this device's FCM token with the blog service on the IntentService worker thread and
 * reports the outcome as IntHolder events on the default EventBus. It is started either through
 * createIntent or directly by MyInstanceIDListenerService on a token refresh. The access token is
 * read from AccessTokenStore when the intent is handled, not when it is sent.
 */
package jp.solvolin.blog.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import jp.solvolin.blog.apiwrapper.AccessTokenStore;
import jp.solvolin.blog.state.IntHolder;
import jp.solvolin.blog.task.DeviceTokenRequest;

/**
 * FCMのデバイストークンを登録するためのIntentService。
 *
 */
public class RegistrationIntentService extends IntentService {

    /**
     * RegistrationIntentServiceを起動するインテントを生成する。
     *
     * @param context コンテキスト
     * @return RegistrationIntentServiceを起動するインテント
     */
    public static Intent createIntent(Context context){
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("extra_need_announcement", true);
        return intent;
    }

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // ------------------------------------
        // Get Data
        String accessToken = AccessTokenStore.getAccessToken(this);
        // The default of true matches what createIntent puts, so an intent without the extra, as
        // sent on token refresh, still asks for announcements.
        boolean needAnnouncement =
            intent.getBooleanExtra("extra_need_announcement", true);

        DeviceTokenRequest request = new DeviceTokenRequest(accessToken);
        // The trampoline scheduler keeps the subscription on the current thread, the service's
        // worker thread, instead of moving it elsewhere.
        Observable sequence = request.registerDeviceToken(this, needAnnouncement)
            .subscribeOn(Schedulers.trampoline());


        // 結果は 0:完了, 1:値を受信, -1:失敗 としてイベントで通知する
        sequence.subscribe(new Subscriber(){
            @Override
            public void onCompleted() {
                EventBus.getDefault().post(new IntHolder(0));
            }
            @Override
            public void onNext(Object returnedValue) {
                // Posted once per emitted value, so several values give several 1 events before
                // the 0.
                EventBus.getDefault().post(new IntHolder(1));
            }
            @Override
            public void onError(Throwable throwable) {
                // Failures are recorded in Crashlytics before the -1 event is posted.
                Crashlytics.logException(throwable);
                EventBus.getDefault().post(new IntHolder(-1));
            }
        });

    }

}
