/*
 * Checks that DraftPostHelper.deleteDraft removes one draft's database row and its whole
 * files/draft/<id> folder, nested subfolders included, while another draft's row and files stay.
 * Each draft is made through saveDraft, and its folder is filled with a top-level file and a file
 * in a subfolder, so only a recursive delete passes.
 */
package jp.solvolin.blog.apiwrapper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.datasets.DraftArticle;

@RunWith(RobolectricTestRunner.class)
public class DraftPostHelperTest {

	/**
	 * Saves an article for blog "1" as a draft, with null as the second argument, and creates
	 * draft/<id>/photo.jpg and draft/<id>/sub/photo.jpg. Returns the draft id.
	 */
	private static long draftWithFiles(Context context) throws Exception {
		Article article = new Article();
		article.blogId = "1";
		long id = DraftPostHelper.saveDraft(article, null);
		File nested = new File(context.getFilesDir(), "draft/" + id + "/sub/photo.jpg");
		nested.getParentFile().mkdirs();
		// Fails early if either file could not be created, so the later assertions test deletion
		// and not setup.
		assertTrue(nested.createNewFile() && new File(context.getFilesDir(), "draft/" + id + "/photo.jpg").createNewFile());
		return id;
	}

	@Test
	public void deleteDraftRemovesRowAndItsFolderOnly() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Two drafts, so the test can show that only the target's row and folder go.
		long kept = draftWithFiles(context);
		long deleted = draftWithFiles(context);

		DraftPostHelper.deleteDraft(context, deleted);

		assertNull(DraftArticle.findById(deleted));
		assertFalse(new File(context.getFilesDir(), "draft/" + deleted).exists());
		assertNotNull(DraftArticle.findById(kept));
		assertTrue(new File(context.getFilesDir(), "draft/" + kept + "/sub/photo.jpg").exists());
	}
}
