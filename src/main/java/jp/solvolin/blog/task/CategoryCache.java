/*
 * Syncs a blog's categories and publishes the locally stored list for that blog. A static subject
 * is kept for sharing the list across the app. The show and dismiss actions post their dialog work
 * to the main thread through IntentHelper, so they can be attached to a stream running on a
 * background thread. LoadCategoriesOnSubscribe fails when the sync returns nothing. It also fails
 * when the sync has no response and no categories are stored. Otherwise it emits the stored list.
 */
package jp.solvolin.blog.task;

import android.app.ProgressDialog;
import android.content.Context;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.BehaviorSubject;

import java.util.List;

import jp.solvolin.android.lib.util.IntentHelper;
import jp.solvolin.blog.api.CategoryListResponse;
import jp.solvolin.blog.apiwrapper.CategoryListLoader;
import jp.solvolin.blog.datasets.Category;

public class CategoryCache {
    private static final String TAG = "CategoryCache";
    /**
     * Static, so every instance and caller shares it until clearCategories sets it to null.
     */
    public static BehaviorSubject<List<Category>> categoriesSubject;
    /**
     * Must be assigned before ShowProgressAction runs, because that action calls show() without a
     * null check.
     */
    public ProgressDialog progressDialog;

    public CategoryCache() {}

    public static void clearCategories() {
        categoriesSubject = null;
    }

    public static final class DismissProgressAction implements rx.functions.Action0 {
        final CategoryCache cache;
        public DismissProgressAction(CategoryCache cache) {
            this.cache = cache;
        }

        @Override
        public final void call() {
            // The check and dismiss run together on the main thread. Nulling the field afterwards
            // makes later dismiss calls do nothing.
            IntentHelper.runOnMainThread(() -> {
                if (cache.progressDialog != null && cache.progressDialog.isShowing()) {
                    cache.progressDialog.dismiss();
                    cache.progressDialog = null;
                }
            });
        }
    }

    public static final class ShowProgressAction implements rx.functions.Action0 {
        final CategoryCache cache;
        public ShowProgressAction(CategoryCache cache) {
            this.cache = cache;
        }

        @Override
        public final void call() {
            IntentHelper.runOnMainThread(() -> {
                // Unlike the dismiss action, this has no null or isShowing check.
                cache.progressDialog.show();
            });
        }
    }

    public static final class LoadCategoriesOnSubscribe implements Observable.OnSubscribe {
        final CategoryCache cache;
        final Context context;
        final String blogId;

        public LoadCategoriesOnSubscribe(CategoryCache cache, Context context, String blogId) {
            this.cache = cache;
            this.context = context;
            this.blogId = blogId;
        }

        @Override
        public final void call(Object subscriber) {
            // A null result means the sync itself returned nothing, and the stream errors.
            CategoryListResponse result = new CategoryListLoader(context, blogId).syncCategories();

            if (result == null) {
                ((Subscriber<Exception>)subscriber).onError(new Exception("Token is expired,may be."));
            } else {
                // The emitted value is this stored list, not the fetched response. For example, a
                // response with no data but three stored categories still emits those three.
                final List<Category> categoryList = Category.findByBlogId(blogId);

                if ((result.response == null) && (categoryList == null || categoryList.size() == 0)) {
                    ((Subscriber<Exception>)subscriber).onError(new Exception("categoryResult and categoryList are empty."));
                } else {
                    // Skips the emission if the subscriber has already unsubscribed.
                    if (!((Subscriber<Exception>)subscriber).isUnsubscribed()) {
                        ((Subscriber<List<Category>>)subscriber).onNext(categoryList);
                    }
                }
            }
            ((Subscriber<Exception>)subscriber).onCompleted();
        }
    }
}
