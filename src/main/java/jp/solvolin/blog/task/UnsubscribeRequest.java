/*
 * Runs an unsubscribe call off the main thread and hands its outcome to callers through the
 * BehaviorSubject held by BaseRequest. requestWithLifecycle prepares the progress dialog and
 * creates the subject and pipeline on first use only: UnsubscribeAction on the io scheduler, cut
 * off by the activity lifecycle, observed on the main thread. It returns the subject through
 * createTransformer. The action maps a null or error-status UnsubscribeApi response to onError and
 * a good one to onNext.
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
import jp.solvolin.blog.api.UnsubscribeApi;

/**
 * Unsubscribes through UnsubscribeApi, with the same dialog and lifecycle handling as
 * SubscribeRequest.
 */
public final class UnsubscribeRequest extends BaseRequest<RegisterDeviceResponse> {
    /**
     * Package-private so UnsubscribeAction can pass it to UnsubscribeApi as the request's token.
     */
    String token;

    public UnsubscribeRequest(String token) {
        this.token = token;
    }

    /**
     * Throws IllegalArgumentException unless the activity implements LifecycleProvider. The pipeline is
     * built only while subject is null, so later params are ignored until clearSubject.
     */
    public final Observable<RegisterDeviceResponse> requestWithLifecycle(Activity activity, UnsubscribeApi.UnsubscribeParams params) {
        if (!(activity instanceof LifecycleProvider)) {
            throw new IllegalArgumentException(activity.getClass().getSimpleName() + "is not implement ActivityLifecycleProvider.");
        }
        // Runs before the subject check, so a repeated call also prepares the dialog while the
        // first request is reused.
        prepareProgressDialog(activity);

        if (subject == null) {
            // Because this is a BehaviorSubject, a caller that subscribes after the response
            // arrives still gets the last item or the error.
            subject = BehaviorSubject.create();
            // subscribeOn moves the network call to an io thread; the lifecycle binding comes
            // before observeOn, so teardown can stop the stream before anything is posted to the
            // main thread.
            Observable.create(new UnsubscribeAction(this, params))
                    .subscribeOn(Schedulers.io())
                    .compose(((LifecycleProvider)activity).bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subject);
        }
        // Every caller gets a new wrapper around the same subject, so repeated calls never start a
        // second unsubscribe.
        return subject.compose(createTransformer());
    }

    static final class UnsubscribeAction implements Observable.OnSubscribe {
        final UnsubscribeRequest request;
        final UnsubscribeApi.UnsubscribeParams params;
        UnsubscribeAction(UnsubscribeRequest request, UnsubscribeApi.UnsubscribeParams params) {
            this.request = request;
            this.params = params;
        }

        /**
         * A null result and an error status fail with different messages. The completion call
         * follows every path.
         */
        @Override
        public final void call(Object subscriber) {
            // The action owns params while the token is read from the request, so one request can
            // be paired with different params only by building new actions.
            final RegisterDeviceResponse result = new UnsubscribeApi().unsubscribe(request.token, params);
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
