/*
 * Drives ArticleListActivity against a seeded BlogApiServer: newest-first listing, paging on
 * scroll, pull-to-refresh, the empty message, failed loads and deletion in select mode. Each test
 * logs in and creates one blog in seed, adds articles, opens the screen and then waits on rows
 * read back through the list's adapter. Helpers reduce the UI to titles, the empty message's
 * visibility and whether a sync is running.
 */
package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.fragment.ArticleListFragment;
import jp.solvolin.blog.stubserver.BlogStore;

public class ArticleListActivityTest extends ServerTestBase {
	private BlogStore.Blog blog;
	private ArticleListActivity activity;
	private ListView list;

	@Before
	public void seed() {
		logIn();
		blog = server.store.addBlog("ブログ", false, false);
	}

	private void addArticles(int n) {
		for (int i = 1; i <= n; i++) {
			// Article i gets minute i, so with three articles 記事3 has the latest stamp and a
			// newest-first list reads 記事3, 記事2, 記事1.
			server.store.addArticle(blog.id, "記事" + i, "本文").createstamp = String.format("2024-01-01 10:%02d:00", i);
		}
	}

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().visible().get();
		list = activity.findViewById(R.id.listView_list);
	}

	private void open() {
		open(new Intent(app, ArticleListActivity.class).putExtra("blog_id", blog.id));
	}

	private ArticleListFragment fragment() {
		// Returns null if no fragment carries this tag, which makes onRefresh below throw.
		return (ArticleListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag");
	}

	private List<String> titles() {
		// The ListView wraps its adapter in a HeaderViewListAdapter because of header or footer
		// views; the wrapped adapter counts only article rows.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated afresh with a null convertView, so the titles reflect the
			// adapter's data even for rows scrolled off screen.
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textView_title)).getText().toString());
		}
		return titles;
	}

	private boolean emptyShown() {
		return activity.findViewById(R.id.textView_empty_message).getVisibility() == View.VISIBLE;
	}

	private boolean syncing() {
		// A disabled SwipeRefreshLayout is read as a load in progress.
		return !activity.findViewById(R.id.swipeRefreshLayout).isEnabled();
	}

	@Test
	public void mainContentButtonListsArticlesNewestFirstAndATapOpensTheEditor() {
		addArticles(3);
		open(clickOnMain("ブログ", R.id.MainContentFragment_Button_ArticleList));
		waitFor(() -> titles().size() == 3);
		assertEquals(List.of("記事3", "記事2", "記事1"), titles());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent editor = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(blog.id, editor.getStringExtra(EditorActivity.ExtraKey.BLOG_ID.toString()));
		// Index 2 of the store is taken as 記事3, the third added, which is row 0 in newest-first
		// order.
		assertEquals(server.store.articlesOf(blog.id).get(2).id, editor.getStringExtra(EditorActivity.ExtraKey.ARTICLE_ID.toString()));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		// Thirteen articles: the first load shows 10, and reaching the end loads the remaining 3.
		addArticles(13);
		open();
		waitFor(() -> titles().size() == 10);
		for (int i = 0; i < 10; i++) {
			// Ten scrolls of one list height each go past the last row, which starts the next-page
			// load.
			list.scrollListBy(list.getHeight());
		}
		waitFor(() -> titles().size() == 13);
		assertEquals("記事1", titles().get(12));
		// The end marker shows once a page returns fewer rows than asked for.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_contents_end).getVisibility());
	}

	@Test
	public void pullToRefreshReloadsFromTheFirstPage() {
		addArticles(3);
		open();
		waitFor(() -> titles().size() == 3);
		// Removes 記事3, index 2, and adds a newer article, so a reload from the first page must
		// list the new one first and no longer show 記事3.
		server.store.articles.remove(server.store.articlesOf(blog.id).get(2));
		server.store.addArticle(blog.id, "新しい記事", "本文").createstamp = "2024-02-01 10:00:00";
		fragment().onRefresh();
		waitFor(() -> titles().equals(List.of("新しい記事", "記事2", "記事1")));
	}

	@Test
	public void emptyBlogShowsTheEmptyMessage() {
		open();
		// Waiting on both conditions keeps the check from passing while a load is still running.
		waitFor(() -> !syncing() && emptyShown());
		assertEquals("記事はありません", ((TextView) activity.findViewById(R.id.textView_empty_message)).getText().toString());
		assertEquals(View.INVISIBLE, list.getVisibility());
	}

	@Test
	public void failedLoadsEndPagingAndAFailedRefreshToasts() {
		addArticles(2);
		// The next two requests to the article list path fail, so the first load leaves the list
		// empty.
		server.failNext("/api/v1/post/list", 2);
		open();
		waitFor(() -> !syncing() && emptyShown());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_contents_end).getVisibility());
		// A failed first load shows no toast; only the refresh below reports failure.
		assertNull(ShadowToast.getLatestToast());
		fragment().onRefresh();
		waitFor(() -> "更新に失敗しました".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void selectModeDeletesThePickedArticlesAfterConfirm() {
		addArticles(3);
		open();
		waitFor(() -> titles().size() == 3);
		// The long click enters select mode and picks row 0, 記事3; the item click adds row 2, 記事1,
		// leaving 記事2 after the delete.
		assertTrue(list.getChildAt(0).performLongClick());
		list.performItemClick(list.getChildAt(2), 2, 2);
		clickActionDelete();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2件の記事を削除しました".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("記事2"), titles());
		assertEquals(1, server.store.articlesOf(blog.id).size());
	}

	@Test
	public void cancellingTheConfirmDeletesNothing() {
		addArticles(2);
		open();
		waitFor(() -> titles().size() == 2);
		// Select mode is entered from the menu this time, and the item click picks row 0, 記事2.
		Shadows.shadowOf(activity).clickMenuItem(R.id.action_select);
		list.performItemClick(list.getChildAt(0), 0, 0);
		clickActionDelete();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The same dialog is still the latest one, so cancelling opened no further dialog.
		assertSame(confirm, ShadowAlertDialog.getLatestDialog());
		assertEquals(2, server.store.articlesOf(blog.id).size());
		// The local Article table still has both rows, so nothing was deleted locally either.
		assertEquals(2, new Select().from(Article.class).count());
	}

	private void clickActionDelete() {
		// idleFor advances the main looper clock by a second so that delayed UI work runs before
		// the 削除 label is looked up.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		find(activity.getWindow().getDecorView(), "削除").performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// Searches depth-first and returns the first shown view with exactly this text; hidden
		// views with the same text are skipped.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
