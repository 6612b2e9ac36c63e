/*
 * Tests DraftListActivity on drafts saved to the local database through DraftPostHelper. A draft
 * is listed only if it belongs to the opened blog and is not queued for posting. Rows are sorted
 * newest edit first; tapping one opens it in EditorActivity, and select mode deletes it after
 * confirmation. draft() creates rows with a fixed edit time, titles() reads the shown rows, and
 * askToDelete brings the delete confirmation up. The second test holds background tasks until the
 * list is destroyed, to show that deletion still completes.
 */
package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.apiwrapper.DraftPostHelper;
import jp.solvolin.blog.apiwrapper.ImageInfo;
import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.datasets.DraftArticle;
import jp.solvolin.blog.fragment.EditorFragment;
import jp.solvolin.blog.stubserver.BlogStore;

public class DraftListActivityTest extends ServerTestBase {

	/**
	 * saveDraft returns the new row id. lastEditTime is then overwritten and saved again so the
	 * test sets the list order itself. photos may be null for a draft without pictures.
	 */
	private long draft(String blogId, String subject, long lastEdit, List<ImageInfo> photos) {
		Article article = new Article();
		article.blogId = blogId;
		article.subject = subject;
		article.body = subject + "の本文";
		long id = DraftPostHelper.saveDraft(article, photos);
		DraftArticle draft = DraftArticle.findById(id);
		draft.lastEditTime = lastEdit;
		draft.save();
		return id;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Rows are built with a null convertView for every adapter position, so titles outside the
		// visible area are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView_title)).getText().toString());
		return titles;
	}

	/** Selects the row in select mode and taps delete, which asks for confirmation. */
	private static void askToDelete(DraftListActivity drafts, ListView list, int position) {
		// The list enters select mode from the menu, so the row click below selects the row
		// instead of opening it.
		Shadows.shadowOf(drafts).clickMenuItem(R.id.action_select);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// The action view is looked up from the decor view, which includes the action bar as well
		// as the list layout.
		drafts.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
		// The main looper is idled so the confirmation dialog is showing when the caller presses
		// it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void draftsButtonListsOpensAndDeletesDrafts() {
		logIn();
		BlogStore.Blog blog = server.store.addBlog("ブログ", false, false);
		server.store.addCategory(blog.id, "日記");
		BlogStore.Category travel = server.store.addCategory(blog.id, "旅行");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// The buttons act once the synced blog is shown.
		waitFor(() -> blog.title.contentEquals(((TextView) main.findViewById(R.id.MainContentFragment_TextView_Title)).getText()));

		// These four drafts have edit times 1000, 3000, 2000 and 4000. Only the first two should
		// be listed: the 2000 one is queued for posting, and the 4000 one belongs to another blog.
		long oldest = draft(blog.id, "古い下書き", 1000, null);
		long newest = draft(blog.id, "新しい下書き", 3000,
				List.of(new ImageInfo("file:///data/photo.jpg", "file:///data/photo.jpg", "photo.jpg")));
		// The newest draft gets a category and creation time so the editor can be checked to
		// restore them.
		DraftArticle withMeta = DraftArticle.findById(newest);
		withMeta.categoryId = travel.id;
		withMeta.setCreateStamp(new DateTime(2024, 5, 6, 7, 8));
		withMeta.save();
		DraftPostHelper.queuePost(app, draft(blog.id, "投稿中", 2000, null));
		draft("other", "別のブログ", 4000, null);

		main.findViewById(R.id.MainContentFragment_Button_DraftList).performClick();
		// The intent the button started is used to build the list activity, as the platform would.
		DraftListActivity drafts = Robolectric.buildActivity(DraftListActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().visible().get();
		ListView list = drafts.findViewById(R.id.listView_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("新しい下書き", "古い下書き"), titles(list));

		// Row 0 is the 3000 draft, so the editor should open with its title, body, photo, category
		// and date.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = Shadows.shadowOf(drafts).getNextStartedActivity();
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().visible().get();
		EditorFragment form = (EditorFragment) editor.getSupportFragmentManager().findFragmentByTag("fragment:editor");
		// The editor fragment loads the draft asynchronously, so fields are read only once its
		// article is set.
		waitFor(() -> form.article != null);
		assertEquals("新しい下書き", form.titleInput.getText().toString());
		assertEquals("新しい下書きの本文", form.bodyInput.getText().toString().trim());
		assertEquals("file:///data/photo.jpg", editor.getPhotoList().get(0).imagePath);
		// Robolectric's spinner reports setSelection to its listener at once, so the view keeps the first
		// category here; the form holds the draft's.
		assertEquals(travel.id, form.article.categoryId);
		assertEquals(new DateTime(2024, 5, 6, 7, 8), form.timestamp);

		// Row 1 is the 1000 draft, which is removed both from the list and from the database.
		askToDelete(drafts, list, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("新しい下書き"), titles(list));
		assertNull(DraftArticle.findById(oldest));
	}

	@Test
	public void deleteGoesOnWhenTheListIsLeftMeanwhile() {
		logIn();
		BlogStore.Blog blog = server.store.addBlog("ブログ", false, false);
		Intent open = clickOnMain(blog.title, R.id.MainContentFragment_Button_DraftList);
		long id = draft(blog.id, "下書き", 1000, null);
		ActivityController<DraftListActivity> controller = Robolectric.buildActivity(DraftListActivity.class, open).setup().visible();
		DraftListActivity drafts = controller.get();
		ListView list = drafts.findViewById(R.id.listView_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		askToDelete(drafts, list, 0);
		// The delete runs only after the user has left the list.
		List<Runnable> background = new ArrayList<>();
		// Background work is collected instead of run, so the delete task starts only after the
		// activity is destroyed below.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			controller.pause().stop().destroy();
			background.forEach(Runnable::run);
		} finally {
			// Runs in finally so the shared AsyncTask executor is restored even when an assertion
			// fails.
			ShadowPausedAsyncTask.reset();
		}
		// Idling lets whatever the finished task posted back to the main thread run before the
		// database check.
		ShadowLooper.idleMainLooper();
		assertNull(DraftArticle.findById(id));
	}
}
