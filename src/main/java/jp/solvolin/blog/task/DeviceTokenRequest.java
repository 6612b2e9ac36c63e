/*
 * Handles push-token work against the app server using the access token given at construction.
 * requestWithLifecycle sends device settings on an IO thread, bound to an activity's lifecycle.
 * Results are cached in a BehaviorSubject and shown under the base class's progress dialog.
 * registerDeviceToken chains four steps: fetch the FCM token, drop it if it matches the stored
 * one, refresh or register it on the server, then save it to preferences. On success the stream
 * emits a single null and completes. An unchanged token completes it with no value, and any
 * failure clears the stored token.
 */
package jp.solvolin.blog.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.trello.rxlifecycle.LifecycleProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.solvolin.blog.api.RefreshTokenApi;
import jp.solvolin.blog.api.RegisterDeviceResponse;
import jp.solvolin.blog.api.UpdateDeviceRequest;
import jp.solvolin.blog.datasets.PreferenceHelper;
import jp.solvolin.blog.util.RxponentialBackoffUtil;

@SuppressWarnings("all")
public class DeviceTokenRequest extends BaseRequest<RegisterDeviceResponse> {
    /**
     * Sent with every server call here. RegisterTokenAction errors before any network call when it
     * is null or empty.
     */
    String accessToken;
    static final String TAG = "DeviceTokenRequest";

    public DeviceTokenRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The activity must implement LifecycleProvider. Otherwise this throws before any dialog is made.
     */
    public final Observable<RegisterDeviceResponse> requestWithLifecycle(Activity activity, UpdateDeviceRequest.DeviceSettings settings) {
        // The check runs before the dialog is created, so a wrong activity leaves no dialog
        // behind.
        if (!(activity instanceof LifecycleProvider)) {
            throw new IllegalArgumentException(activity.getClass().getSimpleName() + "is not implement ActivityLifecycleProvider.");
        }
        // A new dialog is prepared even when the subject is reused, so the returned stream shows
        // the newest one.
        prepareProgressDialog(activity);

        // Only the first call starts the update. Later calls before clearSubject ignore their
        // settings argument and re-attach to the cached result.
        if (subject == null) {
            subject = BehaviorSubject.create();
            // The network call runs on an IO thread and is cut off when the activity's lifecycle
            // ends the binding. Results arrive on the main thread.
            Observable.create(new UpdateDeviceAction(this, settings))
                    .subscribeOn(Schedulers.io())
                    .compose(((LifecycleProvider)activity).bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subject);
        }
        return subject.compose(createTransformer());
    }

    static final class UpdateDeviceAction implements Observable.OnSubscribe {
        final DeviceTokenRequest request;
        final UpdateDeviceRequest.DeviceSettings settings;
        UpdateDeviceAction(DeviceTokenRequest request, UpdateDeviceRequest.DeviceSettings settings) {
            this.request = request;
            this.settings = settings;
        }

        @Override
        public final void call(Object subscriber) {
            final RegisterDeviceResponse result = new UpdateDeviceRequest().updateDevice(request.accessToken, settings);
            // A null result means no response, and an error status means the server rejected the
            // call; both become errors. Only a successful response is emitted.
            if (result == null) {
                ((Subscriber<RegisterDeviceResponse>)subscriber).onError(new Exception("Connection failed(Network, Token, or another error...?)"));
            } else {
                if (result.isError()) {
                    ((Subscriber<RegisterDeviceResponse>)subscriber).onError(new Exception("Status is not successful."));
                } else {
                    ((Subscriber<RegisterDeviceResponse>)subscriber).onNext(result);
                }
            }
            ((Subscriber<RegisterDeviceResponse>)subscriber).onCompleted();
        }
    }

    public final Observable<Void> registerDeviceToken(Context context, boolean isSound) {
        // getToken blocks the subscribing thread. An IOException from it goes to onError instead
        // of escaping.
        return Observable.create(new Observable.OnSubscribe() {
            public final void call(Object subscriber) {
                try {
                    ((Subscriber<String>)subscriber).onNext(FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM"));
                } catch (IOException exception) {
                    ((Subscriber<String>)subscriber).onError(exception);
                }
                ((Subscriber<String>)subscriber).onCompleted();
            }
        })
                .flatMap(new DeviceTokenCheckFunction(this, context))
                .flatMap(new RegisterTokenFunction(this, context, isSound))
                .doOnNext(new Action1() {
                    public final void call(Object token) {
                        String gcmDeviceToken = (String)token;
                        // Runs only after the server has accepted the token, so the next
                        // registration finds it unchanged and stops early.
                        PreferenceHelper.setGcmDeviceToken(context, gcmDeviceToken);
                    }
                })
                .doOnError(new Action1() {
                    public final void call(Object error) {
                        // Any failure in the chain replaces the stored token with an empty string.
                        PreferenceHelper.setGcmDeviceToken(context, "");
                    }
                })
                .map(new Func1() { public Object call(Object token) { return null; } })
                .compose(RxponentialBackoffUtil.exponentialBackoff(TimeUnit.SECONDS));
    }

    static final class DeviceTokenCheckFunction implements Func1 {
        final DeviceTokenRequest request;
        final Context context;
        DeviceTokenCheckFunction(DeviceTokenRequest request, Context context) {
            this.request = request;
            this.context = context;
        }

        @Override
        public final Object call(Object token) {
            String gcmDeviceToken = (String)token;
            // Each fetched token gets its own deferred check, which runs when flatMap subscribes
            // to it.
            return Observable.create(new DeviceTokenCheckAction(this, gcmDeviceToken));
        }
    }

    static final class DeviceTokenCheckAction implements Observable.OnSubscribe {
        final DeviceTokenCheckFunction function;
        final String gcmDeviceToken;
        DeviceTokenCheckAction(DeviceTokenCheckFunction function, String gcmDeviceToken) {
            this.function = function;
            this.gcmDeviceToken = gcmDeviceToken;
        }

        @Override
        public final void call(Object subscriber) {
            // A null or empty token errors and returns early, so onCompleted is not called
            // afterwards.
            if (TextUtils.isEmpty(gcmDeviceToken)) {
                ((Subscriber<String>)subscriber).onError(new IllegalArgumentException("ERROR_DEVICE_TOKEN_IS_NULL"));
                return;
            } else {
                // The stored value is compared only when hasGcmDeviceToken reports that a token is
                // stored.
                String storedGcmDeviceToken = PreferenceHelper.getGcmDeviceToken(function.context);
                // An unchanged, already stored token is not emitted again
                if (PreferenceHelper.hasGcmDeviceToken(function.context) && gcmDeviceToken.equals(storedGcmDeviceToken)) {
                } else {
                    ((Subscriber<String>)subscriber).onNext(gcmDeviceToken);
                }
            }
            ((Subscriber<String>)subscriber).onCompleted();
        }
    }

    static final class RegisterTokenFunction implements Func1 {
        final DeviceTokenRequest request;
        final Context context;
        final boolean isSound;
        RegisterTokenFunction(DeviceTokenRequest request, Context context, boolean isSound) {
            this.request = request;
            this.context = context;
            this.isSound = isSound;
        }

        @Override
        public final Object call(Object token) {
            String gcmDeviceToken = (String)token;
            return Observable.create(new RegisterTokenAction(this, gcmDeviceToken));
        }
    }

    static final class RegisterTokenAction implements Observable.OnSubscribe {
        final RegisterTokenFunction function;
        final String gcmDeviceToken;
        RegisterTokenAction(RegisterTokenFunction function, String gcmDeviceToken) {
            this.function = function;
            this.gcmDeviceToken = gcmDeviceToken;
        }

        @Override
        public final void call(Object subscriber) {
            // Fails without contacting the server when no access token was given.
            if (TextUtils.isEmpty(function.request.accessToken)) {
                ((Subscriber<String>)subscriber).onError(new IllegalArgumentException("ERROR_ACCESS_TOKEN_IS_NULL"));
            } else {
                RegisterDeviceResponse result;
                // A previously stored token is replaced; otherwise the device is registered anew
                if (PreferenceHelper.hasGcmDeviceToken(function.context)) {
                    String lastGcmDeviceToken = PreferenceHelper.getGcmDeviceToken(function.context);
                    // The new token is passed first and the previously stored token second.
                    RefreshTokenApi.RefreshTokenParams params = new RefreshTokenApi.RefreshTokenParams(gcmDeviceToken, lastGcmDeviceToken);
                    RefreshTokenApi api = new RefreshTokenApi();

                    result = api.refreshToken(function.request.accessToken, params);
                } else {
                    // First registration sends the caller's sound flag along with the new token.
                    UpdateDeviceRequest.DeviceSettings settings = new UpdateDeviceRequest.DeviceSettings(gcmDeviceToken, function.isSound, true);
                    result = new UpdateDeviceRequest().updateDevice(function.request.accessToken, settings);
                }
                // Both failures are IOExceptions. A null result reports a network or internal
                // error, and an error status reports a server rejection. On success the token is
                // passed on for storing.
                boolean isResultOk = result != null;
                boolean isResultStatusOk = result != null && !result.isError();
                if (!isResultOk) {
                    ((Subscriber<String>)subscriber).onError(new IOException("NETWORK_OR_INTERNAL_ERROR"));
                } else {
                    if (!isResultStatusOk) {
                        ((Subscriber<String>)subscriber).onError(new IOException("APPLICATION_SERVER_ERROR"));
                    } else {
                        ((Subscriber<String>)subscriber).onNext(gcmDeviceToken);
                        ((Subscriber<String>)subscriber).onCompleted();
                    }
                }
            }
        }
    }
}
