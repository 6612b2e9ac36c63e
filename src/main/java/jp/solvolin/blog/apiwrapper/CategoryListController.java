/*
 * Drives CategoryListLoader for one blog through a support LoaderManager and passes that blog's
 * categories, read back from the local database, to a listener. One callbacks object is created
 * per controller and returned by every createLoader call. onCreateLoader reports progress start
 * and builds the loader. onLoadFinished maps the response to onFailure or onSuccess, then reports
 * progress finish.
 */
package jp.solvolin.blog.apiwrapper;

import java.net.HttpURLConnection;
import java.util.List;

import jp.solvolin.blog.api.CategoryListResponse;
import jp.solvolin.blog.datasets.Category;

public class CategoryListController extends ApiLoader<CategoryListResponse, List<Category>> {
    @SuppressWarnings("unused")
    private static final String TAG = CategoryListController.class.getSimpleName();
    private String blogId;
    public CategoryListController(android.support.v4.app.FragmentActivity activity, String blogId) {
        super(activity);
        this.blogId = blogId;
    }

    @Override
    public final void load(Listener<List<Category>> listener, jp.solvolin.blog.apiwrapper.LoadProgressListener progressListener) {
        super.load(listener, progressListener);
    }

    @Override
    protected final android.support.v4.app.LoaderManager.LoaderCallbacks<CategoryListResponse> createLoader() {
        return this.loaderCallbacks;
    }

    /**
     * The callbacks read blogId, listener, progressListener and activity when each callback runs,
     * not when this object is created.
     */
    private android.support.v4.app.LoaderManager.LoaderCallbacks<CategoryListResponse> loaderCallbacks = new android.support.v4.app.LoaderManager.LoaderCallbacks<CategoryListResponse>() {
        @Override
        public final android.support.v4.content.Loader<CategoryListResponse> onCreateLoader(int id, android.os.Bundle args) {
            if (progressListener != null)
                progressListener.onStart();
            CategoryListLoader loader = new CategoryListLoader(activity, blogId);
            return loader;
        }

        @Override
        public final void onLoadFinished(android.support.v4.content.Loader<CategoryListResponse> loader, CategoryListResponse response) {
            // The loader returns null only when it found no access token; in that case nothing is
            // read from the database.
            if (response == null) {
                if (listener != null)
                    listener.onFailure();
            }
            else {
                List<Category> list = Category.findByBlogId(blogId);

                // The list is read from the database either way. The flag is true when the
                // response code is not HTTP 200, so the caller knows the list may be only what was
                // stored before.
                if (response.responseCode != HttpURLConnection.HTTP_OK) {
                    if (listener != null)
                        listener.onSuccess(list, true);
                }
                else {
                    if (listener != null)
                        listener.onSuccess(list, false);
                }
            }
            if (progressListener != null)
                progressListener.onFinish();
        }

        @Override
        public final void onLoaderReset(android.support.v4.content.Loader<CategoryListResponse> loader) {
        }
    };
}
