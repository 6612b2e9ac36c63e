package jp.solvolin.blog.task;

import android.app.ProgressDialog;
import android.content.Context;

import d.h_2;

import java.util.List;

import jp.solvolin.android.lib.util.IntentHelper;
import jp.solvolin.blog.api.CategoryListResponse;
import jp.solvolin.blog.apiwrapper.CategoryListLoader;
import jp.solvolin.blog.datasets.Category;

/**
 * The category subject is static and shared, while each instance owns its own progress dialog.
 */
public class CategoryCache {
    private static final String TAG = "c";
    public static d.i.a_2<List<Category>> categorySubject;
    public ProgressDialog progressDialog;

    public CategoryCache() {}

    /**
     * Static, so clearing affects every user of CategoryCache.
     */
    public static void clearCategories() {
        categorySubject = null;
    }

    public static final class CategoryDismissAction implements d.c.a_2 {
        final CategoryCache cache;
        public CategoryDismissAction(CategoryCache cache) {
            this.cache = cache;
        }

        /**
         * Dialog work is posted to the main thread, since these actions can run on whatever thread
         * drives the stream.
         */
        @Override
        public final void a() {
            IntentHelper.runOnMainThread(() -> {
                if (cache.progressDialog != null && cache.progressDialog.isShowing()) {
                    cache.progressDialog.dismiss();
                    cache.progressDialog = null;
                }
            });
        }
    }

    public static final class CategoryShowAction implements d.c.a_2 {
        final CategoryCache cache;
        public CategoryShowAction(CategoryCache cache) {
            this.cache = cache;
        }

        @Override
        public final void a() {
            // Requires progressDialog to be set before this runs.
            IntentHelper.runOnMainThread(() -> {
                cache.progressDialog.show();
            });
        }
    }

    public static final class CategoryFetcher implements d.b_2.b_3 {
        final CategoryCache cache;
        final Context context;
        final String blogId;

        public CategoryFetcher(CategoryCache cache, Context context, String blogId) {
            this.cache = cache;
            this.context = context;
            this.blogId = blogId;
        }

        /**
         * A null result fails at once, without looking at the stored categories.
         */
        @Override
        public final void a(Object subscriber) {
            CategoryListResponse result = new CategoryListLoader(context, blogId).syncCategories();

            if (result == null) {
                ((h_2<Exception>)subscriber).a(new Exception("Token is expired,may be."));
            } else {
                // What is passed on is always the stored list for blogId, not the fetched
                // response. The fetch only decides whether to fail.
                final List<Category> categoryList = Category.findByBlogId(blogId);

                if ((result.response == null) && (categoryList == null || categoryList.size() == 0)) {
                    ((h_2<Exception>)subscriber).a(new Exception("categoryResult and categoryList are empty."));
                } else {
                    if (!((h_2<Exception>)subscriber).c.b) {
                        ((h_2<List<Category>>)subscriber).a(categoryList);
                    }
                }
            }
            ((h_2<Exception>)subscriber).i_();
        }
    }
}
