/*
 * Checks the article post service end to end against the stub server. Tests reach it three ways:
 * through the editor's send menus, from the article list, and by queuing a saved draft as the
 * notification's retry does. post() runs the service the app started and returns its last
 * broadcast. The test then checks the stored article, uploads, the draft row and directory, and
 * the notification keyed by the draft id. The failure table switches the API address and the stub
 * server's flags for each case, so each iteration sets all of them.
 */
package jp.solvolin.blog.apiwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.activeandroid.query.Select;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.activity.ArticleListActivity;
import jp.solvolin.blog.activity.EditorActivity;
import jp.solvolin.blog.activity.NotificationDispatchActivity;
import jp.solvolin.blog.activity.PostTutorialActivity;
import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.datasets.DraftArticle;
import jp.solvolin.blog.fragment.EditorFragment;
import jp.solvolin.blog.manager.NotificationHelper;
import jp.solvolin.blog.stubserver.BlogStore;

public class ArticlePostServiceTest extends ServerTestBase {
	private BlogStore.Blog blog;
	private BlogStore.Category category;

	@Before
	public void seed() {
		logIn();
		blog = server.store.addBlog("ブログ", false, false);
		category = server.store.addCategory(blog.id, "日記");
	}

	/** Opens the editor with the intent and waits for its categories (and the article) to load. */
	private static EditorActivity openEditor(Intent intent) {
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().visible().get();
		// categories becomes non-null only after the editor's category request returns.
		waitFor(() -> fragment(editor).categories != null);
		return editor;
	}

	private static EditorFragment fragment(EditorActivity editor) {
		return (EditorFragment) editor.getSupportFragmentManager().findFragmentByTag("fragment:editor");
	}

	/** Runs the post service the app started and returns its POST_COMPLETE broadcast. */
	private Intent post() throws Exception {
		// peek leaves the service queued so runStartedService can still run it.
		assertEquals(ArticlePostService.class.getName(), Shadows.shadowOf(app).peekNextStartedService().getComponent().getClassName());
		runStartedService();
		List<Intent> broadcasts = Shadows.shadowOf(app).getBroadcastIntents();
		// The last broadcast is taken because earlier posts in the same test leave their own
		// broadcasts in the list.
		Intent done = broadcasts.get(broadcasts.size() - 1);
		assertEquals(ArticlePostService.ACTION_COMPLETE, done.getAction());
		return done;
	}

	private Notification notificationOf(long draftId) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return Shadows.shadowOf(manager).getNotification(NotificationHelper.idForLong(draftId));
	}

	@Test
	public void sendNowUploadsPhotoAndPublishesArticle() throws Exception {
		// Enabling Twitter on the blog makes the post carry postTwitter "1", as asserted below.
		blog.enableTwitter = 1;
		blog.postTwitter = "1";
		EditorActivity editor = openEditor(clickOnMain(blog.title, R.id.MainContentFragment_Button_OpenEditor));
		EditorFragment form = fragment(editor);
		// An empty title and body put errors on both fields and start no service.
		Shadows.shadowOf(editor).clickMenuItem(R.id.EditorActivity_Menu_SendNow);
		assertNotNull(form.titleInput.getError());
		assertNotNull(form.bodyInput.getError());
		assertNull(Shadows.shadowOf(app).peekNextStartedService());

		// The editor has already saved a draft row. Its id names the directory draft/<id> where
		// the photo must sit.
		long draftId = new Select().from(DraftArticle.class).<DraftArticle>execute().get(0).getId();
		File photo = new File(app.getFilesDir(), "draft/" + draftId + "/photo.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {1, 2, 3});
		}
		editor.addPhoto(new ImageInfo("file://" + photo.getPath()));
		form.titleInput.setText("タイトル");
		form.bodyInput.setText("本文");
		// The chosen date and time reach the server as createstamp with the seconds set to zero.
		form.onDateTimeSet(new DateTime(2024, 5, 6, 7, 8));
		Shadows.shadowOf(editor).clickMenuItem(R.id.EditorActivity_Menu_SendNow);
		// The first send opens PostTutorialActivity before the post goes on.
		assertEquals(PostTutorialActivity.class.getName(),
				Shadows.shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

		Intent done = post();
		assertEquals(0, done.getIntExtra(ArticlePostService.BROADCAST_RESULT_KEY, -1));
		BlogStore.Article posted = server.store.articlesOf(blog.id).get(0);
		assertEquals("タイトル", posted.subject);
		// The body keeps its text, and the local photo is replaced by a URL under the stub
		// server's /uploads/ path.
		assertTrue(posted.body, posted.body.startsWith("本文") && posted.body.contains(server.origin() + "/uploads/"));
		assertEquals(category.id, posted.categoryId);
		assertEquals("2024-05-06 07:08:00", posted.createstamp);
		assertEquals("1", posted.dispFlag);
		assertEquals("1", posted.postTwitter);
		assertNull(DraftArticle.load(DraftArticle.class, draftId));
		// After a successful post, both the draft row and its photo directory are gone.
		assertFalse(photo.getParentFile().exists());
		Notification success = notificationOf(draftId);
		NotificationDispatchActivity check = Robolectric.buildActivity(NotificationDispatchActivity.class,
				Shadows.shadowOf(success.actions[0].actionIntent).getSavedIntent()).setup().get();
		// The success notification's action opens the article page, formed as the blog's pageUrl
		// plus "article/" plus the article id plus ".html".
		assertEquals(blog.pageUrl + "article/" + posted.id + ".html",
				Shadows.shadowOf(check).getNextStartedActivity().getDataString());
	}

	@Test
	public void articleFromListIsEditedOnServer() throws Exception {
		BlogStore.Article article = server.store.addArticle(blog.id, "記事", "<p>本文</p>");
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class,
				clickOnMain(blog.title, R.id.MainContentFragment_Button_ArticleList)).setup().visible().get();
		ListView rows = list.findViewById(R.id.listView_list);
		// The footer row is counted by the adapter, so the list has loaded only when the count
		// exceeds the footers.
		waitFor(() -> rows.getAdapter().getCount() > rows.getFooterViewsCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		EditorActivity editor = openEditor(Shadows.shadowOf(list).getNextStartedActivity());
		EditorFragment form = fragment(editor);
		assertEquals("記事", form.titleInput.getText().toString());
		form.titleInput.setText("直した記事");
		// Sending as non-disclosure stores the article with dispFlag "0".
		Shadows.shadowOf(editor).clickMenuItem(R.id.EditorActivity_Menu_SendAsNonDisclosure);

		Intent done = post();
		assertEquals(0, done.getIntExtra(ArticlePostService.BROADCAST_RESULT_KEY, -1));
		// The edit updated the existing article instead of adding a second one.
		assertEquals(1, server.store.articles.size());
		assertEquals("直した記事", article.subject);
		assertTrue(article.body, article.body.contains("本文"));
		assertEquals("0", article.dispFlag);
		long draftId = done.getLongExtra(ArticlePostService.BROADCAST_ID_KEY, -1);
		// The notification for an edited article has no actions.
		assertNull(notificationOf(draftId).actions);
	}

	/**
	 * Writes the file's own name as its content, so an upload's bytes tell which file was sent.
	 * For example, "a.jpg" has the bytes of "a.jpg".
	 */
	private File draftFile(long draftId, String name) throws Exception {
		File file = new File(app.getFilesDir(), "draft/" + draftId + "/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(name.getBytes());
		}
		return file;
	}

	/** Saves a draft as the editor does and queues it as the notification's "post again" does. */
	private long queueDraft(String body, boolean withPhoto) throws Exception {
		Article article = new Article();
		article.blogId = blog.id;
		article.subject = "下書き";
		article.body = body;
		// The draft is saved first because its id names the directory the photo must go in. Only
		// then is the image HTML added to the body and the draft updated.
		long draftId = DraftPostHelper.saveDraft(article, new ArrayList<ImageInfo>());
		if (withPhoto) {
			article.body += "\n" + DraftPostHelper.buildImageHtml(
					List.of(new ImageInfo("file://" + draftFile(draftId, "a.jpg").getPath())));
			DraftPostHelper.updateDraft(draftId, article, null);
		}
		DraftPostHelper.queuePost(app, draftId);
		return draftId;
	}

	@Test
	public void draftWithAnEmptyBodyIsPostedAsItIs() throws Exception {
		// An empty body is still posted, with the subject alone.
		long draftId = queueDraft("", false);
		assertEquals(0, post().getIntExtra(ArticlePostService.BROADCAST_RESULT_KEY, -1));
		assertEquals("下書き", server.store.articlesOf(blog.id).get(0).subject);
		assertNull(DraftArticle.findById(draftId));
	}

	@Test
	public void uploadRewritesOnlyLocalImagesOfBody() throws Exception {
		// The body holds a remote image that must stay as it is. The local photo a.jpg must be
		// uploaded.
		long draftId = queueDraft("<p>文</p><a href=\"http://example.jp/b.jpg\"><img src=\"http://example.jp/s_b.jpg\" alt=\"b\"></a>", true);
		// A local image link whose file was never written. It must stay in the body unchanged and
		// never be uploaded.
		String missing = "file://" + app.getFilesDir() + "/draft/" + draftId + "/gone.jpg";
		DraftArticle draft = DraftArticle.findById(draftId);
		draft.body += DraftPostHelper.buildImageHtml(List.of(new ImageInfo(missing)));
		draft.save();

		assertEquals(0, post().getIntExtra(ArticlePostService.BROADCAST_RESULT_KEY, -1));
		BlogStore.Upload upload = server.store.uploads.get(0);
		assertEquals(1, server.store.uploads.size());
		assertEquals("a.jpg", new String(upload.bytes));
		String body = server.store.articlesOf(blog.id).get(0).body;
		// Uploaded images are addressed under origin/uploads/<upload id>/. The thumbnail takes an
		// "s_" prefix, as in s_a.jpg, and alt carries the file name.
		String uploaded = server.origin() + "/uploads/" + upload.id + "/";
		assertTrue(body, body.contains("href=\"" + uploaded + "a.jpg\"") && body.contains("src=\"" + uploaded + "s_a.jpg\"")
				&& body.contains("alt=\"a.jpg\""));
		assertTrue(body, body.contains("href=\"http://example.jp/b.jpg\"") && body.contains(missing)
				&& !body.contains("file://" + app.getFilesDir() + "/draft/" + draftId + "/a.jpg"));
	}

	@Test
	public void eachFailureKeepsDraftWithItsResultAndNotification() throws Exception {
		// Each row holds: photo or not, failure kind, expected result code, and notification
		// title. Codes run 1 for network, 2 for maintenance, 3 for a full disk, and 4 for another
		// error.
		Object[][] cases = { // photo?, failure, result code, notification title
				{true, "network", 1, R.string.notification_post_error}, {false, "network", 1, R.string.notification_post_error},
				{true, "maintenance", 2, R.string.notification_post_maintenance},
				{false, "maintenance", 2, R.string.notification_post_maintenance},
				{true, "diskFull", 3, R.string.notification_post_disk_full},
				{true, "error", 4, R.string.notification_post_error}, {false, "error", 4, R.string.notification_post_error}};
		String origin = server.origin();
		for (Object[] c : cases) {
			// A network case points the API at an address where the connection fails. Every other
			// case restores the stub server, so no address carries over from the case before.
			System.setProperty("blog.api.server", c[1].equals("network") ? "http://127.0.0.1:1" : origin);
			server.maintenance = c[1].equals("maintenance");
			server.diskFull = c[1].equals("diskFull");
			// Only the "error" case makes the next request fail. The count of 0 for the other
			// cases keeps a failure from carrying over between iterations.
			server.failNext(null, c[1].equals("error") ? 1 : 0);
			long draftId = queueDraft("<p>本文</p>", (Boolean) c[0]);
			Intent done = post();
			String label = Arrays.toString(c);
			assertEquals(label, c[2], done.getIntExtra(ArticlePostService.BROADCAST_RESULT_KEY, -1));
			DraftArticle draft = DraftArticle.findById(draftId);
			assertEquals(label, c[2], draft.postResult);
			// After any failure, the draft keeps its result code and is back in state 0.
			assertEquals(label, 0, draft.state);
			Notification notification = notificationOf(draftId);
			assertEquals(label, app.getString((Integer) c[3]), notification.extras.getString(Notification.EXTRA_TITLE));
			// Only the network failure, code 1, leaves actions on its notification.
			assertEquals(label, c[2].equals(1), notification.actions != null);
		}
		// No case published an article, so every failure stopped the post before the article was
		// stored.
		assertTrue(server.store.articles.isEmpty());
	}
}
