/*
 * Fetches one blog's categories from the server on a loader thread and replaces that blog's rows
 * in the local Category table, marking the server's default category. The response timestamp is
 * saved in preferences under "category_list_last_update_time". The result is null without an
 * access token and the server response on success. After any failure it is an empty
 * CategoryListResponse, and stored rows are left unchanged.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;

import com.activeandroid.query.Delete;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.solvolin.android.lib.loader.ResettableLoader;
import jp.solvolin.blog.api.CategoryListRequest;
import jp.solvolin.blog.api.CategoryListResponse;
import jp.solvolin.blog.datasets.Category;
import jp.solvolin.blog.datasets.PreferenceHelper;

public class CategoryListLoader extends ResettableLoader {
    @SuppressWarnings("unused")
    private static final String TAG = CategoryListLoader.class.getSimpleName();

    @Override
    public final CategoryListResponse loadInBackground() {
        return syncCategories();
    }

    private final String blogId;

    public CategoryListLoader(Context context, String blogId) {
        super(context);
        this.blogId = blogId;
    }


    public final CategoryListResponse syncCategories() {
        String accessToken = AccessTokenStore.getAccessToken(getContext());
        if (accessToken == null)
            return null;
        CategoryListRequest request = new CategoryListRequest();
        CategoryListResponse response = request.getCategories(accessToken, this.blogId);
        if ((response != null) && (response.responseCode == HttpURLConnection.HTTP_OK)
                && (response.meta.status == HttpURLConnection.HTTP_OK)) {
            // Old rows are removed only after a successful response and only for this blog, so
            // other blogs' categories survive, and so does the stored list when a fetch fails.
            new Delete().from(Category.class).where("blog_id=?", this.blogId).execute();
            List<Category> list = new ArrayList<Category>();
            for (CategoryListResponse.CategoryInfo cat : response.response.items) {
                Category category = new Category();
                category.blogId = this.blogId;
                category.categoryId = cat.id;
                category.name = cat.name;
                category.articleCount = cat.articleCount;
                category.sortNumber = cat.sortNumber;
                // defaultCategory is 1 for the category whose id equals defaultCategoryId and 0
                // for the rest; a null defaultCategoryId marks none.
                if ((response.response.defaultCategoryId!=null)
                        &&(response.response.defaultCategoryId.equals(cat.id))){
                    category.defaultCategory = 1;
                }else{
                    category.defaultCategory = 0;
                }
                Long id = category.save();
                list.add(category);
                new StringBuilder("writeToDB id=").append(id);
            }
            Context context = getContext();
            long lastUpdateTime = response.timestamp;
            PreferenceHelper
                    .getEditor(context)
                    .putLong("category_list_last_update_time", lastUpdateTime)
                    .apply();
        }
        else {
            response = new CategoryListResponse();
        }
        return response;
    }
}
