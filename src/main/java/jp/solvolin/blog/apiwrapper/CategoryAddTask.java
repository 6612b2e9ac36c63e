/*
 * Creates a category on the server in the background. On success it stores the category in the
 * local Category table under the id the server assigned, then reports the outcome on the UI thread
 * to an optional listener. doInBackground takes the blog id and the category name as its two
 * parameters.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.List;

import jp.solvolin.blog.api.ApiResponse;
import jp.solvolin.blog.api.CategoryCreateRequest;
import jp.solvolin.blog.api.IdResponse;
import jp.solvolin.blog.datasets.Category;

public class CategoryAddTask extends AsyncTask<String, Void, IdResponse> {
    @SuppressWarnings("unused")
    private static final String TAG = CategoryAddTask.class.getSimpleName();
    private Context context;
    public CategoryAddListener listener;

    @Override
    protected IdResponse doInBackground(String... params) {
        String blogId = params[0];
        String name = params[1];

        String accessToken = AccessTokenStore.getAccessToken(this.context);
        if (TextUtils.isEmpty(accessToken))
            return null;
        CategoryCreateRequest request = new CategoryCreateRequest();
        IdResponse response = request.createCategory(accessToken, blogId, name);
        if ((response != null) && (response.responseCode == HttpURLConnection.HTTP_OK)
                && (response.meta.status == HttpURLConnection.HTTP_OK)) {
            Category category = new Category();
            category.blogId = blogId;
            category.categoryId= response.response.id;
            // The create response carries only the new id, so the article count starts as "0"
            // until CategoryListLoader replaces this blog's rows.
            category.articleCount = "0";
            category.name= name;
            category.save();
        }
        return response;
    }

    @Override
    protected void onPostExecute(IdResponse response) {
        super.onPostExecute(response);
        if (this.listener != null) {
            // A null response (no token, or nothing returned by the request) gives
            // onFailure(null), while a response flagged as an error passes along its error list.
            if (response == null)
                this.listener.onFailure(null);
            else if (response.isError())
                this.listener.onFailure(response.errors);
            else
                this.listener.onSuccess();
        }
    }

    public CategoryAddTask(Context context) {
        this.context = context;
    }

    public interface CategoryAddListener {
        void onSuccess();

        void onFailure(List<ApiResponse.ApiError> errors);
    }
}
