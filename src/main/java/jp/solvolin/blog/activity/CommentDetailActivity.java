/*
 * Shows one comment above a reply form for it. The blog, article and comment IDs travel as intent
 * extras written by createIntent. The detail fragment receives the blog and comment IDs, and the
 * reply fragment receives all three. The detail fragment can close the activity through
 * CommentDetailListener.
 */
package jp.solvolin.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import jp.solvolin.blog.R;
import jp.solvolin.blog.fragment.CommentDetailFragment;
import jp.solvolin.blog.fragment.ReplyFragment;

/**
 * コメント詳細画面
 */
public class CommentDetailActivity extends BaseActivity implements CommentDetailFragment.CommentDetailListener {
	private static final String TAG = "CommentDetailActivity";

	/**
	 * CommentDetailActivity 起動用 Intent を作成します
	 *
	 * @param context コンテキスト
	 * @param blogId ブログ ID
	 * @param articleId 記事 ID
	 * @param commentId コメント ID
	 * @return Intent
	 */
	public static Intent createIntent(Context context, String blogId, String articleId, String commentId) {
		Intent intent = new Intent(context, CommentDetailActivity.class);
		// These keys must match the getStringExtra calls in onCreate; a missing extra arrives
		// there as null and is passed on to the fragments.
		intent.putExtra("blog_id", blogId);
		intent.putExtra("article_id", articleId);
		intent.putExtra("comment_id", commentId);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_comment_detail);

		// Both fragments are added in one transaction on first creation only; after recreation the
		// fragment manager restores them into their containers.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			String blogId = intent.getStringExtra("blog_id");
			String commentId = intent.getStringExtra("comment_id");
			String articleId = intent.getStringExtra("article_id");

			getSupportFragmentManager().beginTransaction()
				.add(R.id.content, CommentDetailFragment.newInstance(blogId, commentId))
				.add(R.id.reply, ReplyFragment.newInstance(blogId, articleId, commentId))
				.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*----------------------------------------------------------------------------------------------
		CommentDetailFragment.CommentDetailListener interface
	----------------------------------------------------------------------------------------------*/
	@Override
	public final void onCloseRequested() {
		// Finishing removes both fragments, the detail and the reply form, together.
		finish();
	}
}
