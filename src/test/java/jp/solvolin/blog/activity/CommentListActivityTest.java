/*
 * Exercises CommentListActivity under Robolectric against the stub server from ServerTestBase.
 * Each test seeds one blog and one article with comments, then opens the list from the main
 * screen's comments button. It waits until the approved tab (pager page 0) and the waiting tab
 * (page 1) show the expected number of rows. Helpers read row bodies from each tab's wrapped
 * adapter and run a select-mode action through its confirmation dialog. openList or showLists must
 * run first, since they set activity, approved and waiting.
 */
package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.datasets.UnreadComment;
import jp.solvolin.blog.stubserver.BlogStore;

public class CommentListActivityTest extends ServerTestBase {
	private BlogStore.Blog blog;
	private BlogStore.Article article;
	private ActivityController<CommentListActivity> controller;
	private CommentListActivity activity;
	private ListView approved, waiting;

	/**
	 * Runs before every test, so each test works on this single blog and article.
	 */
	@Before
	public void seed() {
		logIn();
		blog = server.store.addBlog("ブログ", false, false);
		article = server.store.addArticle(blog.id, "記事", "本文");
	}

	/**
	 * Comment i gets minute i in its stamp. With n = 12, body 12 is stamped 10:12:00 and is the
	 * newest. The tests rely on this to predict newest-first order. The wait flag puts the comment
	 * in the waiting tab instead of the approved one.
	 */
	private void addComments(int n, boolean wait) {
		for (int i = 1; i <= n; i++)
			server.store.addComment(blog.id, article.id, "読者", (wait ? "待ち" : "済み") + i, wait).createstamp =
					String.format("2024-01-01 10:%02d:00", i);
	}

	static List<String> bodies(ListView list) {
		// The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is read to count
		// only comment rows, not header or footer views.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> bodies = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			bodies.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textView_comment)).getText().toString());
		return bodies;
	}

	/** Opens the list from the main screen's comments button and waits for both tabs' first pages. */
	private void openList(int approvedRows, int waitingRows) {
		Intent next = clickOnMain("ブログ", R.id.MainContentFragment_Button_CommentList);
		controller = Robolectric.buildActivity(CommentListActivity.class, next).setup().visible();
		showLists(approvedRows, waitingRows);
	}

	/** Takes both tabs' lists from the shown activity and waits for their rows. */
	private void showLists(int approvedRows, int waitingRows) {
		activity = controller.get();
		// Pager child 0 holds the approved list and child 1 the waiting list, so both pages must
		// already be created.
		ViewPager pager = activity.findViewById(R.id.pager);
		approved = pager.getChildAt(0).findViewById(R.id.listView_list);
		waiting = pager.getChildAt(1).findViewById(R.id.listView_list);
		// Rows load asynchronously, so this polls until both tabs reach their expected counts.
		waitFor(() -> bodies(approved).size() == approvedRows && bodies(waiting).size() == waitingRows);
	}

	/** Taps the first row in select mode (started from the menu unless running), clicks the action and confirms. */
	private void selectFirstAndConfirm(ListView list, int actionId) {
		// A missing action view means select mode is not running, so it is started from the menu;
		// a second call on the same screen skips this if the mode is still on.
		if (activity.findViewById(actionId) == null)
			Shadows.shadowOf(activity).clickMenuItem(R.id.action_select);
		list.performItemClick(list.getChildAt(0), 0, 0);
		activity.findViewById(actionId).performClick();
		// The action asks for confirmation first, so this waits for the dialog before pressing its
		// positive button.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void mainContentButtonListsBothTabsPagedAndClearsUnread() {
		// There are 12 approved comments and 1 waiting one, but the first page holds 10 rows, so
		// openList waits for 10 and 1.
		addComments(12, false);
		addComments(1, true);
		UnreadComment unread = new UnreadComment();
		unread.blogId = blog.id;
		unread.save();
		openList(10, 1);
		// Newest first: comment 12 has the latest stamp.
		assertEquals("済み12", bodies(approved).get(0));
		assertEquals(List.of("待ち1"), bodies(waiting));
		// Opening the list removes the blog's unread marker.
		waitFor(() -> UnreadComment.countByBlogId(blog.id) == 0);
		// Selecting row 9, the last loaded row, pulls the next page, bringing the total to 12 with
		// the oldest comment last.
		approved.setSelection(9);
		waitFor(() -> bodies(approved).size() == 12);
		assertEquals("済み1", bodies(approved).get(11));
		// Up is handled, and the declared parent is MainActivity.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
	}

	@Test
	public void deletesSelectedApprovedComments() {
		addComments(2, false);
		openList(2, 0);
		// Row 0 is the newest comment, body 2, so only body 1 is left both on screen and in the
		// store.
		selectFirstAndConfirm(approved, R.id.action_delete);
		waitFor(() -> bodies(approved).size() == 1);
		assertEquals(List.of("済み1"), bodies(approved));
		assertEquals(1, server.store.commentsOf(blog.id, false).size());
		// The toast starts with the number of deleted comments.
		assertEquals("1" + activity.getString(R.string.comment_list_delete_result_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void permitsAndDeletesWaitingCommentsInBulk() {
		addComments(2, true);
		openList(0, 2);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// Permitting the first waiting row, body 2 as the newest, moves it to the approved
		// comments in the store.
		selectFirstAndConfirm(waiting, R.id.action_permit);
		waitFor(() -> bodies(waiting).size() == 1);
		assertEquals("待ち2", server.store.commentsOf(blog.id, false).get(0).body);
		// selectFirstAndConfirm starts select mode again only if its delete view has gone.
		selectFirstAndConfirm(waiting, R.id.action_delete);
		waitFor(() -> bodies(waiting).isEmpty());
		assertTrue(server.store.commentsOf(blog.id, true).isEmpty());
		// After one comment is permitted and the other deleted, the store keeps only the permitted
		// one.
		assertEquals(1, server.store.comments.size());
	}

	@Test
	public void recreatedListStillEndsTheSelectionWhenThePageTurns() {
		addComments(1, false);
		addComments(1, true);
		openList(1, 1);
		// Recreating replaces the activity and its pager, so showLists picks up the new views
		// before select mode starts.
		controller.recreate();
		showLists(1, 1);
		Shadows.shadowOf(activity).clickMenuItem(R.id.action_select);
		waitFor(() -> activity.findViewById(R.id.action_delete) != null && activity.findViewById(R.id.action_delete).isShown());
		// The view is captured before the page turns, so the check below watches this exact view
		// being hidden.
		View delete = activity.findViewById(R.id.action_delete);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor(() -> !delete.isShown());
	}
}
