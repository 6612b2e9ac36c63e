package jp.solvolin.blog.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import d.h_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.solvolin.blog.api.RefreshTokenApi;
import jp.solvolin.blog.api.RegisterDeviceResponse;
import jp.solvolin.blog.api.UpdateDeviceRequest;
import jp.solvolin.blog.datasets.PreferenceHelper;
import jp.solvolin.blog.util.RxponentialBackoffUtil;

@SuppressWarnings("all")
public class DeviceTokenRequest extends BaseRequest<RegisterDeviceResponse> {
    String accessToken;
    static final String TAG = "e";

    public DeviceTokenRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The activity must implement com.d.a.b_2. Otherwise this throws before any dialog is made.
     */
    public final d.b_2<RegisterDeviceResponse> requestWithLifecycle(Activity activity, UpdateDeviceRequest.DeviceSettings settings) {
        if (!(activity instanceof com.d.a.b_2)) {
            throw new IllegalArgumentException(activity.getClass().getSimpleName() + "is not implement ActivityLifecycleProvider.");
        }
        // The dialog is made on every call, but the pipeline only while subject is null. Later
        // calls reuse the first pipeline and its settings until clearSubject.
        showProgress(activity);

        if (subject == null) {
            subject = d.i.a_2.e();
            d.b_2.a(new SettingsFetchAction(this, settings))
                    .b(d.h.d_2.b())
                    .a(((com.d.a.b_2)activity).a())
                    .a(subject);
        }
        // Every caller gets the shared subject wrapped with this request's progress transformer.
        return subject.a(createTransformer());
    }

    static final class SettingsFetchAction implements d.b_2.b_3 {
        final DeviceTokenRequest request;
        final UpdateDeviceRequest.DeviceSettings settings;
        SettingsFetchAction(DeviceTokenRequest request, UpdateDeviceRequest.DeviceSettings settings) {
            this.request = request;
            this.settings = settings;
        }

        /**
         * A null result and an error status fail with different messages. The completion call
         * follows every path.
         */
        @Override
        public final void a(Object subscriber) {
            final RegisterDeviceResponse result = new UpdateDeviceRequest().updateDevice(request.accessToken, settings);
            if (result == null) {
                ((h_2<RegisterDeviceResponse>)subscriber).a(new Exception("Connection failed(Network, Token, or another error...?)"));
            } else {
                if (result.isError()) {
                    ((h_2<RegisterDeviceResponse>)subscriber).a(new Exception("Status is not successful."));
                } else {
                    ((h_2<RegisterDeviceResponse>)subscriber).a(result);
                }
            }
            ((h_2<RegisterDeviceResponse>)subscriber).i_();
        }
    }

    /**
     * Stages: read the FCM token, pass it on only if it is non-empty and differs from the stored
     * one, then send it to the server and store it. The other callback overwrites the stored token
     * with an empty string. Retries use exponential backoff counted in seconds.
     */
    public final d.b_2<Void> registerDeviceToken(Context context, boolean isSound) {
        return d.b_2.a(new d.b_2.b_3() {
            public final void a(Object subscriber) {
                try {
                    ((h_2<String>)subscriber).a(FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM"));
                } catch (IOException exception) {
                    ((h_2<String>)subscriber).a(exception);
                }
                ((h_2<String>)subscriber).i_();
            }
        })
                .a(new DeviceTokenCheckFunction(this, context))
                .a(new TokenFetchFunction(this, context, isSound))
                .b(new d.c.b_2() {
                    public final void a(Object subscriber) {
                        String gcmDeviceToken = (String)subscriber;
                        String s = DeviceTokenRequest.TAG;
                        PreferenceHelper.setGcmDeviceToken(context, gcmDeviceToken);
                    }
                })
                .a(new d.c.b_2() {
                    public final void a(Object subscriber) {
                        PreferenceHelper.setGcmDeviceToken(context, "");
                    }
                })
                .b(new d.c.e() { public Object a(Object subscriber) { return null; } })
                .a(RxponentialBackoffUtil.exponentialBackoff(TimeUnit.SECONDS));
    }

    static final class DeviceTokenCheckFunction implements d.c.e {
        final DeviceTokenRequest request;
        final Context context;
        DeviceTokenCheckFunction(DeviceTokenRequest request, Context context) {
            this.request = request;
            this.context = context;
        }

        @Override
        public final Object a(Object subscriber) {
            String gcmDeviceToken = (String)subscriber;
            return d.b_2.a(new DeviceTokenCheckAction(this, gcmDeviceToken));
        }
    }

    static final class DeviceTokenCheckAction implements d.b_2.b_3 {
        final DeviceTokenCheckFunction function;
        final String gcmDeviceToken;
        DeviceTokenCheckAction(DeviceTokenCheckFunction function, String gcmDeviceToken) {
            this.function = function;
            this.gcmDeviceToken = gcmDeviceToken;
        }

        @Override
        public final void a(Object subscriber) {
            // A null or empty token fails with IllegalArgumentException and returns without the
            // completion call.
            if (TextUtils.isEmpty(gcmDeviceToken)) {
                ((h_2<String>)subscriber).a(new IllegalArgumentException("ERROR_DEVICE_TOKEN_IS_NULL"));
                return;
            } else {
                String gcmDeviceToken1 = PreferenceHelper.getGcmDeviceToken(function.context);
                // An unchanged, already stored token is not emitted again
                if (PreferenceHelper.hasGcmDeviceToken(function.context) && gcmDeviceToken.equals(gcmDeviceToken1)) {
                    String tag1 = DeviceTokenRequest.TAG;
                } else {
                    ((h_2<String>)subscriber).a(gcmDeviceToken);
                }
            }
            ((h_2<String>)subscriber).i_();
        }
    }

    static final class TokenFetchFunction implements d.c.e {
        final DeviceTokenRequest request;
        final Context context;
        final boolean isSound;
        TokenFetchFunction(DeviceTokenRequest request, Context context, boolean isSound) {
            this.request = request;
            this.context = context;
            this.isSound = isSound;
        }

        @Override
        public final Object a(Object subscriber) {
            String gcmDeviceToken = (String)subscriber;
            return d.b_2.a(new TokenFetchAction(this, gcmDeviceToken));
        }
    }

    static final class TokenFetchAction implements d.b_2.b_3 {
        final TokenFetchFunction function;
        final String gcmDeviceToken;
        TokenFetchAction(TokenFetchFunction function, String gcmDeviceToken) {
            this.function = function;
            this.gcmDeviceToken = gcmDeviceToken;
        }

        @Override
        public final void a(Object subscriber) {
            // Checks the request's access token, not the device token. An empty one fails before
            // any server call.
            if (TextUtils.isEmpty(function.request.accessToken)) {
                ((h_2<String>)subscriber).a(new IllegalArgumentException("ERROR_ACCESS_TOKEN_IS_NULL"));
            } else {
                RegisterDeviceResponse result;
                // A previously stored token is replaced; otherwise the device is registered anew
                if (PreferenceHelper.hasGcmDeviceToken(function.context)) {
                    String lastGcmDeviceToken = PreferenceHelper.getGcmDeviceToken(function.context);
                    // The new token goes first and the stored token second.
                    RefreshTokenApi.RefreshTokenParams params = new RefreshTokenApi.RefreshTokenParams(gcmDeviceToken, lastGcmDeviceToken);
                    RefreshTokenApi api = new RefreshTokenApi();

                    result = api.refreshToken(function.request.accessToken, params);
                } else {
                    // First registration sends isSound and a fixed true as the third setting.
                    UpdateDeviceRequest.DeviceSettings settings = new UpdateDeviceRequest.DeviceSettings(gcmDeviceToken, function.isSound, true);
                    result = new UpdateDeviceRequest().updateDevice(function.request.accessToken, settings);
                }
                // A null result becomes NETWORK_OR_INTERNAL_ERROR and an error status becomes
                // APPLICATION_SERVER_ERROR, both as IOException. Only success is followed by the
                // completion call.
                boolean isResultOk = result != null;
                boolean isResultStatusOk = result != null && !result.isError();
                if (!isResultOk) {
                    ((h_2<String>)subscriber).a(new IOException("NETWORK_OR_INTERNAL_ERROR"));
                } else {
                    if (!isResultStatusOk) {
                        ((h_2<String>)subscriber).a(new IOException("APPLICATION_SERVER_ERROR"));
                    } else {
                        ((h_2<String>)subscriber).a(gcmDeviceToken);
                        ((h_2<String>)subscriber).i_();
                    }
                }
            }
        }
    }
}
