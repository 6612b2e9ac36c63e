package jp.solvolin.blog.task;

import android.content.Context;

import d.h_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.solvolin.blog.api.RegisterDeviceResponse;
import jp.solvolin.blog.api.UnregisterApi;
import jp.solvolin.blog.datasets.PreferenceHelper;
import jp.solvolin.blog.util.RxponentialBackoffUtil;

/**
 * Unregisters the stored push token on the server and removes it locally afterwards.
 */
public class DeviceTokenUnregisterRequest extends BaseRequest<RegisterDeviceResponse> {
    private static final String TAG = "i";
    String accessToken;

    public DeviceTokenUnregisterRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * With no stored token nothing is passed on, so no unregister call is made and the stream just
     * completes.
     */
    public final d.b_2<Void> unregisterDeviceToken(Context context) {
        return d.b_2.a(new d.b_2.b_3() {
            public final void a(Object subscriber) {
                if (PreferenceHelper.hasGcmDeviceToken(context)) {
                    ((h_2<String>)subscriber).a(PreferenceHelper.getGcmDeviceToken(context));
                }
                ((h_2<String>)subscriber).i_();
            }
        }).a(new UnregisterFunction(this))
            .b(new d.c.b_2() {
                public final void a(Object subscriber) {
                    // Removes the entry by its key, rather than writing an empty string as
                    // DeviceTokenRequest's clearing callback does.
                    PreferenceHelper.getEditor(context).remove("gcm_device_token").apply();
                }
            }).a(RxponentialBackoffUtil.exponentialBackoff(TimeUnit.SECONDS));
    }

    static final class UnregisterFunction implements d.c.e {
        final DeviceTokenUnregisterRequest request;
        UnregisterFunction(DeviceTokenUnregisterRequest request) {
            this.request = request;
        }

        @Override
        public final Object a(Object gcmDeviceToken) {
            return d.b_2.a(new UnregisterAction(this, (String)gcmDeviceToken));
        }
    }

    static final class UnregisterAction implements d.b_2.b_3 {
        final UnregisterFunction function;
        final String deviceToken;

        UnregisterAction(UnregisterFunction function, String deviceToken) {
            this.function = function;
            this.deviceToken = deviceToken;
        }

        @Override
        public final void a(Object subscriber) {
            UnregisterApi.UnregisterParams params = new UnregisterApi.UnregisterParams(deviceToken);
            UnregisterApi api = new UnregisterApi();

            // A null result becomes NETWORK_OR_INTERNAL_ERROR and an error status becomes
            // APPLICATION_SERVER_ERROR. Success passes a null Void and completes; errors end
            // without the completion call.
            RegisterDeviceResponse result = api.unregister(function.request.accessToken, params);

            if (result == null) {
                ((h_2<Void>)subscriber).a(new IOException("NETWORK_OR_INTERNAL_ERROR"));
            } else {
                if (!result.isError()) {
                    ((h_2<Void>)subscriber).a((Void) null);
                    ((h_2<Void>)subscriber).i_();
                } else {
                    ((h_2<Void>)subscriber).a(new IOException("APPLICATION_SERVER_ERROR"));
                }
            }
        }
    }
}
