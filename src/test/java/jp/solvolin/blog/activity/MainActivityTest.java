/*
 * Checks the main screen's blog sync, its two menu lists, switching between blogs, a failed sync
 * with refresh, and recreation. Each test seeds blogs in the stub store, then calls launch(),
 * which logs in and builds MainActivity. It then waits for the asynchronous sync to fill the
 * views. The controller field links launch() to the @After teardown, so every test must call
 * launch().
 */
package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.kennyc.view.MultiStateView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.stubserver.BlogStore;

public class MainActivityTest extends ServerTestBase {
	/**
	 * Assigned only by launch(). closeMain dereferences it, so a test that never launches fails in
	 * teardown.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void closeMain() {
		controller.pause().stop().destroy();
	}

	private MainActivity launch() {
		logIn();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private static ViewGroup list(MainActivity main, int id) {
		return main.findViewById(id);
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.MainContentFragment_TextView_Title)).getText().toString();
	}

	@Test
	public void syncsBlogsListsThemAndSwitches() {
		// The assertions below show the flags: the second argument puts a blog in the shared list,
		// and the third marks it stopped.
		BlogStore.Blog own = server.store.addBlog("自分のブログ", false, false);
		server.store.addBlog("止まったブログ", false, true);
		BlogStore.Blog shared = server.store.addBlog("共有ブログ", true, false);
		MainActivity main = launch();
		// The shared list gets its single row only after the sync, so this wait marks the end of
		// the first load.
		waitFor(() -> list(main, R.id.MainMenuFragment_LinearLayout_SharedBlogList).getChildCount() == 1);

		assertEquals(3, BlogInfo.listByShareState(false).size() + BlogInfo.listByShareState(true).size());
		assertEquals(2, list(main, R.id.MainMenuFragment_LinearLayout_NormalBlogList).getChildCount());
		assertEquals(own.title, title(main));
		// The second normal row is the stopped blog. Clicking it shows the stop toast and leaves
		// the selected blog unchanged.
		list(main, R.id.MainMenuFragment_LinearLayout_NormalBlogList).getChildAt(1).performClick();
		assertEquals(main.getString(R.string.Main_Toast_Stop), ShadowToast.getTextOfLatestToast());
		assertEquals(own.title, title(main));

		list(main, R.id.MainMenuFragment_LinearLayout_SharedBlogList).getChildAt(0).performClick();
		// Runs the work the click posted to the main thread before the title is read.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(shared.title, title(main));
		assertEquals(shared.pageUrl, ((TextView) main.findViewById(R.id.MainContentFragment_TextView_Url)).getText().toString());
		BlogManager.getInstance(app).selectedBlogId = null; // the next launch reads the stored choice
		assertEquals(shared.id, BlogManager.getInstance(app).getSelectedBlog().blogId);
	}

	@Test
	public void failedSyncShowsErrorAndRefreshSyncsAgain() {
		// Makes the next blog-list request fail once, so the first sync fails and the refresh that
		// follows succeeds.
		server.failNext("/api/v1/blogs", 1);
		MainActivity main = launch();
		MultiStateView state = main.findViewById(R.id.MainContentFragment_StateFrameLayout);
		// Waits for the sync's failure toast, which appears together with the error state asserted
		// next.
		waitFor(() -> "更新に失敗しました".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MultiStateView.VIEW_STATE_ERROR, state.getViewState());

		server.store.addBlog("新しいブログ", false, false);
		// The refresh menu item syncs again and now returns the blog added after the failure.
		Shadows.shadowOf(main).clickMenuItem(R.id.MainMenuFragment_Menu_Refresh);
		waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_CONTENT);
		assertEquals("新しいブログ", title(main));
		assertEquals(1, list(main, R.id.MainMenuFragment_LinearLayout_NormalBlogList).getChildCount());
	}

	@Test
	public void recreatedMainScreenShowsOneInfoPanel() {
		server.store.addBlog("自分のブログ", false, false);
		MainActivity main = launch();
		waitFor(() -> "自分のブログ".equals(title(main)));
		controller.recreate();
		MainActivity recreated = controller.get();
		waitFor(() -> "自分のブログ".equals(title(recreated)));
		// The info panel container must hold exactly one child after recreation. Two would mean
		// the restored fragment was added a second time.
		assertEquals(1, list(recreated, R.id.fragment).getChildCount());
	}
}
