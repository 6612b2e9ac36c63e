/*
 * Connects a support LoaderManager to BlogListLoader and reports the blog list read from the local
 * database to a listener. onCreateLoader signals progress start and starts the loader.
 * onLoadFinished does not use the response's content: it reads BlogInfo.listAll, so callers get
 * stored blogs even when the sync failed.
 */
package jp.solvolin.blog.apiwrapper;

import java.util.List;

import jp.solvolin.blog.api.BlogListResponse;
import jp.solvolin.blog.datasets.BlogInfo;

public class BlogListController extends ApiLoader<BlogListResponse, List<BlogInfo>> {
    @SuppressWarnings("unused")
    private static final String TAG = BlogListController.class.getSimpleName();

    @Override
    public final void load(Listener<List<BlogInfo>> listener, jp.solvolin.blog.apiwrapper.LoadProgressListener progressListener) {
        super.load(listener, progressListener);
    }

    public BlogListController(android.support.v4.app.FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected final android.support.v4.app.LoaderManager.LoaderCallbacks<BlogListResponse> createLoader() {
        return new android.support.v4.app.LoaderManager.LoaderCallbacks<BlogListResponse>() {
            @Override
            public final android.support.v4.content.Loader<BlogListResponse> onCreateLoader(int id, android.os.Bundle args) {
                if (progressListener != null)
                    progressListener.onStart();
                // forceLoad starts the background sync as soon as the loader is created.
                BlogListLoader loader = new BlogListLoader(activity);
                loader.forceLoad();
                return loader;
            }

            @Override
            public final void onLoadFinished(android.support.v4.content.Loader<BlogListResponse> loader, BlogListResponse response) {
                List<BlogInfo> infoList = BlogInfo.listAll();
                // Failure is reported only when the loader returned null (no access token) and the
                // database holds no blogs. A failed request still yields a non-null response from
                // the loader, so stored blogs are then delivered through onSuccess.
                if (response == null && (infoList == null || infoList.size() == 0)) {
                    if (listener != null)
                        listener.onFailure();
                }
                else {
                    if (listener != null)
                        listener.onSuccess(infoList, true);
                }
                if (progressListener != null)
                    progressListener.onFinish();
            }

            @Override
            public final void onLoaderReset(android.support.v4.content.Loader<BlogListResponse> loader) {
            }
        };
    }
}
