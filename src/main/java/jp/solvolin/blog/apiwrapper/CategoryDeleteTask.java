/*
 * Deletes one category on the server and, once the server confirms, removes the matching row from
 * the local Category table. The task result is the id returned by the server on success. It is
 * null when there is no access token or the request fails, which MultiCategoryDeleteTask uses to
 * count successes.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.activeandroid.query.Delete;

import java.net.HttpURLConnection;

import jp.solvolin.blog.api.CategoryDeleteRequest;
import jp.solvolin.blog.api.IdResponse;
import jp.solvolin.blog.datasets.Category;

public class CategoryDeleteTask extends AsyncTask<String, Void, String> {
    @SuppressWarnings("unused")
    private static final String TAG = CategoryDeleteTask.class.getSimpleName();
    private Context context;

    @Override
    protected String doInBackground(String... params) {
        String blogId = params[0];
        String categoryId = params[1];
        String deletedId = null;

        String accessToken = AccessTokenStore.getAccessToken(this.context);
        if (TextUtils.isEmpty(accessToken))
            return null;
        CategoryDeleteRequest request = new CategoryDeleteRequest();
        IdResponse response = request.deleteCategory(accessToken, blogId, categoryId);
        if ((response != null) && (response.responseCode == HttpURLConnection.HTTP_OK)
                && (response.meta.status == HttpURLConnection.HTTP_OK)) {
            // The local delete matches both blog id and category id, so categories with the same
            // id under other blogs stay untouched.
            new Delete()
                    .from(Category.class)
                    .where("blog_id=? AND category_id=?", blogId, categoryId)
                    .execute();
            deletedId = response.response.id;
        }
        return deletedId;
    }

    public CategoryDeleteTask(Context context) {
        this.context = context;
    }
}
