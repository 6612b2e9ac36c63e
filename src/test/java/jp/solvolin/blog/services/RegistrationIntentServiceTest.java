/*
 * Checks that push registration runs at start-up and is redone when the token changes.
 * RouteActivity, started after logIn, starts the registration service, and Results records the
 * IntHolder values it posts (1 then 0). The stored token must be registered with announce on.
 * After onTokenRefresh, the old device must be gone and the new token registered.
 */
package jp.solvolin.blog.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.activity.RouteActivity;
import jp.solvolin.blog.datasets.PreferenceHelper;
import jp.solvolin.blog.state.IntHolder;

public class RegistrationIntentServiceTest extends ServerTestBase {

	/** Keeps the values of the registration's IntHolder events. */
	public static class Results {
		final List<Integer> values = new ArrayList<>();

		@Subscribe
		public void onEvent(IntHolder holder) {
			values.add(holder.value);
		}
	}

	@Test
	public void refreshedTokenReplacesTheRegisteredOne() throws Exception {
		logIn();
		Results results = new Results();
		EventBus.getDefault().register(results);
		try {
			Robolectric.buildActivity(RouteActivity.class).setup();
			runStartedService();
		} finally {
			EventBus.getDefault().unregister(results);
		}
		assertEquals(List.of(1, 0), results.values);
		String first = PreferenceHelper.getGcmDeviceToken(app);
		assertTrue(server.store.devices.get(first).announce);

		// Deleting the instance id makes the next token differ from first; were they equal, the
		// containsKey(first) check would fail.
		FirebaseInstanceId.getInstance().deleteInstanceId();
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		runStartedService();
		String second = PreferenceHelper.getGcmDeviceToken(app);
		assertFalse(server.store.devices.containsKey(first));
		assertTrue(server.store.devices.get(second).announce);
		assertEquals(FirebaseInstanceId.getInstance().getToken(), second);
	}
}
