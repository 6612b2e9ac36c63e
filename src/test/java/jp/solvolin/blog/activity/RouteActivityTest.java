/*
 * Checks where the launcher's RouteActivity leads. Without a stored token it opens LoginActivity;
 * the test builds that activity from the same intent so it must set up and show. After logIn() it
 * starts RegistrationIntentService and then MainActivity. The test runs that service by hand and
 * waits for the device to reach the stub store.
 */
package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.services.RegistrationIntentService;

public class RouteActivityTest extends ServerTestBase {

	@Test
	public void launcherWithoutTokenOpensLogin() {
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
		Intent next = Shadows.shadowOf(route).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Building and showing the login screen from the route's intent checks that the intent is
		// complete enough to start it.
		Robolectric.buildActivity(LoginActivity.class, next).setup().visible();
	}

	@Test
	public void launcherWhenLoggedInRegistersDeviceAndOpensMain() {
		logIn();
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
		Intent service = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
		// Robolectric records started services without running them, so the test creates the
		// service and calls onStartCommand itself.
		Robolectric.buildService(RegistrationIntentService.class, service).create().get().onStartCommand(service, 0, 1);
		String device = FirebaseInstanceId.getInstance().getToken();
		// Registration finishes asynchronously, so the test polls until the Firebase token appears
		// as a device in the stub store.
		waitFor(() -> server.store.devices.containsKey(device));
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(route).getNextStartedActivity().getComponent().getClassName());
	}
}
