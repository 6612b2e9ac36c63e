/*
 * Unregisters the device token from the blog service on the IntentService worker thread, using an
 * access token carried in the starting intent rather than one read from storage. The outcome is
 * not reported anywhere: completion and emitted values are ignored, and an error only prints its
 * stack trace.
 */
package jp.solvolin.blog.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import jp.solvolin.blog.task.DeviceTokenUnregisterRequest;

/**
 * FCMのデバイストークンを登録解除するためのIntentService。
 *
 */
public class UnregistrationIntentService extends IntentService {

    /**
     * UnregistrationIntentServiceを起動するインテントを生成する。
     *
     * @param context コンテキスト
     * @param token アクセストークン
     * @return UnregistrationIntentServiceを起動するインテント
     */
    public static Intent createIntent(Context context, String token) {
        Intent intent = new Intent(context, UnregistrationIntentService.class);
        // The key must match the one read in onHandleIntent; an intent started without it gives a
        // null token there, which is passed on unchanged.
        intent.putExtra("EXTRA_ACCESS_TOKEN", token);
        return intent;
    }

    public UnregistrationIntentService() {
        super("UnregIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // ------------------------------------
        // Get Data from Intent
        String accessToken = intent.getStringExtra("EXTRA_ACCESS_TOKEN");

        DeviceTokenUnregisterRequest request = new DeviceTokenUnregisterRequest(accessToken);
        // The trampoline scheduler runs the subscription on the current thread, so the request is
        // subscribed on the service's worker thread.
        final Observable sequence = request.unregisterDeviceToken(this)
                .subscribeOn(Schedulers.trampoline());

        sequence.subscribe(new Subscriber() {

            @Override
            public void onCompleted() {
                // 完了
            }

            @Override
            public void onNext(Object returnedValue) {
                // 登録キャンセルに成功した
            }

            @Override
            public void onError(Throwable throwable) {
                // 失敗の処理
                throwable.printStackTrace();
            }

        });

    }

}
