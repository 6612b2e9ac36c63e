/*
 * Hosts the article list for one blog and opens the editor when an article is tapped. The blog ID
 * comes from the "blog_id" intent extra and is handed to the list fragment. The fragment reports
 * taps back through ArticleListener with the blog and article IDs, and these become extras of the
 * editor intent.
 */
package jp.solvolin.blog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import jp.solvolin.blog.R;
import jp.solvolin.blog.fragment.ArticleListFragment;

public class ArticleListActivity extends BaseActivity implements ArticleListFragment.ArticleListener {
	private static final String TAG = "ArticleListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_fragment_contents);

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and adding it again would stack a second copy in the container.
		if (savedInstanceState == null) {
			// Stays null when there is no intent or the extra is missing, and null is then passed
			// on to the fragment.
			String blogId = null;
			Intent intent = getIntent();
			if (intent != null) {
				blogId = intent.getStringExtra("blog_id");
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.frameLayout_fragment_container,
				ArticleListFragment.newInstance(blogId),
				"fragment_tag"
			);
			transaction.commit();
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

	/*--------------------------------------------------------------------------------
		ArticleListener interface
	--------------------------------------------------------------------------------*/
	@Override
	public final void onArticleClick(String blogId, String articleId) {
		EditorActivity.IntentBuilder builder = new EditorActivity.IntentBuilder(blogId);
		// The article ID rides as an extra on top of the blog ID the builder already holds.
		builder.extras.putString(EditorActivity.ExtraKey.ARTICLE_ID.toString(), articleId);
		startActivity(builder.build(this));
	}
}
