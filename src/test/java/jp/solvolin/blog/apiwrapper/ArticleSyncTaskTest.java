/*
 * Drives ArticleSyncTask against the test server's store and checks which article rows end up
 * stored locally for one blog. The "next" mode appends the following page after the rows already
 * stored. The "refresh" mode replaces the blog's rows with the first page. A failed refresh
 * returns -1 and leaves the stored rows as they were.
 */
package jp.solvolin.blog.apiwrapper;

import static org.junit.Assert.assertEquals;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.datasets.Article;

public class ArticleSyncTaskTest extends ServerTestBase {
	/**
	 * Server id of the blog seeded for each test, passed to every sync.
	 */
	private String blogId;

	@Before
	public void seed() {
		logIn();
		blogId = server.store.addBlog("ブログ", false, false).id;
		// Article i gets minute i in its createstamp, so ordering by createstamp DESC lists 12
		// first and 1 last.
		for (int i = 1; i <= 12; i++) {
			server.store.addArticle(blogId, "記事" + i, "本文").createstamp = String.format("2024-01-01 10:%02d:00", i);
		}
		// A row belonging to a different blog id, used to prove that a refresh clears only the
		// synced blog's rows.
		Article other = new Article();
		other.blogId = "other";
		other.subject = "他のブログの記事";
		other.save();
	}

	private int sync(String mode) throws Exception {
		// get() blocks until the task finishes and returns its count of fetched articles, or -1 on
		// failure.
		return new ArticleSyncTask(app).execute(mode, blogId).get();
	}

	/** Subjects stored for the blog, newest first, numbers only. */
	private String stored() {
		List<String> numbers = new ArrayList<>();
		// Newest first, matching the order the server pages are expected in.
		List<Article> rows = new Select().from(Article.class).where("blog_id=?", blogId).orderBy("createstamp DESC").execute();
		for (Article row : rows) {
			// Drops the two-character "記事" prefix, so "記事12" becomes "12".
			numbers.add(row.subject.substring(2));
		}
		return String.join(",", numbers);
	}

	@Test
	public void nextPagesStartAfterTheBlogsStoredRowsAndRefreshStartsOver() throws Exception {
		// Pages hold ten: the first "next" fetches 12 down to 3, and the second fetches only the
		// remaining 2 and 1.
		assertEquals(10, sync("next"));
		assertEquals(2, sync("next"));
		assertEquals("12,11,10,9,8,7,6,5,4,3,2,1", stored());

		// Leaves eleven articles on the server; the stored list below shows article 12 is the one
		// gone.
		server.store.articles.remove(server.store.articlesOf(blogId).get(11));
		// Refresh fetches only the first page of ten (11 down to 2), and the old rows are dropped,
		// so article 1 is no longer stored.
		assertEquals(10, sync("refresh"));
		assertEquals("11,10,9,8,7,6,5,4,3,2", stored());
		assertEquals(1, new Select().from(Article.class).where("blog_id=?", "other").count());
	}

	@Test
	public void failedRefreshKeepsTheStoredRows() throws Exception {
		sync("next");
		server.failNext("/api/v1/post/list", 1);
		// Only the single list request fails, and the ten rows from the earlier "next" survive.
		assertEquals(-1, sync("refresh"));
		assertEquals("12,11,10,9,8,7,6,5,4,3", stored());
	}
}
