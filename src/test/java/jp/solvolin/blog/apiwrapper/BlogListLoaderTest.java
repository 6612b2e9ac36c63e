/*
 * Checks that BlogListLoader.syncBlogList deletes every local trace of a blog the server no longer
 * lists, and keeps the blogs it still lists. The test seeds one row in each per-blog table and one
 * draft image file, both for a blog the server has and for the id "gone". It then checks row
 * counts per table, the copied blog settings and which image files remain.
 */
package jp.solvolin.blog.apiwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.io.File;

import org.junit.Test;

import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.datasets.Category;
import jp.solvolin.blog.datasets.Comment;
import jp.solvolin.blog.datasets.DraftArticle;
import jp.solvolin.blog.datasets.NoPermitComment;
import jp.solvolin.blog.stubserver.BlogStore;

public class BlogListLoaderTest extends ServerTestBase {
	/**
	 * Every local table keyed by blog_id that the sync has to clean up for a vanished blog.
	 */
	private static final Class<?>[] TABLES = {Article.class, Comment.class, NoPermitComment.class, Category.class,
			DraftArticle.class, BlogInfo.class};

	/**
	 * Saves one row per table for the blog and creates an empty photo.jpg in that blog's draft
	 * folder. Returns the image so the test can check whether the folder survived.
	 */
	private File storeLocally(String blogId) throws Exception {
		Article article = new Article();
		article.blogId = blogId;
		article.save();
		Comment comment = new Comment();
		comment.blogId = blogId;
		comment.save();
		NoPermitComment waiting = new NoPermitComment();
		waiting.blogId = blogId;
		waiting.save();
		Category category = new Category();
		category.blogId = blogId;
		category.save();
		BlogInfo blog = new BlogInfo();
		blog.blogId = blogId;
		blog.save();
		DraftArticle draft = new DraftArticle();
		draft.blogId = blogId;
		// The draft folder is named after the id returned by save(), giving files/draft/<id>/.
		File dir = new File(app.getFilesDir(), "draft/" + draft.save());
		dir.mkdirs();
		File image = new File(dir, "photo.jpg");
		image.createNewFile();
		return image;
	}

	@SuppressWarnings("unchecked")
	private static int rows(Class<?> table, String blogId) {
		// The cast is unchecked because TABLES is typed Class<?>, while Select needs a Model
		// subclass.
		return new Select().from((Class<? extends Model>) table).where("blog_id=?", blogId).count();
	}

	@Test
	public void syncRemovesLocalDataOfBlogsThatAreGone() throws Exception {
		logIn();
		BlogStore.Blog kept = server.store.addBlog("残るブログ", false, false);
		// Set on the server side only; the sync must copy it into the local BlogInfo row.
		kept.postTwitter = "1";
		File keptImage = storeLocally(kept.id);
		File goneImage = storeLocally("gone");

		assertEquals(200, new BlogListLoader(app).syncBlogList().responseCode);

		for (Class<?> table : TABLES) {
			assertEquals(table.getSimpleName(), 0, rows(table, "gone"));
			// Exactly one row remains for the kept blog, so the sync updates its BlogInfo instead
			// of adding a second one.
			assertEquals(table.getSimpleName(), 1, rows(table, kept.id));
		}
		assertEquals(kept.title, BlogInfo.listByShareState(false).get(0).title);
		// postTwitter comes over as "1" and postFacebook as "0", the value for a blog created with
		// false.
		assertEquals("1 0", BlogInfo.findByBlogId(kept.id).postTwitter + " " + BlogInfo.findByBlogId(kept.id).postFacebook);
		assertTrue(keptImage.exists());
		assertFalse(goneImage.exists());
	}
}
