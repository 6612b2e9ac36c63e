/*
 * Deletes one blog's articles on the server one at a time, and removes each confirmed deletion
 * from the local Article table. Arguments are the blog ID followed by the article IDs. The result
 * is the deletion count, or -1 without an access token. DeleteStatusNotifier is deactivated on
 * completion or cancellation.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.activeandroid.query.Delete;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolin.blog.api.PostDeleteApi;
import jp.solvolin.blog.api.PostDeleteResponse;
import jp.solvolin.blog.datasets.Article;

public class DeleteArticlesTask extends AsyncTask<String, Void, Integer> {
	private static final String TAG = "DeleteArticlesTask";
	/**
	 * Checked before each deletion, so the remaining IDs are skipped without interrupting a
	 * request already in progress.
	 */
	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final Context context;
	protected final Context applicationContext;


	public DeleteArticlesTask(Context c) {
		context = c;
		applicationContext = context.getApplicationContext();
	}

	@Override
	protected Integer doInBackground(String... args) {
		String blogId = args[0];
		int count = args.length;
		if (count < 2) {
			throw new IllegalArgumentException("arg count = " + count);
		}
		String[] ids = new String[count - 1];
		for (int i = 1; i < count; i++) {
			ids[i - 1] = args[i];
		}

		int deleted = 0;
		String accessToken = AccessTokenStore.getAccessToken(context);
		if (TextUtils.isEmpty(accessToken)) {
			return -1;
		}
		for (String id : ids) {
			if (cancelled.get()) {
				break;
			}
			PostDeleteResponse response = new PostDeleteApi().deletePost(accessToken, blogId, id);
			if (response != null &&
					response.responseCode == HttpURLConnection.HTTP_OK &&
					response.meta.status == HttpURLConnection.HTTP_OK) {
				new Delete().from(Article.class)
						.where("blog_id=? AND article_id=?", blogId, id).execute();
				deleted++;
			} else if (response == null) {
				break;
			}
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Integer result) {
		onResult(result);
	}

	protected void onResult(Integer result) {
		super.onPostExecute(result);
		DeleteStatusNotifier.deactivate();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		DeleteStatusNotifier.deactivate();
	}

	/**
	 * This only raises the flag, so the task still completes normally, and onPostExecute, not
	 * onCancelled, delivers the partial count.
	 */
	public final void cancel() {
		cancelled.set(true);
	}
}
