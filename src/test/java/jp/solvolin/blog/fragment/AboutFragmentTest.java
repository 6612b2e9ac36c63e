/*
 * Opens the About screen from MainActivity's menu and checks what its preferences do. It checks
 * the version summary, the custom-tab intents for the two document links, the licences dialog, and
 * the way back to the main content. It also checks the contact mail intent with its device and app
 * details, and the toast when no mail app can handle it. Every test calls openAbout first, and
 * closeMain tears the activity down afterwards.
 */
package jp.solvolin.blog.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.solvolin.android.lib.appinfo.AppVersion;
import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.activity.MainActivity;
import jp.solvolin.blog.fragment.dialog.LicensesDialogFragment;

public class AboutFragmentTest extends ServerTestBase {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private AboutFragment about;

	@After
	public void closeMain() {
		// Walks the activity through the rest of its lifecycle so that it does not carry over into
		// the next test.
		controller.pause().stop().destroy();
	}

	/**
	 * Clicks the preference, then drains the main looper so that any posted work runs. Returns the
	 * next activity intent started from main, or null if there was none.
	 */
	private Intent click(String key) {
		Preference preference = about.findPreference(key);
		preference.performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	private void openAbout() {
		logIn();
		// setup() runs create, start and resume, so the menu fragment's views exist.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.MainMenuFragment_Button_About).performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		FragmentManager fm = main.getSupportFragmentManager();
		about = (AboutFragment) fm.findFragmentById(R.id.MainActivity_Content);
		// Exactly one back-stack entry means About was pushed over the main content, so one back
		// press returns to it.
		assertEquals(1, fm.getBackStackEntryCount());
	}

	@Test
	public void aboutShowsVersionAndOpensPolicyTermsAndLicences() {
		openAbout();
		assertEquals("2.6.0", about.findPreference("AboutPref.Key.Version").getSummary());

		// The keys and urls arrays are paired by index.
		String[] keys = {"AboutPref.Key.PrivacyPolicy", "AboutPref.Key.Agreement"};
		String[] urls = {"http://terms.example/article/5425077.html", "http://terms.example/article/5425167.html"};
		for (int i = 0; i < keys.length; i++) {
			Intent tab = click(keys[i]);
			assertEquals(Intent.ACTION_VIEW, tab.getAction());
			assertEquals(urls[i], tab.getDataString());
			// The custom tab takes the app's theme colour as its toolbar colour; 0 is the fallback
			// when the extra is missing.
			assertEquals(main.getResources().getColor(R.color.General_ThemeColor),
					tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
			// A session extra is present, so the intent is a custom-tab launch.
			assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
		}

		click("AboutPref.Key.Licenses");
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("licences_dialog") instanceof LicensesDialogFragment);
		// The dialog's content view holds a ViewGroup whose first TextView names the first
		// licensed library.
		ViewGroup licences = (ViewGroup) ((ViewGroup) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		assertEquals("Android Support Library (support-v4, appcompat-v7, design, preference-v7, customtabs)",
				((TextView) licences.getChildAt(0)).getText().toString());

		main.onBackPressed();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		// Two back presses are needed to get from the licence dialog back to MainContentFragment.
		main.onBackPressed();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.MainActivity_Content) instanceof MainContentFragment);
	}

	@Test
	public void contactMailCarriesDeviceAndVersionElseToast() {
		openAbout();
		Intent mail = click("AboutPref.Key.Contact.Mail");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@mail.example", mail.getDataString());
		// The mail body starts with five empty lines for the user to write in, then a marker line,
		// then the device, OS and app lines.
		assertEquals("\n\n\n\n\n==ここより上に記入してください==\nDevice: " + Build.MANUFACTURER + " " + Build.PRODUCT
				+ "\nOS: Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
				+ "\nApp: ソルボリンブログ (2.6.0/1)", mail.getStringExtra(Intent.EXTRA_TEXT));

		// With checkActivities on, Robolectric refuses intents that no registered activity
		// handles. The mail click therefore finds no app and shows the toast.
		Shadows.shadowOf(app).checkActivities(true);
		click("AboutPref.Key.Contact.Mail");
		assertEquals("メール送信アプリがインストールされていないため処理を中断しました", ShadowToast.getTextOfLatestToast());

		// A context whose package name is not installed. AppVersion falls back to "" and 0 when
		// the package cannot be found.
		ContextWrapper unknown = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "jp.solvolin.unknown";
			}
		};
		assertEquals("", AppVersion.getVersionName(unknown));
		assertEquals(0, AppVersion.getVersionCode(unknown));
	}
}
