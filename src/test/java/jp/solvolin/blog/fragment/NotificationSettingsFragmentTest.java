/*
 * Checks NotificationSettingsFragment's switches, one for each of the user's own blogs plus one
 * for announcements, against the device state on the server. The switches start from the server's
 * answer even when local preferences differ. Each click subscribes or unsubscribes on the server.
 * A failed subscribe request flips the switch back. openSettings must run before showSettings,
 * because the device has to be registered before the screen loads.
 */
package jp.solvolin.blog.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.activity.MainActivity;
import jp.solvolin.blog.datasets.PreferenceHelper;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.services.RegistrationIntentService;
import jp.solvolin.blog.stubserver.BlogStore;

public class NotificationSettingsFragmentTest extends ServerTestBase {
	private NotificationSettingsFragment settings;
	/**
	 * The device entry on the server; the tests change it and watch it change.
	 */
	private BlogStore.Device device;

	/** Logs in with two own blogs and a shared one, registers the device, opens the drawer's push settings. */
	private void openSettings() {
		server.store.addBlog("旅の記録", false, false);
		server.store.addBlog("山の記録", false, false);
		server.store.addBlog("みんなのブログ", true, false);
		logIn();
		// Runs the registration service synchronously, which registers this device on the server
		// under the token saved in preferences.
		Robolectric.buildIntentService(RegistrationIntentService.class, RegistrationIntentService.createIntent(app))
				.create().handleIntent();
		device = server.store.devices.get(PreferenceHelper.getGcmDeviceToken(app));
		// Blog "2" is left unsubscribed, so its switch starts off.
		device.blogIds.remove("2");
	}

	private void showSettings() {
		BlogManager.getInstance(app).reload(); // the blogs kept in memory by an earlier test are gone
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> BlogManager.getInstance(app).getSelectedBlog() != null);
		main.findViewById(R.id.MainMenuFragment_Button_Notification).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.MainActivity_Content) instanceof NotificationSettingsFragment);
		settings = (NotificationSettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.MainActivity_Content);
	}

	private SwitchPreferenceCompat blog(String id) {
		return (SwitchPreferenceCompat) settings.findPreference("AppPref.Key.Notification.Blog." + id);
	}

	private SwitchPreferenceCompat announcement() {
		return (SwitchPreferenceCompat) settings.findPreference("AppPref.Key.Notification.Announcement");
	}

	@Test
	public void switchesFollowAndChangeTheServersState() {
		openSettings();
		showSettings();
		// Shared blog "3" gets no switch at all.
		waitFor(() -> blog("1").isChecked() && announcement().isChecked());
		assertFalse(blog("2").isChecked());
		assertNull(blog("3"));

		blog("2").performClick();
		waitFor(() -> device.blogIds.contains("2"));
		blog("1").performClick();
		waitFor(() -> !device.blogIds.contains("1"));
		announcement().performClick();
		waitFor(() -> !device.announce);

		// The failed request comes from switching blog "1" back on. The switch shows on at once
		// and then turns off when the request fails.
		server.failNext("/api/v1/mobile_device/subscribe", 1);
		blog("1").performClick();
		assertTrue(blog("1").isChecked());
		waitFor(() -> !blog("1").isChecked());
	}

	@Test
	public void eachServerAnswerSetsItsOwnSwitches() {
		openSettings();
		device.announce = false;
		// The local preference says on while the server says off, and the switch follows the
		// server.
		app.getSharedPreferences("_PushNotificationSetting", 0).edit().putBoolean("AppPref.Key.Notification.Announcement", true)
				.commit();
		showSettings();
		waitFor(() -> blog("1").isChecked() && !announcement().isChecked());
	}
}
