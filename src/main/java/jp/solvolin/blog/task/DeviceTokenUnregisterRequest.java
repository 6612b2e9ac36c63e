/*
 * Removes the device's push token from the app server and then from local preferences, using the
 * access token given at construction. The stream reads the stored token, sends an unregister call
 * for it, and deletes the stored key only after the server accepts. When no token is stored, the
 * stream completes at once without any server call. A successful run emits one null value. The
 * whole chain is wrapped with the exponential backoff transformer from RxponentialBackoffUtil.
 */
package jp.solvolin.blog.task;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.solvolin.blog.api.RegisterDeviceResponse;
import jp.solvolin.blog.api.UnregisterApi;
import jp.solvolin.blog.datasets.PreferenceHelper;
import jp.solvolin.blog.util.RxponentialBackoffUtil;

public class DeviceTokenUnregisterRequest extends BaseRequest<RegisterDeviceResponse> {
    private static final String TAG = "DeviceTokenUnregisterRequest";
    /**
     * Sent as the credential for the unregister call.
     */
    String accessToken;

    public DeviceTokenUnregisterRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    public final Observable<Void> unregisterDeviceToken(Context context) {
        return Observable.create(new Observable.OnSubscribe() {
            public final void call(Object subscriber) {
                // With no stored token nothing is emitted, so flatMap never starts an
                // UnregisterAction.
                if (PreferenceHelper.hasGcmDeviceToken(context)) {
                    ((Subscriber<String>)subscriber).onNext(PreferenceHelper.getGcmDeviceToken(context));
                }
                ((Subscriber<String>)subscriber).onCompleted();
            }
        }).flatMap(new UnregisterFunction(this))
            .doOnNext(new Action1() {
                public final void call(Object result) {
                    // Runs once per successful unregister. It removes the key directly through the
                    // editor instead of overwriting it the way registration failures do.
                    PreferenceHelper.getEditor(context).remove("gcm_device_token").apply();
                }
            }).compose(RxponentialBackoffUtil.exponentialBackoff(TimeUnit.SECONDS));
    }

    static final class UnregisterFunction implements Func1 {
        final DeviceTokenUnregisterRequest request;
        UnregisterFunction(DeviceTokenUnregisterRequest request) {
            this.request = request;
        }

        @Override
        public final Object call(Object gcmDeviceToken) {
            // Each stored token gets its own deferred unregister call, which runs when flatMap
            // subscribes to it.
            return Observable.create(new UnregisterAction(this, (String)gcmDeviceToken));
        }
    }

    static final class UnregisterAction implements Observable.OnSubscribe {
        final UnregisterFunction function;
        final String deviceToken;

        UnregisterAction(UnregisterFunction function, String deviceToken) {
            this.function = function;
            this.deviceToken = deviceToken;
        }

        @Override
        public final void call(Object subscriber) {
            UnregisterApi.UnregisterParams params = new UnregisterApi.UnregisterParams(deviceToken);
            UnregisterApi api = new UnregisterApi();

            RegisterDeviceResponse result = api.unregister(function.request.accessToken, params);

            // A null result reports a network or internal error, and an error status reports a
            // server rejection; both are IOExceptions. Success emits null as the only value.
            if (result == null) {
                ((Subscriber<Void>)subscriber).onError(new IOException("NETWORK_OR_INTERNAL_ERROR"));
            } else {
                if (!result.isError()) {
                    ((Subscriber<Void>)subscriber).onNext((Void) null);
                    ((Subscriber<Void>)subscriber).onCompleted();
                } else {
                    ((Subscriber<Void>)subscriber).onError(new IOException("APPLICATION_SERVER_ERROR"));
                }
            }
        }
    }
}
