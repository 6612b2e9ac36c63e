/*
 * Runs a subscribe call off the main thread and hands its outcome to callers through a
 * BehaviorSubject held by BaseRequest. requestWithLifecycle prepares the progress dialog and
 * builds the pipeline once: the action on the io scheduler, bound to the activity's lifecycle,
 * delivered on the main thread into the subject. It returns the subject wrapped by
 * createTransformer. SubscribeAction turns the SubscribeApi response into onNext or onError,
 * followed by onCompleted.
 */
package jp.solvolin.blog.task;

import android.app.Activity;

import com.trello.rxlifecycle.LifecycleProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import jp.solvolin.blog.api.RegisterDeviceResponse;
import jp.solvolin.blog.api.SubscribeApi;

/**
 * Subscribes through SubscribeApi with the stored token, showing a blocking dialog while it runs.
 */
public final class SubscribeRequest extends BaseRequest<RegisterDeviceResponse> {
    /**
     * Package-private so SubscribeAction can read it as the token it sends to SubscribeApi.
     */
    String token;

    public SubscribeRequest(String token) {
        this.token = token;
    }

    /**
     * Throws IllegalArgumentException unless the activity implements LifecycleProvider. The pipeline is
     * built once per subject, so later calls keep the first params until clearSubject.
     */
    public final Observable<RegisterDeviceResponse> requestWithLifecycle(Activity activity, SubscribeApi.SubscribeParams params) {
        if (!(activity instanceof LifecycleProvider)) {
            throw new IllegalArgumentException(activity.getClass().getSimpleName() + "is not implement ActivityLifecycleProvider.");
        }
        // The dialog is prepared on every call, including calls that reuse an existing subject.
        prepareProgressDialog(activity);

        if (subject == null) {
            // A BehaviorSubject replays its latest item or terminal event to late subscribers, so
            // a caller that subscribes after the response arrives still receives it.
            subject = BehaviorSubject.create();
            // bindToLifecycle sits after subscribeOn and before observeOn, so the upstream is cut
            // off at the activity's matching lifecycle event. Results are then switched to the
            // main thread before they reach the subject.
            Observable.create(new SubscribeAction(this, params))
                    .subscribeOn(Schedulers.io())
                    .compose(((LifecycleProvider)activity).bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subject);
        }
        // Each call returns a new transformed view of the same subject, so several callers share
        // one network request.
        return subject.compose(createTransformer());
    }

    static final class SubscribeAction implements Observable.OnSubscribe {
        final SubscribeRequest request;
        final SubscribeApi.SubscribeParams params;
        SubscribeAction(SubscribeRequest request, SubscribeApi.SubscribeParams params) {
            this.request = request;
            this.params = params;
        }

        /**
         * A null result means connection failure and an error status means status failure;
         * otherwise the response is passed on. The completion call follows every path.
         */
        @Override
        public final void call(Object subscriber) {
            // This line runs on an io thread because of subscribeOn in requestWithLifecycle, never
            // on the main thread.
            final RegisterDeviceResponse result = new SubscribeApi().subscribe(request.token, params);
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
