package jp.solvolin.blog.datasets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DraftMigrationTest {
	private Context context;
	private DraftArticle draft;
	/**
	 * The image in its old shared location, files/draft/photo.jpg.
	 */
	private File oldImage;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		draft = new DraftArticle();
		draft.body = "本文";
		draft.save();
		File oldDir = new File(context.getFilesDir(), "draft");
		oldDir.mkdirs();
		oldImage = new File(oldDir, "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(oldImage)) {
			// Three bytes, so the image is not an empty file.
			out.write(new byte[] {1, 2, 3});
		}
		DraftImage image = new DraftImage();
		image.draftId = draft.getId();
		image.imagePath = "file://" + oldImage.getPath();
		image.save();
	}

	@Test
	public void versionOneMovesImagesIntoTheDraftOnce() {
		context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("data_structure_version", 1).commit();
		DraftMigration.upgradeDataStructure(context);

		File moved = new File(context.getFilesDir(), "draft/" + draft.getId() + "/photo.jpg");
		assertTrue(moved.exists());
		assertFalse(oldImage.exists());
		DraftArticle migrated = DraftArticle.load(DraftArticle.class, draft.getId());
		// The original body stays first, followed by a newline and then the moved image's URL.
		assertTrue(migrated.body, migrated.body.startsWith("本文\n") && migrated.body.contains("file://" + moved.getPath()));
		assertEquals(0, new Select().from(DraftImage.class).count());
		// After the migration the version is 2, which makes any later call a no-op, as the next
		// test shows.
		assertEquals(2, context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("data_structure_version", 0));
	}

	@Test
	public void versionTwoLeavesDraftsAlone() {
		context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("data_structure_version", 2).commit();
		DraftMigration.upgradeDataStructure(context);

		assertTrue(oldImage.exists());
		assertEquals(1, new Select().from(DraftImage.class).count());
	}
}
