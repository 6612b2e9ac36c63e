package jp.solvolin.blog.task;

import android.app.Activity;

import d.h_2;

import jp.solvolin.blog.api.RegisterDeviceResponse;
import jp.solvolin.blog.api.SubscribeApi;

/**
 * Subscribes through SubscribeApi with the stored token, showing a blocking dialog while it runs.
 */
public final class ProfileRequest extends BaseRequest<RegisterDeviceResponse> {
    String token;

    public ProfileRequest(String token) {
        this.token = token;
    }

    /**
     * Throws IllegalArgumentException unless the activity implements com.d.a.b_2. The pipeline is
     * built once per subject, so later calls keep the first params until clearSubject.
     */
    public final d.b_2<RegisterDeviceResponse> requestWithLifecycle(Activity activity, SubscribeApi.SubscribeParams params) {
        if (!(activity instanceof com.d.a.b_2)) {
            throw new IllegalArgumentException(activity.getClass().getSimpleName() + "is not implement ActivityLifecycleProvider.");
        }
        showProgress(activity);

        if (subject == null) {
            subject = d.i.a_2.e();
            d.b_2.a(new ProfileAction(this, params))
                    .b(d.h.d_2.b())
                    .a(((com.d.a.b_2)activity).a())
                    .a(subject);
        }
        return subject.a(createTransformer());
    }

    static final class ProfileAction implements d.b_2.b_3 {
        final ProfileRequest request;
        final SubscribeApi.SubscribeParams params;
        ProfileAction(ProfileRequest request, SubscribeApi.SubscribeParams params) {
            this.request = request;
            this.params = params;
        }

        /**
         * A null result means connection failure and an error status means status failure;
         * otherwise the response is passed on. The completion call follows every path.
         */
        @Override
        public final void a(Object subscriber) {
            final RegisterDeviceResponse result = new SubscribeApi().subscribe(request.token, params);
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
