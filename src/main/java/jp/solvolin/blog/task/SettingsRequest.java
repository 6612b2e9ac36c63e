package jp.solvolin.blog.task;

import android.app.Activity;

import d.h_2;

import jp.solvolin.blog.api.RegisterDeviceResponse;
import jp.solvolin.blog.api.UnsubscribeApi;

/**
 * Unsubscribes through UnsubscribeApi, with the same dialog and lifecycle handling as
 * ProfileRequest.
 */
public final class SettingsRequest extends BaseRequest<RegisterDeviceResponse> {
    String token;

    public SettingsRequest(String token) {
        this.token = token;
    }

    /**
     * Throws IllegalArgumentException unless the activity implements com.d.a.b_2. The pipeline is
     * built only while subject is null, so later params are ignored until clearSubject.
     */
    public final d.b_2<RegisterDeviceResponse> requestWithLifecycle(Activity activity, UnsubscribeApi.UnsubscribeParams params) {
        if (!(activity instanceof com.d.a.b_2)) {
            throw new IllegalArgumentException(activity.getClass().getSimpleName() + "is not implement ActivityLifecycleProvider.");
        }
        showProgress(activity);

        if (subject == null) {
            subject = d.i.a_2.e();
            d.b_2.a(new SettingsAction(this, params))
                    .b(d.h.d_2.b())
                    .a(((com.d.a.b_2)activity).a())
                    .a(subject);
        }
        return subject.a(createTransformer());
    }

    static final class SettingsAction implements d.b_2.b_3 {
        final SettingsRequest request;
        final UnsubscribeApi.UnsubscribeParams params;
        SettingsAction(SettingsRequest request, UnsubscribeApi.UnsubscribeParams params) {
            this.request = request;
            this.params = params;
        }

        /**
         * A null result and an error status fail with different messages. The completion call
         * follows every path.
         */
        @Override
        public final void a(Object subscriber) {
            final RegisterDeviceResponse result = new UnsubscribeApi().unsubscribe(request.token, params);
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
}
