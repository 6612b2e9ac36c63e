/*
 * Drives the blog settings screens against the test server. Each test seeds server.store and logs
 * in, then taps MainActivity's settings button and builds BlogSettingsActivity from the intent
 * that tap started. It waits until a resumed BlogPreferenceFragment fills the container, and
 * open() and editText() then move through sub-screens and text dialogs the way a user does.
 * waitFor polls until server.store or the screen shows each change. startSettings must run before
 * any settings activity is built, since it fills main and settingsIntent.
 */
package jp.solvolin.blog.fragment.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.activity.BlogSettingsActivity;
import jp.solvolin.blog.activity.CategoryEditActivity;
import jp.solvolin.blog.activity.MainActivity;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.settings.BlogSettings;
import jp.solvolin.blog.stubserver.BlogStore;

public class BlogSettingsTest extends ServerTestBase {
	private MainActivity main;
	/**
	 * Used twice: to build BlogSettingsActivity, and as the request intent when that activity's
	 * result is handed back to main.
	 */
	private Intent settingsIntent;

	/** Opens the settings of the selected blog from the main screen's button, as a user does. */
	private BlogSettingsActivity openSettings() {
		startSettings();
		BlogSettingsActivity settings = Robolectric.buildActivity(BlogSettingsActivity.class, settingsIntent).setup().get();
		// setup() has already resumed the activity, so this waits for the fragment in the
		// container; preferences are only looked up once it is there.
		waitFor(() -> current(settings) instanceof BlogPreferenceFragment && current(settings).isResumed());
		return settings;
	}

	/** Taps the main screen's settings button and keeps the intent it starts. */
	private void startSettings() {
		logIn();
		BlogManager.getInstance(app).reload(); // the blogs kept in memory by an earlier test are gone
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> BlogManager.getInstance(app).getSelectedBlog() != null);
		main.findViewById(R.id.MainContentFragment_Button_BlogSetting).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue of started activities,
		// so it must be kept here; a second call would not return it.
		settingsIntent = Shadows.shadowOf(main).getNextStartedActivity();
	}

	private static Fragment current(BlogSettingsActivity settings) {
		return settings.getSupportFragmentManager().findFragmentById(R.id.frameLayout_fragment_container);
	}

	/** Taps a preference of the shown screen and waits for the screen it leads to. */
	private static BasePreferenceFragment open(BlogSettingsActivity settings, int key) {
		// Taken before the tap because the old screen is already resumed: without the identity
		// check the wait below would end at once and return the old fragment.
		Fragment before = current(settings);
		((BasePreferenceFragment) current(settings)).findPreference(settings.getString(key)).performClick();
		waitFor(() -> current(settings) != before && current(settings).isResumed());
		return (BasePreferenceFragment) current(settings);
	}

	/** Edits a text preference through its dialog and presses OK. */
	private static void editText(BasePreferenceFragment screen, int key, String text) {
		((EditTextPreference) screen.findPreference(screen.getString(key))).performClick();
		// Runs the posted main-looper work so the preference's dialog exists before it is fetched.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void settingsShowTheServersValuesAndSendAChange() {
		BlogStore.Blog blog = server.store.addBlog("旅の記録", false, false);
		// With a limit of 1000 this makes 250 used, which the disk-usage summary shows ending in
		// "(25%)".
		blog.totalUploadSize = blog.uploadLimitSize / 4;
		// The blog stores its category by id; the Basic screen has to map "7" to the name "旅行" for
		// the summary checked below.
		server.store.blogCategories.put("7", "旅行");
		blog.settings.put("blog_category_id", "7");
		BlogSettingsActivity settings = openSettings();
		assertTrue(((BasePreferenceFragment) current(settings)).findPreference(settings.getString(R.string.BlogPref_Key_DiskUsage))
				.getSummary().toString().endsWith("(25%)"));

		((BasePreferenceFragment) current(settings)).findPreference(settings.getString(R.string.BlogPref_Key_Category)).performClick();
		assertEquals(CategoryEditActivity.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		BasePreferenceFragment basic = open(settings, R.string.BlogPref_Key_Basic);
		assertEquals("旅の記録", basic.findPreference(settings.getString(R.string.BlogPref_Key_Basic_BlogTitle)).getSummary());
		assertEquals("旅行", basic.findPreference(settings.getString(R.string.BlogPref_Key_Basic_Category)).getSummary());
		editText(basic, R.string.BlogPref_Key_Basic_BlogTitle, "山の記録");
		waitFor(() -> "山の記録".equals(server.store.blog(blog.id).title));
		settings.onBackPressed();
		assertEquals("受け付ける", open(settings, R.string.BlogPref_Key_Article)
				.findPreference(settings.getString(R.string.BlogPref_Key_Article_AcceptComment)).getSummary());

		// Delivers the settings screen's result code to main as if settings had finished; after
		// the title change on the server, main is expected to show the new title.
		Shadows.shadowOf(main).receiveResult(settingsIntent, Shadows.shadowOf(settings).getResultCode(), null);
		waitFor(() -> "山の記録".equals(((TextView) main.findViewById(R.id.MainContentFragment_TextView_Title)).getText().toString()));
	}

	@Test
	public void onlyTheChangedServerSettingIsSent() {
		server.store.addBlog("旅の記録", false, false);
		BlogSettingsActivity settings = openSettings();
		// Changed on the server after the screen loaded its values, so the check below shows that
		// sending the nickname does not write back the stale title.
		server.store.blog("1").title = "別の端末で変えた題";
		SharedPreferences prefs = new BlogSettings(settings, "1").getPreferences();
		// The image size is a device-only setting: no request is made and the result code stays
		// RESULT_CANCELED. commit() writes synchronously, so the check below already sees its
		// effect.
		prefs.edit().putString(settings.getString(R.string.BlogPref_Key_UploadImageSize), "1024").commit();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(settings).getResultCode());
		prefs.edit().putString(settings.getString(R.string.BlogPref_Key_Basic_Nickname), "たびびと").commit();
		waitFor(() -> "たびびと".equals(server.store.blog("1").nickname));
		assertEquals("別の端末で変えた題", server.store.blog("1").title);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(settings).getResultCode());
	}

	@Test
	public void sharedBlogSettingsAreDisabled() {
		server.store.addBlog("みんなのブログ", true, false);
		BlogSettingsActivity settings = openSettings();
		assertEquals(settings.getString(R.string.BlogPref_Toast_DisabledWhenSharedMode), ShadowToast.getTextOfLatestToast());
		assertFalse(((BasePreferenceFragment) current(settings)).findPreference(settings.getString(R.string.BlogPref_Key_Basic)).isEnabled());
	}

	@Test
	public void settingsRecreatedBeforeTheirFirstAnswerAreFetchedAgain() {
		server.store.addBlog("旅の記録", false, false);
		startSettings();
		// While the hook is set, io() work goes to this TestScheduler, which runs nothing until
		// triggerActions(), so neither instance gets its server answer before recreate().
		TestScheduler io = new TestScheduler();
		RxJavaHooks.setOnIOScheduler(scheduler -> io);
		ActivityController<BlogSettingsActivity> controller;
		try {
			controller = Robolectric.buildActivity(BlogSettingsActivity.class, settingsIntent).setup().recreate();
		} finally {
			RxJavaHooks.reset();
		}
		// Runs the held work only now, after the first instance is gone; the recreated activity
		// must still end up with the server's values.
		io.triggerActions();
		BlogSettingsActivity settings = controller.get();
		waitFor(() -> current(settings) instanceof BlogPreferenceFragment && current(settings).isResumed());
		assertEquals("旅の記録", new BlogSettings(settings, "1").getPreferences()
				.getString(settings.getString(R.string.BlogPref_Key_Basic_BlogTitle), null));
	}
}
