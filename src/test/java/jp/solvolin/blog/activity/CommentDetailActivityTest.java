/*
 * Covers the comment detail screens reached from the comment list: deleting an approved comment,
 * permitting or deleting a waiting one, failed actions that keep the comment, and posting a reply.
 * Each test logs in, seeds one blog and one article, and adds comments to the server store. It
 * opens CommentListActivity through clickOnMain, taps the first row of a pager tab and builds the
 * detail activity from the intent that tap started. Menu actions are confirmed through the alert
 * dialog's positive button.
 */
package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.fragment.ReplyFragment;
import jp.solvolin.blog.stubserver.BlogStore;

public class CommentDetailActivityTest extends ServerTestBase {
	private BlogStore.Blog blog;
	private BlogStore.Article article;
	private ActivityController<CommentListActivity> list;
	private ListView rows;

	@Before
	public void seed() {
		logIn();
		blog = server.store.addBlog("ブログ", false, false);
		article = server.store.addArticle(blog.id, "記事", "本文");
	}

	/** Opens the comment list from the main screen and taps the first row of the tab (0 approved, 1 waiting). */
	private Intent tapFirstComment(int tab) {
		// Kept in a field so the reply test can pause, stop and resume the list around the post.
		list = Robolectric.buildActivity(CommentListActivity.class,
				clickOnMain("ブログ", R.id.MainContentFragment_Button_CommentList)).setup().visible();
		// getChildAt(tab) picks the page view at that position among the pager's attached
		// children, and its list is searched within it.
		rows = ((ViewPager) list.get().findViewById(R.id.pager)).getChildAt(tab).findViewById(R.id.listView_list);
		// One comment yields two children, since the adapter count runs one above the number of
		// comments; the reply test waits for a count of 3 with two comments.
		waitFor(() -> rows.getChildCount() > 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return Shadows.shadowOf(list.get()).getNextStartedActivity();
	}

	/** Clicks the menu item, confirms, and waits for the screen to close. */
	private static void confirmAction(AppCompatActivity activity, int itemId) {
		Shadows.shadowOf(activity).clickMenuItem(itemId);
		// The dialog may be posted after the menu click, so the wait covers both its creation and
		// its showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The detail screen finishes after the action whether it succeeds or fails, as the failure
		// test also relies on.
		waitFor(activity::isFinishing);
	}

	@Test
	public void detailShowsCommentAndMenuDeletesIt() {
		server.store.addComment(blog.id, article.id, "読者", "よい記事", false);
		Intent intent = tapFirstComment(0);
		CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().visible().get();
		assertEquals("よい記事", ((TextView) detail.findViewById(R.id.textView_comment)).getText().toString());
		assertEquals("読者", ((TextView) detail.findViewById(R.id.textView_writer)).getText().toString());
		confirmAction(detail, R.id.action_delete);
		assertTrue(server.store.comments.isEmpty());
		assertEquals(detail.getString(R.string.comment_detail_delete_result_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void waitingDetailPermitsOrDeletes() {
		BlogStore.Comment first = server.store.addComment(blog.id, article.id, "読者", "承認して", true);
		Intent intent = tapFirstComment(1);
		// Waiting comments open NoPermitCommentDetailActivity, and the article id travels in the
		// article_id extra.
		assertEquals(NoPermitCommentDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(article.id, intent.getStringExtra("article_id"));
		NoPermitCommentDetailActivity detail = Robolectric.buildActivity(NoPermitCommentDetailActivity.class, intent).setup().visible().get();
		assertEquals("承認して", ((TextView) detail.findViewById(R.id.textView_comment)).getText().toString());
		confirmAction(detail, R.id.action_permit);
		// first is the store's own object, so a successful permit clears its waiting flag in
		// place.
		assertFalse(first.waiting);
		assertEquals(detail.getString(R.string.comment_detail_permit_result_success), ShadowToast.getTextOfLatestToast());

		server.store.addComment(blog.id, article.id, "読者", "消して", true);
		// After the permit, the new comment is the only waiting one, so row 0 of tab 1 is it.
		detail = Robolectric.buildActivity(NoPermitCommentDetailActivity.class, tapFirstComment(1)).setup().visible().get();
		confirmAction(detail, R.id.action_delete);
		// Deleting the second waiting comment leaves only the permitted first.
		assertEquals(1, server.store.comments.size());
		assertEquals(detail.getString(R.string.comment_detail_delete_result_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedPermitOrDeleteKeepsTheCommentAndCloses() {
		server.store.addComment(blog.id, article.id, "読者", "承認して", true);
		Intent intent = tapFirstComment(1);
		// Both actions run on fresh detail activities built from the same intent, each after one
		// failure has been armed.
		for (int itemId : new int[] {R.id.action_permit, R.id.action_delete}) {
			NoPermitCommentDetailActivity detail = Robolectric.buildActivity(NoPermitCommentDetailActivity.class, intent).setup().visible().get();
			server.failNext(null, 1);
			confirmAction(detail, itemId);
			assertEquals(detail.getString(itemId == R.id.action_permit ? R.string.comment_detail_permit_result_unknown_error
					: R.string.comment_detail_delete_result_unknown_error), ShadowToast.getTextOfLatestToast());
		}
		// Neither failed action changed the comment; it is still present and still waiting.
		assertTrue(server.store.comments.get(0).waiting);
	}

	/** Opens the detail of the approved comment "よい記事" and types the text into its reply pane. */
	private ReplyFragment reply(String text) {
		server.store.addComment(blog.id, article.id, "読者", "よい記事", false);
		CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, tapFirstComment(0)).setup().visible().get();
		ReplyFragment reply = (ReplyFragment) detail.getSupportFragmentManager().findFragmentById(R.id.reply);
		// The text is written through the binding directly, without key events.
		reply.binding.commentEditText.setText(text);
		return reply;
	}

	@Test
	public void replyIsPostedAsTheBlogWriterAndTheListRefreshes() {
		// EventBus.getDefault is shared across the process, so sticky events left by earlier tests
		// are cleared first.
		EventBus.getDefault().removeAllStickyEvents();
		// The nickname is what the reply's quoted footer addresses.
		blog.nickname = "ブロガー";
		ReplyFragment reply = reply("ありがとう\nまた来てね");
		// The list is paused and stopped as if covered by the detail screen, so its refresh can be
		// observed once it starts and resumes.
		list.pause().stop();
		reply.binding.postButton.performClick();
		waitFor(reply.getActivity()::isFinishing);
		BlogStore.Comment posted = server.store.comments.get(1);
		assertEquals(article.id, posted.articleId);
		// Expected body: the typed two lines, a blank line, then the quoted lines "> ブロガーさん", "> "
		// and "> " followed by the blog's page URL.
		assertEquals("ありがとう\nまた来てね\n\n> ブロガーさん\n> \n> " + blog.pageUrl, posted.body);
		list.start().resume();
		// The count reaches 3 once the posted reply is listed beside the original comment.
		waitFor(() -> rows.getAdapter().getCount() == 3);
	}

	@Test
	public void emptyOrFailedReplyShowsTheMessageAndStays() {
		// An empty reply triggers the input message before anything is sent.
		ReplyFragment reply = reply("");
		reply.binding.postButton.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("コメントを入力してください", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		reply.binding.commentEditText.setText("返信");
		// One failure on the comment creation path makes the second post fail.
		server.failNext("/api/v1/comment/new", 1);
		reply.binding.postButton.performClick();
		waitFor(() -> Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("投稿に失敗しました"));
		// Only the original comment exists, and the reply screen stays open after both messages.
		assertEquals(1, server.store.comments.size());
		assertFalse(reply.getActivity().isFinishing());
	}
}
