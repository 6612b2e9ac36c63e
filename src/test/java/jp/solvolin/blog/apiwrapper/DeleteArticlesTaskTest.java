/*
 * Checks that DeleteArticlesTask counts only the deletions the server accepted and removes only
 * those local rows. The arguments are the blog id followed by article ids. An injected server
 * failure, an unknown id and an unreachable server must each leave their rows in place.
 */
package jp.solvolin.blog.apiwrapper;

import static org.junit.Assert.assertEquals;

import com.activeandroid.query.Select;

import org.junit.Test;

import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.datasets.Article;

public class DeleteArticlesTaskTest extends ServerTestBase {

	private int delete(String... args) throws Exception {
		// Returns the number of articles the task deleted.
		return new DeleteArticlesTask(app).execute(args).get();
	}

	private int stored() {
		return new Select().from(Article.class).count();
	}

	@Test
	public void failedDeletesKeepTheirRowsAndAreNotCounted() throws Exception {
		logIn();
		String blogId = server.store.addBlog("ブログ", false, false).id;
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			ids[i] = server.store.addArticle(blogId, "記事" + i, "本文").id;
		}
		// A refresh first, so that all three articles are stored locally before deleting.
		new ArticleSyncTask(app).execute("refresh", blogId).get();

		server.failNext("/api/v1/post/delete", 1);
		// ids[0] hits the injected failure and "999" matches no article, so only ids[1] is deleted
		// and counted.
		assertEquals(1, delete(blogId, ids[0], "999", ids[1]));
		assertEquals(2, stored());
		assertEquals(2, server.store.articlesOf(blogId).size());

		// Points the API at a port with nothing listening, so every request fails and nothing is
		// deleted.
		System.setProperty("blog.api.server", "http://127.0.0.1:1");
		assertEquals(0, delete(blogId, ids[0], ids[2]));
		assertEquals(2, stored());
	}
}
