/*
 * Holds an access token and a device token and supplies an OnSubscribe action that queries
 * subscription state through SubscribeDeviceRequest when subscribed. A null response or an error
 * status becomes onError, and a good response becomes onNext. Callers choose the schedulers for
 * the Observable they create from the action.
 */
package jp.solvolin.blog.task;

import rx.Observable;
import rx.Subscriber;

import jp.solvolin.blog.api.SubscribeDeviceRequest;
import jp.solvolin.blog.api.SubscribeResponse;

/**
 * Reads the device's subscription state through SubscribeDeviceRequest with the access and
 * device tokens as given. It has no progress or lifecycle handling of its own.
 */
public final class SubscriptionStateRequest extends BaseRequest<SubscribeResponse> {
    /**
     * Package-private so the nested action can read both tokens when it runs.
     */
    String accessToken;
    String deviceToken;

    public SubscriptionStateRequest(String accessToken, String deviceToken) {
        this.accessToken = accessToken;
        this.deviceToken = deviceToken;
    }

    /**
     * Takes no params object; everything it sends is read from the request at call time, so
     * changing the tokens before subscribing changes the query.
     */
    public static final class SubscriptionStateAction implements Observable.OnSubscribe {
        final SubscriptionStateRequest request;
        public SubscriptionStateAction(SubscriptionStateRequest request) {
            this.request = request;
        }

        /**
         * A null result and an error status fail with different messages. The completion call
         * follows every path.
         */
        @Override
        public final void call(Object subscriber) {
            // Blocks the subscribing thread until the response or null returns, since this class
            // applies no scheduler of its own.
            final SubscribeResponse result = new SubscribeDeviceRequest().subscribeDevice(request.accessToken, request.deviceToken);
            if (result == null) {
                ((Subscriber<SubscribeResponse>)subscriber).onError(new Exception("Connection failed(Network, Token, or another error...?)"));
            } else {
                if (result.isError()) {
                    ((Subscriber<SubscribeResponse>)subscriber).onError(new Exception("Status is not successful."));
                } else {
                    ((Subscriber<SubscribeResponse>)subscriber).onNext(result);
                }
            }
            ((Subscriber<SubscribeResponse>)subscriber).onCompleted();
        }
    }
}
