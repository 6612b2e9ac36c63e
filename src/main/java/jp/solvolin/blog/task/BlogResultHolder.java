/*
 * Holds one shared BehaviorSubject of blog list responses, plus an OnSubscribe that syncs the blog
 * list from the server. The OnSubscribe also reads the locally stored blogs and decides between
 * emitting the sync result and failing. Subscribers run the sync on whichever thread they
 * subscribe on.
 */
package jp.solvolin.blog.task;

import android.app.Activity;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.BehaviorSubject;

import java.util.List;

import jp.solvolin.blog.api.BlogListResponse;
import jp.solvolin.blog.apiwrapper.BlogListLoader;
import jp.solvolin.blog.datasets.BlogInfo;

public final class BlogResultHolder {
    public BehaviorSubject<BlogListResponse> subject;
    private static BlogResultHolder instance;
    private BlogResultHolder() {}
    /**
     * Creates the holder on the first call and returns that same instance afterwards.
     */
    public static BlogResultHolder getInstance() {
        if (instance == null) {
            instance = new BlogResultHolder();
        }
        return instance;
    }

    public static final class LoadBlogsOnSubscribe implements Observable.OnSubscribe {
        final BlogResultHolder holder;
        final Activity activity;
        public LoadBlogsOnSubscribe(BlogResultHolder holder, Activity activity) {
            this.holder = holder;
            this.activity = activity;
        }

        @Override
        public final void call(Object subscriber) {
            // The sync runs first and the stored list is read after it.
            BlogListResponse result = new BlogListLoader(activity).syncBlogList();
            @SuppressWarnings("unchecked")
            final List<BlogInfo> blogList = BlogInfo.listAll();
            // When the sync fails but stored blogs exist, result may be null or lack a response
            // and is still emitted, so subscribers must accept that value.
            boolean hasNoResult = result == null || result.response == null;
            boolean hasNoBlogList = blogList ==  null || blogList.size() == 0;
            // Fails only when neither the fetched result nor the stored list has data
            if (hasNoResult && hasNoBlogList) {
                ((Subscriber<BlogListResponse>)subscriber).onError(new Exception("Empty both blogsResult and blogList."));
            } else {
                ((Subscriber<BlogListResponse>)subscriber).onNext(result);
                ((Subscriber<BlogListResponse>)subscriber).onCompleted();
            }
        }
    }
}
