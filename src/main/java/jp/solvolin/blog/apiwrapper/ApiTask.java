/*
 * Base for background comment actions. start packs a blog ID and comment IDs into one argument
 * array, and doInBackground unpacks it and sends the subclass's request with the stored access
 * token. The result is the number of IDs on success, or -1 when there is no token, the response is
 * null, or the HTTP or meta status is not 200. start refuses to run while
 * SyncStatusNotifier.registerListener(null) returns true; otherwise it begins a sync that is ended
 * on completion or cancellation.
 */
package jp.solvolin.blog.apiwrapper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.HttpURLConnection;

import jp.solvolin.blog.api.CommentActionResponse;

public abstract class ApiTask extends AsyncTask<String, Void, Integer> {
	private static final String TAG = "ApiTask";
	private final Context context;
	protected final Context applicationContext;

	public ApiTask(Context c) {
		context = c;
		applicationContext = context.getApplicationContext();
	}

	protected abstract CommentActionResponse sendRequest(String accessToken, String blogId, String[] commentIds);
	protected abstract void onRequestSucceeded(String blogId, String[] commentIds);

	@Override
	protected Integer doInBackground(String... args) {
		String blogId = args[0];
		int count = args.length;
		// For example, args {"b1","c1","c2"} give blogId "b1" and ids {"c1","c2"}; a single
		// argument throws.
		if (count < 2) {
			throw new IllegalArgumentException("arg count = " + count);
		}
		String[] ids = new String[count - 1];
		for (int i = 1; i < count; i++) {
			ids[i - 1] = args[i];
		}

		String accessToken = AccessTokenStore.getAccessToken(context);
		if (!TextUtils.isEmpty(accessToken)) {
			CommentActionResponse response = sendRequest(accessToken, blogId, ids);
			if (response != null &&
					response.responseCode == HttpURLConnection.HTTP_OK &&
					response.meta.status == HttpURLConnection.HTTP_OK) {
				onRequestSucceeded(blogId, ids);
				return ids.length;
			}
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		onResult(result);
	}

	public final boolean start(String blogId, String[] commentIds) {
		// 同期中なら開始しない
		if (SyncStatusNotifier.registerListener(null)) {
			return false;
		}
		SyncStatusNotifier.beginSync();
		int size = commentIds.length;
		String[] args = new String[size + 1];
		args[0] = blogId;
		int i = 1;
		for (String id : commentIds) {
			args[i] = id;
			i++;
		}
		execute(args);
		return true;
	}

	/**
	 * Subclasses that override this must call super, or the sync begun in start is never ended.
	 */
	protected void onResult(Integer result) {
		super.onPostExecute(result);
		SyncStatusNotifier.endSync();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		SyncStatusNotifier.endSync();
	}

}
