/*
 * Shows the preference screens for one blog; onCreate throws unless the blog ID arrives as an
 * intent extra. Unless the selected blog is shared, settings are fetched from the server. The
 * values are copied into the blog's SharedPreferences and the category list is cached, and only
 * then is the preference fragment added with its group enabled. A failed fetch or a shared blog
 * shows the fragment disabled, with a toast. Nested preference screens are pushed onto the back
 * stack by onNavigate and popped by back or up, and pending subscriptions end in onDestroy.
 */
package jp.solvolin.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.android.lib.util.IntentHelper;
import jp.solvolin.blog.R;
import jp.solvolin.blog.api.BlogSettingsResponse;
import jp.solvolin.blog.fragment.preference.BasePreferenceFragment;
import jp.solvolin.blog.fragment.preference.BasicPreferenceFragment;
import jp.solvolin.blog.fragment.preference.BlogPreferenceFragment;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.settings.BlogSettings;
import jp.solvolin.blog.task.ListSettingsRequest;

/**
 * ブログ設定画面
 */
public class BlogSettingsActivity extends BaseActivity implements BasePreferenceFragment.PreferenceHost, BasicPreferenceFragment.CategoryProvider, BlogPreferenceFragment.RefreshRequester {
	private static final String TAG = "BlogSettingsActivity";

	private Context context = this;
	private CompositeSubscription disposables = new CompositeSubscription();
	private String blogId;
	private ListSettingsRequest settingsRepository;
	private BlogPreferenceFragment settingsFragment;
	/**
	 * Null until a fetch succeeds; getCategories returns it as it stands.
	 */
	private List<BlogSettingsResponse.BlogCategory> categoryList;
	private BlogSettings blogPrefs;
	/**
	 * Never reset after onCreate, so once true, showSettingsFragment does nothing for the rest of
	 * this instance, even after a later refresh.
	 */
	private boolean restored = false;

	/**
	 * The constant's name, through toString, is the extra key, so createIntent and onCreate agree
	 * on "BLOG_ID".
	 */
	enum ExtraKey {
		/** ブログ ID */
		BLOG_ID
	}

	/**
	 * {@link BlogSettingsActivity} を開始する {@link Intent} を作成します
	 *
	 * @param context Context
	 * @param blogId ブログ ID
	 * @return Intent
	 */
	public static Intent createIntent(Context context, String blogId) {
		Intent intent = new Intent(context, BlogSettingsActivity.class);
		intent.putExtra(ExtraKey.BLOG_ID.toString(), blogId);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_contents);

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}

		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		// Both checks throw, so an intent built without a blog ID crashes the screen at creation.
		if (extra == null) {
			throw new IllegalArgumentException("Extra is null");
		} else {
			blogId = extra.getString(ExtraKey.BLOG_ID.toString());
			if (blogId == null) {
				throw new IllegalArgumentException("mBlogId is null");
			}
		}

		settingsRepository = new ListSettingsRequest();
		blogPrefs = new BlogSettings(this, blogId);

		// First creation builds the fragment and loads settings. After recreation the fragment is
		// looked up by tag and restored is set, so showSettingsFragment never adds it a second
		// time. A fragment that was not shown yet, because the first fetch had not answered, is
		// built and fetched again.
		if (savedInstanceState == null) {
			settingsFragment = BlogPreferenceFragment.newInstance(blogId);
			onRefresh();
		} else {
			settingsFragment = (BlogPreferenceFragment) getSupportFragmentManager().findFragmentByTag(BlogPreferenceFragment.TAG);
			restored = settingsFragment != null;
			if (!restored) {
				settingsFragment = BlogPreferenceFragment.newInstance(blogId);
				onRefresh();
			}
		}
	}

	@Override
	public final void onRefresh() {
		// Shared blogs skip the fetch: the fragment is disabled and shown at once.
		if (BlogManager.getInstance(getApplicationContext()).getSelectedBlog().isShared()) {
			// グループ内のブログは設定不可能
			settingsFragment.setGroupEnabled(false);
			ToastUtils.showToast(context, getString(R.string.BlogPref_Toast_DisabledWhenSharedMode));
			showSettingsFragment();
		} else {
			settingsRepository.clearSubject();
			fetchBlogSettings();
		}
	}

	private void showSettingsFragment() {
		// Does nothing after a restore, while the activity is finishing, or when there is no
		// fragment; isAdded keeps a second refresh from adding the same fragment again.
		if (!restored && !isFinishing() && settingsFragment != null) {
			if (!settingsFragment.isAdded()) {
				final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.frameLayout_fragment_container, settingsFragment, BlogPreferenceFragment.TAG);
				IntentHelper.runOnMainThread(new Runnable() {
					@Override
					public final void run() {
						transaction.commit();
					}
				});
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up acts like back, so from a nested screen it returns to the previous preference
				// screen instead of closing the activity.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// Unsubscribing stops a pending settings fetch, so its callbacks do not run after the
		// activity is destroyed.
		disposables.unsubscribe();
		super.onDestroy();
	}

	private void fetchBlogSettings() {
		// The request gets this activity and the blog ID; results are observed on the main thread,
		// where the fragment and preference changes below take place.
		Subscription subscription = settingsRepository.requestWithLifecycle(this, blogId)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<BlogSettingsResponse>() {
				@Override
				public final void onNext(BlogSettingsResponse data) {
					// Cached for getCategories, which the basic preference screen calls through
					// CategoryProvider.
					categoryList = data.response.categories;
					settingsFragment.setGroupEnabled(true);
					// Copies six server values into the blog's SharedPreferences under the
					// BlogPref_Key string resources; apply writes to disk asynchronously.
					blogPrefs.getPreferences().edit()
						.putString(blogPrefs.context.getString(R.string.BlogPref_Key_Basic_BlogTitle), data.response.title)
						.putString(blogPrefs.context.getString(R.string.BlogPref_Key_Basic_Description), data.response.description)
						.putString(blogPrefs.context.getString(R.string.BlogPref_Key_Basic_Category), data.response.category)
						.putString(blogPrefs.context.getString(R.string.BlogPref_Key_Basic_Nickname), data.response.nickname)
						.putString(blogPrefs.context.getString(R.string.BlogPref_Key_Article_AcceptComment), data.response.acceptComment)
						.putString(blogPrefs.context.getString(R.string.BlogPref_Key_Article_AcceptTrackback), data.response.acceptTrackback)
						.apply();
					// The fragment is added only after the values have been written to the
					// preferences.
					showSettingsFragment();
				}

				@Override
				public final void onError(Throwable error) {
					// On failure the fragment still appears, but with its group disabled.
					ToastUtils.showToast(context, getString(R.string.BlogPref_Toast_FailToGetPref));
					settingsFragment.setGroupEnabled(false);
					showSettingsFragment();
				}

				@Override
				public final void onCompleted() {
				}
			});
		disposables.add(subscription);
	}

	/*--------------------------------------------------------------------------------
		BasePreferenceFragment.PreferenceHost interface
	--------------------------------------------------------------------------------*/
	@Override
	public final void onNavigate(BasePreferenceFragment next) {
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Unlike the first screen, nested screens get no tag and go on the back stack, so back
		// returns to the previous screen.
		transaction.replace(R.id.frameLayout_fragment_container, next);
		transaction.addToBackStack(null);
		IntentHelper.runOnMainThread(new Runnable() {
			@Override
			public final void run() {
				transaction.commit();
			}
		});
	}

	/*--------------------------------------------------------------------------------
		BasicPreferenceFragment.CategoryProvider interface
	--------------------------------------------------------------------------------*/
	@Override
	public final List<BlogSettingsResponse.BlogCategory> getCategories() {
		// Null when no fetch has succeeded, as for a shared blog or after a failed request.
		return categoryList;
	}

	@Override
	public void onBackPressed() {
		// A nested preference screen is popped first; back closes the activity only when the back
		// stack is empty.
		if (!getSupportFragmentManager().popBackStackImmediate()) {
			super.onBackPressed();
		}
	}
}
