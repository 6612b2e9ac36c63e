/*
 * Pins the photo limit. isPhotoLimitReached counts the image spans inserted into the body together
 * with the photo list. Four in the body plus five listed is not yet the limit, and one more listed
 * photo, ten in all, reaches it.
 */
package jp.solvolin.blog.fragment.richeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solvolin.blog.apiwrapper.ImageInfo;
import jp.solvolin.blog.datasets.CursorPosition;

@RunWith(RobolectricTestRunner.class)
public class ImageSpanHelperTest {

	@Test
	public void photoLimitCountsImagesInTheBodyAndInTheList() {
		Editable body = new SpannableStringBuilder("本文");
		List<ImageInfo> photos = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			ImageSpanHelper.insertImage(RuntimeEnvironment.getApplication(), body, new CursorPosition(0, 0),
					new ImageInfo("http://h/" + i + ".jpg"), 1, true);
		}
		for (int i = 0; i < 5; i++) {
			photos.add(new ImageInfo("file:///d/" + i + ".jpg"));
		}
		// Nine images in all, counted across body and list.
		assertFalse(ImageSpanHelper.isPhotoLimitReached(photos, body));
		photos.add(new ImageInfo("file:///d/5.jpg"));
		assertTrue(ImageSpanHelper.isPhotoLimitReached(photos, body));
	}
}
