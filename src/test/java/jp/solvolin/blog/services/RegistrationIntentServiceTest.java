package jp.solvolin.blog.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.activity.RouteActivity;
import jp.solvolin.blog.datasets.PreferenceHelper;

public class RegistrationIntentServiceTest extends ServerTestBase {

	@Test
	public void refreshedTokenReplacesTheRegisteredOne() throws Exception {
		logIn();
		Robolectric.buildActivity(RouteActivity.class).setup();
		runStartedService();
		String first = PreferenceHelper.getGcmDeviceToken(app);
		assertTrue(server.store.devices.get(first).announce);

		FirebaseInstanceId.getInstance().deleteInstanceId();
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		runStartedService();
		String second = PreferenceHelper.getGcmDeviceToken(app);
		assertFalse(server.store.devices.containsKey(first));
		assertTrue(server.store.devices.get(second).announce);
		assertEquals(FirebaseInstanceId.getInstance().getToken(), second);
	}
}
