/*
 * Checks the share target. ShareActivity gets an ACTION_SEND intent, shows a blog chooser, and
 * starts EditorActivity with the shared subject, text or image. Without a login it asks the user
 * to log in and finishes instead. shareAndPickBlog is the common path: it waits for the chooser,
 * picks its only row, builds the editor from the started intent, and waits for the editor's
 * categories. @Before seeds a stopped blog and an active blog with one category.
 */
package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.stubserver.BlogStore;

public class ShareActivityTest extends ServerTestBase {
	private BlogStore.Blog blog;

	@Before
	public void seed() {
		logIn();
		// The stopped blog is there to prove the chooser leaves it out: the chooser must offer one
		// row, not two.
		server.store.addBlog("停止中のブログ", false, true);
		blog = server.store.addBlog("ブログ", false, false);
		server.store.addCategory(blog.id, "日記");
	}

	/** Shares the intent, picks the only blog offered (the stopped one is left out) and opens the editor it starts. */
	private EditorActivity shareAndPickBlog(Intent send) {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, chooser.getListView().getAdapter().getCount());
		// A null view with position 0 is enough for the list's click listener to pick the only
		// blog.
		chooser.getListView().performItemClick(null, 0, 0);
		Intent next = Shadows.shadowOf(share).getNextStartedActivity();
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, next).setup().visible().get();
		// The category spinner gets its adapter only when the categories arrive from the stub
		// server.
		waitFor(() -> ((Spinner) editor.findViewById(R.id.EditorActivity_Spinner_Category)).getAdapter() != null);
		// The editor's subtitle names the chosen blog, which confirms the pick was passed along.
		assertEquals("ブログ", editor.getSupportActionBar().getSubtitle());
		return editor;
	}

	@Test
	public void sharedTextOpensTheEditorWithSubjectAndText() {
		EditorActivity editor = shareAndPickBlog(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "共有された件名").putExtra(Intent.EXTRA_TEXT, "共有された本文"));
		assertEquals("共有された件名", ((EditText) editor.findViewById(R.id.EditorActivity_EditText_Title)).getText().toString());
		assertEquals("共有された本文", ((EditText) editor.findViewById(R.id.EditorActivity_EditText_Article)).getText().toString());
	}

	@Test
	public void sharedImageIsAddedAsAPickedPhoto() throws Exception {
		Uri stream = Uri.parse("content://jp.example.gallery/images/7");
		// Any read of this Uri through the content resolver returns the bytes of an 800 by 600
		// image the test wrote. No real provider is involved.
		Shadows.shadowOf(app.getContentResolver()).registerInputStream(stream,
				new FileInputStream(writeImage("shared.png", 800, 600)));
		EditorActivity editor = shareAndPickBlog(new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, stream));
		LinearLayout strip = editor.findViewById(R.id.EditorActivity_LinearLayout_PhotoList);
		// The strip reaches two children once the shared image has been added to it.
		waitFor(() -> strip.getChildCount() == 2);
		File[] drafts = new File(app.getFilesDir(), "draft").listFiles();
		assertEquals(1, drafts.length);
		// One draft directory holding one file shows that the shared image was copied into the
		// draft's own storage.
		assertEquals(1, drafts[0].list().length);
	}

	@Test
	public void withoutLoginItAsksToLogIn() {
		// Removing the stored token puts the app in the logged-out state for this test only.
		app.getSharedPreferences("pref", 0).edit().remove("access_token").commit();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "本文")).setup().get();
		assertEquals("ログインしてから共有してください", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		assertTrue(share.isFinishing());
	}

	@Test
	public void screenTurnedOffAndOnWhileTheChooserShowsKeepsOneChooser() {
		ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "本文")).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// This is the lifecycle of the screen going off and on: the activity is stopped and
		// restarted, not recreated.
		share.pause().stop().restart().resume();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The set counts each dialog once, and only dialogs still showing count. A second chooser
		// opened on resume would make the count 2.
		assertEquals(1, new HashSet<>(ShadowDialog.getShownDialogs()).stream().filter(Dialog::isShowing).count());
	}
}
