/*
 * Fetches one blog's settings on an IO thread, bound to the activity's lifecycle, and delivers the
 * result on the main thread. Results go through a cached BehaviorSubject, with the base class's
 * progress dialog shown while subscribed. ListSettingsAction errors when the loader returns
 * nothing, when the response code is not 200, or when the response body is missing. Otherwise it
 * emits the whole response object.
 */
package jp.solvolin.blog.task;

import android.app.Activity;
import android.content.Context;

import com.trello.rxlifecycle.LifecycleProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import jp.solvolin.blog.api.BlogSettingsResponse;
import jp.solvolin.blog.apiwrapper.BlogSettingsLoader;

public  class ListSettingsRequest extends BaseRequest<BlogSettingsResponse> {
    private static final String TAG = "ListSettingsRequest";

    /**
     * The activity must implement LifecycleProvider, because it is cast without a prior check and a
     * ClassCastException results otherwise.
     */
    public final Observable<BlogSettingsResponse> requestWithLifecycle(Activity activity, String blogId) {
        // A fresh dialog is made on every call, even when the cached subject is reused.
        prepareProgressDialog(activity);

        // While the subject is cached, the blogId of later calls is ignored. clearSubject must run
        // before settings for another blog can be fetched.
        if (subject == null) {
            subject = BehaviorSubject.create();
            // The activity also serves as the Context for the settings loader.
            Observable.create(new ListSettingsAction(this, activity, blogId))
                    .subscribeOn(Schedulers.io()).compose(((LifecycleProvider)activity).bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(subject);
        }
        return subject.compose(createTransformer());
    }

    static final class ListSettingsAction implements Observable.OnSubscribe {
        final ListSettingsRequest request;
        final Context context;
        final String blogId;

        ListSettingsAction(ListSettingsRequest request, Context context, String blogId) {
            this.request = request;
            this.context = context;
            this.blogId = blogId;
        }

        @Override
        public final void call(Object subscriber) {
            BlogSettingsResponse result = new BlogSettingsLoader(context, blogId).fetchSettings();

            // Checks run in this order: missing result, then status code, then empty body. For
            // example, a 404 with a body still fails with the response-code error.
            if (result == null) {
                ((Subscriber<Exception>)subscriber).onError(new Exception("Token is expired,may be."));
            } else if (result.responseCode != 200) {
                ((Subscriber<Exception>)subscriber).onError(new Exception("ResponseCode is not 200"));
            } else {
                if (result.response == null) {
                    ((Subscriber<Exception>)subscriber).onError(new Exception("SettingsListResult is empty."));
                } else {
                    // Skips emitting if the subscriber has already gone away.
                    if (!((Subscriber<BlogSettingsResponse>)subscriber).isUnsubscribed()) {
                        ((Subscriber<BlogSettingsResponse>)subscriber).onNext(result);
                    }
                }
            }
            ((Subscriber<Exception>)subscriber).onCompleted();
        }
    }
}
