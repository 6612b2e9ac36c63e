/*
 * Renames a category on the server in the background, updates the name in the local Category table
 * on success, and tells an optional listener whether it worked. The parameters are the blog id,
 * the category id and the new name, in that order.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.activeandroid.query.Update;

import java.net.HttpURLConnection;

import jp.solvolin.blog.api.CategoryEditRequest;
import jp.solvolin.blog.api.IdResponse;
import jp.solvolin.blog.datasets.Category;

public class CategoryRenameTask extends AsyncTask<String, Void, IdResponse> {
    @SuppressWarnings("unused")
    private static final String TAG = CategoryRenameTask.class.getSimpleName();
    private Context context;
    public CategoryRenameListener listener;

    @Override
    protected IdResponse doInBackground(String... params) {
        String blogId = params[0];
        String categoryId = params[1];
        String name = params[2];
        String accessToken = AccessTokenStore.getAccessToken(this.context);
        if (TextUtils.isEmpty(accessToken))
            return null;
        CategoryEditRequest request = new CategoryEditRequest();
        IdResponse response = request.editCategory(accessToken, blogId, categoryId, name);
        if ((response != null) && (response.responseCode == HttpURLConnection.HTTP_OK)
                && (response.meta.status == HttpURLConnection.HTTP_OK)) {
            // Only the name column changes, matched on both blog id and category id; if no local
            // row matches, the database stays unchanged and the result is unaffected.
            new Update(Category.class)
                    .set("name=?", name)
                    .where("blog_id=? AND category_id=?", blogId, categoryId)
                    .execute();
        }
        return response;
    }

    @Override
    protected void onPostExecute(IdResponse response) {
        super.onPostExecute(response);
        if (this.listener != null) {
            // Unlike CategoryAddTask, failures carry no error details: a null response and an
            // error response both call the same onFailure.
            if (response == null)
                this.listener.onFailure();
            else if (response.isError())
                this.listener.onFailure();
            else
                this.listener.onSuccess();
        }
    }

    public CategoryRenameTask(Context context) {
        this.context = context;
    }

    public interface CategoryRenameListener {
        void onSuccess();

        void onFailure();
    }
}
