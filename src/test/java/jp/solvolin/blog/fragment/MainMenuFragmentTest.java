/*
 * Checks MainMenuFragment's buttons inside MainActivity. Logout asks for confirmation. Cancelling
 * does nothing. Confirming clears the access token, starts UnregistrationIntentService to remove
 * the device from the server, finishes and routes through RouteActivity to LoginActivity. The link
 * buttons open browser URLs and send tracker events, and creating a new blog makes the menu
 * re-sync when the activity resumes. launch waits for the startup blog-list sync so that it does
 * not race the test.
 */
package jp.solvolin.blog.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.SolvolinBlogApplication;
import jp.solvolin.blog.activity.LoginActivity;
import jp.solvolin.blog.activity.MainActivity;
import jp.solvolin.blog.activity.RouteActivity;
import jp.solvolin.blog.api.ApiUrls;
import jp.solvolin.blog.services.UnregistrationIntentService;
import jp.solvolin.blog.stubserver.BlogStore;

public class MainMenuFragmentTest extends ServerTestBase {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void launch() {
		logIn();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The startup blog-list sync writes this preference when it finishes, so waiting for it
		// keeps later checks from racing that sync.
		waitFor(() -> app.getSharedPreferences("pref", 0).contains("blog_list_last_update_time"));
	}

	@After
	public void closeMain() {
		controller.pause().stop().destroy();
	}

	/**
	 * Taps logout, then presses the given button in the confirmation dialog. The looper is idled
	 * after each step so that showing and handling the dialog both run.
	 */
	private void logoutAnd(int button) {
		main.findViewById(R.id.MainMenuFragment_Button_Logout).performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void logoutUnregistersDeviceClearsTokenAndReturnsToLogin() {
		launch();
		// The device token is stored both locally and on the server, so the test can see
		// unregistration remove it.
		app.getSharedPreferences("pref", 0).edit().putString("gcm_device_token", "device-1").commit();
		server.store.devices.put("device-1", new BlogStore.Device());
		ShadowApplication shadowApp = Shadows.shadowOf(app);
		// Drops services started during launch, so the next checks see only what logout starts.
		shadowApp.clearStartedServices();
		logoutAnd(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowApp.getNextStartedService());
		assertFalse(main.isFinishing());

		logoutAnd(DialogInterface.BUTTON_POSITIVE);
		Intent service = shadowApp.getNextStartedService();
		assertEquals(UnregistrationIntentService.class.getName(), service.getComponent().getClassName());
		assertNull(app.getSharedPreferences("pref", 0).getString("access_token", null));
		// Robolectric only records started services, so the service is built and its
		// onStartCommand is called by hand.
		Robolectric.buildService(UnregistrationIntentService.class, service).create().get().onStartCommand(service, 0, 1);
		waitFor(() -> server.store.devices.isEmpty());
		assertTrue(main.isFinishing());

		Intent route = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		RouteActivity routed = Robolectric.buildActivity(RouteActivity.class, route).setup().get();
		// Once logout has cleared the token, RouteActivity sends the user on to LoginActivity.
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(routed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void linksOpenBrowserSendEventsAndNewBlogResyncs() {
		launch();
		int[] buttons = {R.id.MainMenuFragment_Button_CreateNewBlog, R.id.MainMenuFragment_Button_Account, R.id.MainMenuFragment_Button_Help};
		// The buttons, urls and actions arrays are paired by index.
		String[] urls = {ApiUrls.REGISTER_URL, "https://account.example/pages/my/home/", "http://help.example/"};
		String[] actions = {"CreateNewBlog", "MyAccount", "Help"};
		List<Map<String, String>> hits = ((SolvolinBlogApplication) app).getTracker().getSentHits();
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent browser = Shadows.shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(urls[i], browser.getDataString());
			// Each click's tracker hit is the last one sent, with category "MainMenu" under &ec
			// and the button's action under &ea.
			assertEquals("MainMenu", hits.get(hits.size() - 1).get("&ec"));
			assertEquals(actions[i], hits.get(hits.size() - 1).get("&ea"));
		}

		server.store.addBlog("作ったブログ", false, false);
		main.findViewById(R.id.MainMenuFragment_Button_CreateNewBlog).performClick();
		// Pausing and resuming after "create new blog" makes the menu reload the blog list, which
		// now shows the blog just added on the server.
		controller.pause().resume();
		ViewGroup blogs = main.findViewById(R.id.MainMenuFragment_LinearLayout_NormalBlogList);
		waitFor(() -> blogs.getChildCount() == 1);
	}
}
