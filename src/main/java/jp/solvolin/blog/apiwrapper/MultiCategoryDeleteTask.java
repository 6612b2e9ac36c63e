/*
 * Deletes several categories of one blog by starting a CategoryDeleteTask per id on the shared
 * thread pool and counting their results. Each child's onPostExecute runs on the UI thread, so the
 * counter updates happen one at a time. Every finished child but the last calls onItemDone. The
 * last calls onAllDone with the requested ids and the ids the server confirmed. doInBackground
 * returns null right after launching, before any deletion completes.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiCategoryDeleteTask extends AsyncTask<String, Void, Object> {
    @SuppressWarnings("unused")
    private static final String TAG = MultiCategoryDeleteTask.class.getSimpleName();
    private Context context;
    private String blogId;

    public MultiCategoryDeleteListener listener;

    int totalCount;
    int completedCount = 0;
    List<String> succeededIds;

    @Override
    protected Object doInBackground(String... params) {
        final List<String> list = Arrays.asList(params);

        this.totalCount = params.length;
        this.completedCount = 0;
        this.succeededIds = new ArrayList<String>();
        // With no ids no child starts, so neither callback fires. Example: three ids with two
        // successes give onItemDone twice, then onAllDone with three requested ids and two
        // succeeded ids.
        for (String categoryId : params) {
            CategoryDeleteTask task = new CategoryDeleteTask(context) {
                @Override
                protected final void onPostExecute(String deletedId) {
                    super.onPostExecute(deletedId);

                    ++completedCount;
                    if (deletedId != null) {
                        succeededIds.add(deletedId);
                    }
                    if (completedCount == totalCount) {
                        listener.onAllDone(list, succeededIds);
                    }
                    else {
                        listener.onItemDone();
                    }
                }
            };
            task.executeOnExecutor(THREAD_POOL_EXECUTOR, this.blogId, categoryId);
        }

        return null;
    }

    public MultiCategoryDeleteTask(Context context, String blogId) {
        this.context = context;
        this.blogId = blogId;
    }

    public interface MultiCategoryDeleteListener {

        void onItemDone();

        void onAllDone(List<String> requestedIds,
                           List<String> succeededIds);
    }
}
