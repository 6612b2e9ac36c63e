/*
 * Runs CommentSyncTask for both comment tabs and checks how the tab's local table changes. The
 * boolean wait selects the tab: false means approved comments in Comment, true means waiting
 * comments in NoPermitComment. Refresh replaces the tab's rows with the first page of ten, "next"
 * appends the rest, and a failed request returns -1 without touching either table.
 */
package jp.solvolin.blog.apiwrapper;

import static org.junit.Assert.assertEquals;

import com.activeandroid.query.Select;

import org.junit.Test;

import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.datasets.Comment;
import jp.solvolin.blog.datasets.NoPermitComment;
import jp.solvolin.blog.stubserver.BlogStore;

public class CommentSyncTaskTest extends ServerTestBase {
	private BlogStore.Blog blog;
	/**
	 * The task's count, or null while it is still running. waitFor polls it.
	 */
	private Integer result;

	private int sync(boolean wait, String mode) {
		// Cleared before each run so that waitFor cannot pick up the previous run's count.
		result = null;
		// onPostExecute is overridden to capture the count on the main thread, where the test's
		// waitFor loop can see it.
		new CommentSyncTask(app, wait) {
			@Override
			protected void onPostExecute(Integer count) {
				result = count;
			}
		}.execute(mode, blog.id);
		waitFor(() -> result != null);
		return result;
	}

	private int stored(boolean wait) {
		return new Select().from(wait ? NoPermitComment.class : Comment.class).where("blog_id=?", blog.id).count();
	}

	@Test
	public void refreshReplacesTheTabsRowsAndNextContinuesFromThem() {
		logIn();
		blog = server.store.addBlog("ブログ", false, false);
		String articleId = server.store.addArticle(blog.id, "記事", "本文").id;
		// The same scenario runs first for approved comments and then for waiting ones, on the
		// same article.
		for (boolean wait : new boolean[] {false, true}) {
			for (int i = 1; i <= 12; i++)
				server.store.addComment(blog.id, articleId, "読者", "c" + i, wait);
			assertEquals(10, sync(wait, "refresh"));
			assertEquals(2, sync(wait, "next"));
			assertEquals(12, stored(wait));
			// Leaves only c12 for this tab on the server, so the next refresh must shrink the
			// local table from 12 rows to 1.
			server.store.comments.removeIf(c -> c.waiting == wait && !c.body.equals("c12"));
			assertEquals(1, sync(wait, "refresh"));
			assertEquals(1, stored(wait));
		}
		server.failNext("/api/v1/comment/list", 1);
		// With the list request failing, the waiting tab still holds the one row from the loop,
		// and the approved tab is untouched.
		assertEquals(-1, sync(true, "refresh"));
		assertEquals(1, stored(true));
		assertEquals(1, stored(false));
	}
}
