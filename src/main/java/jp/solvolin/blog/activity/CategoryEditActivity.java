/*
 * Hosts the category list for one blog, whose ID comes from the BLOG_ID extra set by createIntent.
 * Leaving by back or up switches off the transition animation.
 */
package jp.solvolin.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import jp.solvolin.blog.R;
import jp.solvolin.blog.fragment.CategoryListFragment;

/**
 * カテゴリ管理画面
 */
public class CategoryEditActivity extends BaseActivity {
	/**
	 * Through toString the constant's name becomes the extra key, "BLOG_ID".
	 */
	enum ExtraKey {
		BLOG_ID
	}

	/**
	 * Set only on first creation; after recreation it stays null.
	 */
	private String blogId;

	/**
	 * CategoryEditActivity 起動用 Intent を作成します
	 *
	 * @param context Context
	 * @param blogId ブログ ID
	 * @return Intent
	 */
	public static Intent createIntent(Context context, String blogId) {
		Intent intent = new Intent(context, CategoryEditActivity.class);
		intent.putExtra(ExtraKey.BLOG_ID.toString(), blogId);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_edit);

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}

		if (savedInstanceState == null) {
			blogId = getIntent().getStringExtra(ExtraKey.BLOG_ID.toString());
			CategoryListFragment fragment = CategoryListFragment.newInstance(blogId);
			getSupportFragmentManager().beginTransaction()
				.add(R.id.container, fragment)
				.commit();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0 and 0 right after leaving removes the closing animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(0, 0);
		}
		// After finishing, up still falls through to the superclass instead of being reported as
		// handled.
		return super.onOptionsItemSelected(item);
	}
}
