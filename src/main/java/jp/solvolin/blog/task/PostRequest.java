package jp.solvolin.blog.task;

import d.h_2;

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

    public static final class PostAction implements d.b_2.b_3 {
        final PostRequest request;
        public PostAction(PostRequest request) {
            this.request = request;
        }

        /**
         * A null result and an error status fail with different messages. The completion call
         * follows every path.
         */
        @Override
        public final void a(Object subscriber) {
            final SubscribeResponse result = new SubscribeDeviceRequest().subscribeDevice(request.key, request.value);
            if (result == null) {
                ((h_2<SubscribeResponse>)subscriber).a(new Exception("Connection failed(Network, Token, or another error...?)"));
            } else {
                if (result.isError()) {
                    ((h_2<SubscribeResponse>)subscriber).a(new Exception("Status is not successful."));
                } else {
                    ((h_2<SubscribeResponse>)subscriber).a(result);
                }
            }
            ((h_2<SubscribeResponse>)subscriber).i_();
        }
    }
}
