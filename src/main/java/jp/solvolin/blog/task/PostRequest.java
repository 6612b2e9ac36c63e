package jp.solvolin.blog.task;

import rx.Observable;
import rx.Subscriber;

import jp.solvolin.blog.api.SubscribeDeviceRequest;
import jp.solvolin.blog.api.SubscribeResponse;

/**
 * Subscribes a device through SubscribeDeviceRequest with key and value as given. It has no
 * progress or lifecycle handling of its own.
 */
public final class PostRequest extends BaseRequest<SubscribeResponse> {
    String key;
    String value;

    public PostRequest(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static final class PostAction implements Observable.OnSubscribe {
        final PostRequest request;
        public PostAction(PostRequest request) {
            this.request = request;
        }

        /**
         * A null result and an error status fail with different messages. The completion call
         * follows every path.
         */
        @Override
        public final void call(Object subscriber) {
            final SubscribeResponse result = new SubscribeDeviceRequest().subscribeDevice(request.key, request.value);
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
