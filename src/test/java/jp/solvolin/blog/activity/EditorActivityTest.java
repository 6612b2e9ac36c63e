/*
 * Drives EditorActivity opened from the main screen's new-article button, against the stub
 * server's categories and blog settings. Tests cover several paths: title, category, date and
 * Twitter choices stored in the draft on leaving. They also cover category loading under different
 * RxJava IO schedulers and the rich editor's spans turned into HTML. Photos from the gallery, the
 * media store and the camera are resized into the draft's file folder. Helpers drive dialogs, the
 * activity lifecycle around pickers, and idling of the main looper. Each helper expects openEditor
 * to have set controller and editor.
 */
package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.style.StyleSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.datasets.DraftArticle;
import jp.solvolin.blog.fragment.richeditor.SolvolinImageSpan;
import jp.solvolin.blog.stubserver.BlogStore;

public class EditorActivityTest extends ServerTestBase {
	private BlogStore.Blog blog;
	private BlogStore.Category travel;
	private ActivityController<EditorActivity> controller;
	private EditorActivity editor;

	/**
	 * enableTwitter is set so the Twitter switch can be turned on; one test clears it. The two
	 * categories are what openEditor waits for in the spinner.
	 */
	@Before
	public void seed() {
		logIn();
		blog = server.store.addBlog("ブログ", false, false);
		blog.enableTwitter = 1;
		server.store.addCategory(blog.id, "日記");
		travel = server.store.addCategory(blog.id, "旅行");
	}

	/** Taps the main screen's new-article button and opens the editor it starts. */
	private Intent tapNewArticle() {
		return clickOnMain(blog.title, R.id.MainContentFragment_Button_OpenEditor);
	}

	/**
	 * Categories arrive from the server asynchronously, so the editor counts as ready once the
	 * spinner holds both.
	 */
	private void openEditor() {
		controller = Robolectric.buildActivity(EditorActivity.class, tapNewArticle()).setup().visible();
		editor = controller.get();
		Spinner spinner = editor.findViewById(R.id.EditorActivity_Spinner_Category);
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
	}

	/** Opens a new article's rich editor from its body field, with the text in it. */
	private EditText openRichEditor(String text) {
		openEditor();
		// Tapping the body field opens the rich editor fragment, whose text field is then filled.
		click(R.id.EditorActivity_EditText_Article);
		EditText rich = editor.findViewById(R.id.RichEditorFragment_EditText);
		rich.setText(text);
		return rich;
	}

	/**
	 * The editor saves or discards its draft while leaving, so tests read drafts() only after
	 * this.
	 */
	private void leave() {
		editor.onBackPressed();
		controller.pause().stop().destroy();
	}

	/**
	 * Reads every DraftArticle row, and most tests expect exactly one.
	 */
	private static List<DraftArticle> drafts() {
		return new Select().from(DraftArticle.class).execute();
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
		// Idling runs the work that the click posted to the main thread before the caller checks
		// results.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses the gallery in the add-photo dialog; the editor stops while the picker shows and gets the picture back. */
	private AlertDialog pickFromGallery(int buttonId, File picture) {
		return pickFromGallery(buttonId, Uri.fromFile(picture));
	}

	private AlertDialog pickFromGallery(int buttonId, Uri picture) {
		click(buttonId);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the add-photo dialog is the gallery; the camera tests use item 1.
		choice.getListView().performItemClick(null, 0, 0);
		Intent pick = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		returnFrom(pick, new Intent().setData(picture));
		return choice;
	}

	/** The editor is paused and stopped while another app shows, then gets its result and resumes. */
	private void returnFrom(Intent request, Intent result) {
		// Pausing and stopping before the result, then resuming after it, follows the order the
		// platform uses when a picker covers the editor.
		controller.pause().stop().start();
		Shadows.shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
		controller.resume();
	}

	/**
	 * month is zero-based, as in DatePickerDialog.updateDate: chooseDate(2030, 2, 15, 9, 5) is
	 * shown as March 15, 9:05. Confirming the date opens the time dialog, which is then the latest
	 * dialog.
	 */
	private void chooseDate(int year, int month, int day, int hour, int minute) {
		click(R.id.EditorActivity_TextView_Timestamp);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		confirm(date);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		confirm(time);
	}

	private String shownDate() {
		return ((TextView) editor.findViewById(R.id.EditorActivity_TextView_Timestamp)).getText().toString();
	}

	/**
	 * Resized photos are written under filesDir/draft/<draft id>, and this expects a single file
	 * there.
	 */
	private File onlyDraftFile() {
		File[] files = new File(app.getFilesDir(), "draft/" + drafts().get(0).getId()).listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	private static int widthOf(File image) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only the image size is read, and no bitmap is returned.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getPath(), options);
		return options.outWidth;
	}

	/**
	 * Takes the framework AlertDialog, which DatePickerDialog, TimePickerDialog and the Twitter
	 * prompt extend, not the support-library dialog used for photo choices.
	 */
	private static void confirm(android.app.AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newArticleTakesTitleCategoryDateAndTwitterAndIsSavedOnLeaving() {
		openEditor();
		((EditText) editor.findViewById(R.id.EditorActivity_EditText_Title)).setText("タイトル");
		((Spinner) editor.findViewById(R.id.EditorActivity_Spinner_Category)).setSelection(1);
		((CheckBox) editor.findViewById(R.id.EditorActivity_Switch_PostTwitter)).setChecked(true);
		// Month 2 is March, which the timestamp view shows.
		chooseDate(2030, 2, 15, 9, 5);
		assertEquals("2030年3月15日 9時5分", shownDate());

		leave();
		assertEquals("下書きに保存しました", ShadowToast.getTextOfLatestToast());
		// Spinner position 1 is the second category added in seed, travel, and the checked switch
		// is stored as 1.
		DraftArticle draft = drafts().get(0);
		assertEquals("タイトル", draft.subject);
		assertEquals(travel.id, draft.categoryId);
		assertEquals("2030-03-15T09:05:00", draft.createStamp);
		assertEquals(1, draft.postTwitter);
	}

	@Test
	public void categoriesAnsweredBeforeTheEditorSubscribesStillFillIt() {
		// With the immediate scheduler the category request completes during subscription. The
		// test passes if openEditor still sees both categories.
		RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
		try {
			openEditor();
		} finally {
			// Restores the default hooks even if opening fails, so other tests get the normal IO
			// scheduler.
			RxJavaHooks.reset();
		}
	}

	@Test
	public void categoriesLoadedWhileTheEditorWasPausedStillFillIt() {
		Intent intent = tapNewArticle();
		// The TestScheduler keeps the category request from running until triggerActions, after
		// the pause and resume. The answer therefore arrives once the editor has been paused.
		TestScheduler io = new TestScheduler();
		RxJavaHooks.setOnIOScheduler(scheduler -> io);
		try {
			controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
			controller.pause();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			controller.resume();
			io.triggerActions();
		} finally {
			RxJavaHooks.reset();
		}
		Spinner spinner = controller.get().findViewById(R.id.EditorActivity_Spinner_Category);
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
		// No dialog may remain showing after the late answer.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
	}

	@Test
	public void twitterOnABlogWithoutTwitterOffersTheServiceSettings() {
		blog.enableTwitter = 0;
		openEditor();
		// The blog has Twitter off, so tapping the label leaves the switch off and shows a prompt.
		// Its positive button opens the service settings page for this blog by ACTION_VIEW.
		click(R.id.EditorActivity_TextView_PostTwitter);
		assertFalse(((CheckBox) editor.findViewById(R.id.EditorActivity_Switch_PostTwitter)).isChecked());
		confirm((android.app.AlertDialog) ShadowDialog.getLatestDialog());
		Intent settings = Shadows.shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, settings.getAction());
		assertEquals(blog.id, settings.getData().getQueryParameter("blog_id"));
		assertTrue(settings.getData().getQueryParameter("now_url").endsWith("/cms/settings/services/edit/input"));

		// Twitter is turned on at the service's settings; back in the editor a second tap turns the switch on.
		blog.enableTwitter = 1;
		// The restart cycle makes the editor reload the blog, so the enabled setting is picked up
		// before the second tap.
		controller.pause().stop().restart().resume();
		waitFor(() -> editor.blog.isTwitterEnabled());
		click(R.id.EditorActivity_TextView_PostTwitter);
		assertTrue(((CheckBox) editor.findViewById(R.id.EditorActivity_Switch_PostTwitter)).isChecked());
	}

	@Test
	public void leavingAnUntouchedNewArticleDeletesItsDraft() {
		openEditor();
		// A new article already has a draft row while open; an unchanged one is deleted on
		// leaving, with no save toast.
		assertEquals(1, drafts().size());
		leave();
		assertEquals(0, drafts().size());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void categoriesThatCannotBeLoadedCloseTheEditor() {
		Intent intent = tapNewArticle();
		// Without the stored access token, the category request fails, so the editor shows a toast
		// and finishes.
		app.getSharedPreferences("pref", 0).edit().remove("access_token").commit();
		editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
		waitFor(() -> editor.isFinishing());
		assertEquals("カテゴリの取得に失敗しました", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void richEditorStylesTheSelectionAndHandsBackHtml() {
		EditText rich = openRichEditor("abcdef");
		// Styles overlap on "abcdef": bold 0-2, italic 1-4, underline 4-5 and strike 5-6. So a is
		// bold, b is bold and italic, cd is italic, e is underlined and f is struck. The expected
		// HTML follows that order.
		rich.setSelection(0, 2);
		click(R.id.CommandPaletteFragment_Button_Bold);
		rich.setSelection(1, 4);
		click(R.id.CommandPaletteFragment_Button_Italic);
		rich.setSelection(4, 5);
		click(R.id.CommandPaletteFragment_Button_Underline);
		rich.setSelection(5, 6);
		click(R.id.CommandPaletteFragment_Button_Strike);
		click(R.id.CommandPaletteFragment_Button_Close);
		// Closing the palette puts only plain text into the body field, while the draft body below
		// keeps the HTML.
		assertEquals("abcdef", ((EditText) editor.findViewById(R.id.EditorActivity_EditText_Article)).getText().toString());

		leave();
		assertEquals("<strong>a</strong><strong><em>b</em></strong><em>cd</em>"
				+ "<span style=\"text-decoration: underline;\">e</span>"
				+ "<span style=\"text-decoration: line-through;\">f</span>", drafts().get(0).body);
	}

	@Test
	public void richEditorSplitsAStyleAtANewLineAndItsPhotoHintIsNoClick() {
		EditText rich = openRichEditor("abcd");
		rich.setSelection(0, 4);
		click(R.id.CommandPaletteFragment_Button_Bold);
		rich.setSelection(2);
		// Bold covers all of "abcd". A newline at 2 gives "ab\ncd", so the span is expected to
		// split into 0-2 and 3-5 and not cover the newline.
		rich.getText().insert(2, "\n");
		List<String> bold = new ArrayList<>();
		for (StyleSpan span : rich.getText().getSpans(0, rich.length(), StyleSpan.class))
			bold.add(rich.getText().getSpanStart(span) + "-" + rich.getText().getSpanEnd(span));
		// Span order from getSpans is not fixed, so the ranges are sorted before comparing.
		bold.sort(null);
		assertEquals(List.of("0-2", "3-5"), bold);
		// performLongClick returns true only when a long-click handler consumed the event.
		assertTrue(editor.findViewById(R.id.CommandPaletteFragment_Button_Photo).performLongClick());
	}

	/** A gallery answering from the media store: one row with the picture's path, its cursors counted when closed. */
	public static class MediaStoreProvider extends ContentProvider {
		static String path;
		static int open;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns) {
				@Override
				public void close() {
					// isClosed guards against double counting, so a cursor closed twice lowers
					// open only once.
					if (!isClosed())
						open--;
					super.close();
				}
			};
			// MatrixCursor.addRow needs exactly one value per requested column, so the editor's
			// query must ask for two columns.
			cursor.addRow(new Object[] {path, 0});
			open++;
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void mediaStorePhotoIsResizedAndItsCursorClosed() throws Exception {
		// Both statics are reset here because other tests in the same JVM may have changed them.
		MediaStoreProvider.path = writeImage("media.jpg", 1600, 1200).getPath();
		MediaStoreProvider.open = 0;
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		openEditor();
		pickFromGallery(R.id.EditorActivity_Button_AddPhoto, Uri.parse("content://media/external/images/media/1"));
		LinearLayout strip = editor.findViewById(R.id.EditorActivity_LinearLayout_PhotoList);
		waitFor(() -> strip.getChildCount() == 2);
		// The 1600 px wide image comes out 640 px wide in the draft, and open back at 0 means
		// every cursor the editor opened was closed.
		assertEquals(640, widthOf(onlyDraftFile()));
		assertEquals(0, MediaStoreProvider.open);
	}

	@Test
	public void photoPickedAfterRecreationWithTheRichEditorClosedIsAdded() throws Exception {
		File picture = writeImage("picked.jpg", 1280, 960);
		EditText rich = openRichEditor("ab");
		rich.setSelection(1);
		pickFromGallery(R.id.CommandPaletteFragment_Button_Photo, picture);
		// One image span means the photo reached the rich editor before it was closed.
		waitFor(() -> rich.getText().getSpans(0, rich.length(), SolvolinImageSpan.class).length == 1);
		click(R.id.CommandPaletteFragment_Button_Close);

		// After recreation, a gallery result from the main add-photo button must still go into the
		// photo strip, not to the closed rich editor.
		controller.recreate();
		editor = controller.get();
		pickFromGallery(R.id.EditorActivity_Button_AddPhoto, writeImage("second.jpg", 800, 600));
		LinearLayout strip = editor.findViewById(R.id.EditorActivity_LinearLayout_PhotoList);
		waitFor(() -> strip.getChildCount() == 2);
	}

	@Test
	public void galleryAndCameraPhotosAreResizedIntoTheDraftAndKeepTheChosenDate() throws Exception {
		File picture = writeImage("picked.jpg", 1600, 1200);
		openEditor();
		pickFromGallery(R.id.EditorActivity_Button_AddPhoto, picture);
		LinearLayout strip = editor.findViewById(R.id.EditorActivity_LinearLayout_PhotoList);
		// The tests read a strip of two children as one added photo and three as two.
		waitFor(() -> strip.getChildCount() == 2);
		File picked = onlyDraftFile();
		assertEquals(640, widthOf(picked));
		// Month 4 is May, so the date shown after the camera photo must still be May 5, 10:10.
		chooseDate(2025, 4, 5, 10, 10);

		// With storage permission already granted, choosing the camera starts the capture at once.
		Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(R.id.EditorActivity_Button_AddPhoto);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent capture = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
		Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The test writes the shot to the capture's EXTRA_OUTPUT path and returns no data, so the
		// editor must read the file from that path.
		assertTrue(writeImage("shot.jpg", 1200, 1600).renameTo(new File(output.getPath())));
		returnFrom(capture, null);
		waitFor(() -> strip.getChildCount() == 3);
		assertEquals("2025年5月5日 10時10分", shownDate());

		leave();
		DraftArticle draft = drafts().get(0);
		assertEquals("2025-05-05T10:10:00", draft.createStamp);
		// Both photos are stored in the draft's folder. The body lists each one as an li item, and
		// the gallery one points to its resized file.
		assertEquals(2, new File(app.getFilesDir(), "draft/" + draft.getId()).listFiles().length);
		assertTrue(draft.body, draft.body.contains("<li><a href=\"file://" + picked.getPath() + "\""));
		assertEquals(draft.body, 2, draft.body.split("<li>").length - 1);
	}

	@Test
	public void askSettingAsksTheSizeAndThePalettePutsThePhotoInline() throws Exception {
		File picture = writeImage("picked.jpg", 1280, 960);
		// The prompt upload-size value makes the editor ask for a size after the picture is
		// picked.
		app.getSharedPreferences("BlogSettings_" + blog.id, 0).edit()
				.putString(app.getString(R.string.BlogPref_Key_UploadImageSize), "prompt").commit();
		EditText rich = openRichEditor("ab");
		rich.setSelection(1);
		AlertDialog choice = pickFromGallery(R.id.CommandPaletteFragment_Button_Photo, picture);
		// The photo-source dialog stays the latest one until the size dialog replaces it.
		waitFor(() -> ShadowDialog.getLatestDialog() != choice);
		AlertDialog size = (AlertDialog) ShadowDialog.getLatestDialog();
		// Size item 1 gives a 1024 px wide file from the 1280 px picture.
		size.getListView().performItemClick(null, 1, 1);
		size.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rich.getText().getSpans(0, rich.length(), SolvolinImageSpan.class).length == 1);
		// The image span is placed at the cursor position set before picking, 1.
		assertEquals(1, rich.getText().getSpanStart(rich.getText().getSpans(0, rich.length(), SolvolinImageSpan.class)[0]));
		assertEquals(1024, widthOf(onlyDraftFile()));
	}

	@Test
	public void cameraPhotoIsAddedAfterStoragePermission() throws Exception {
		openEditor();
		click(R.id.EditorActivity_Button_AddPhoto);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Without the storage permission, choosing the camera requests it first, and the capture
		// starts only from onRequestPermissionsResult.
		assertEquals(permission, Shadows.shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
		Shadows.shadowOf(app).grantPermissions(permission);
		// Result code 0 is PackageManager.PERMISSION_GRANTED.
		editor.onRequestPermissionsResult(0, new String[] {permission}, new int[] {0});
		Intent capture = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
		Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File shot = new File(output.getPath());
		assertTrue(writeImage("shot.jpg", 800, 600).renameTo(shot));
		// The result goes straight to the editor without the lifecycle steps that returnFrom adds.
		Shadows.shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
		LinearLayout strip = editor.findViewById(R.id.EditorActivity_LinearLayout_PhotoList);
		waitFor(() -> strip.getChildCount() == 2);
		assertEquals(640, widthOf(onlyDraftFile()));
	}
}
