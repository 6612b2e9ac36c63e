package jp.solvolin.blog.task;

import rx.Observable;
import rx.Subscriber;

import jp.solvolin.blog.api.RegisterDeviceRequest;
import jp.solvolin.blog.api.RegisterDeviceResponse;

/**
 * Registers a device through RegisterDeviceRequest, authenticated by token.
 */
public class BlogUpdateRequest extends BaseRequest<RegisterDeviceResponse> {
    private static final String TAG = "f";
    String token;
    public String deviceToken;

    public BlogUpdateRequest(String token, String deviceToken) {
        this.token = token;
        this.deviceToken = deviceToken;
    }

    public static final class BlogUpdateAction implements Observable.OnSubscribe {
        final BlogUpdateRequest request;
        final RegisterDeviceRequest.RegisterDeviceParams params;

        public BlogUpdateAction(BlogUpdateRequest request, RegisterDeviceRequest.RegisterDeviceParams params) {
            this.request = request;
            this.params = params;
        }

        /**
         * The params come from the action, not the request. A null result and an error status fail
         * with different messages, and the completion call follows every path.
         */
        @Override
        public final void call(Object subscriber) {
            final RegisterDeviceResponse result = new RegisterDeviceRequest().registerDevice(request.token, params);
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
}
