package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.api.ApiUrls;
import jp.solvolin.blog.fragment.LoginFragment;

public class LoginActivityTest extends ServerTestBase {

	/** Loads the authorize page as the WebView would: the server's redirect goes to the WebViewClient. */
	private LoginActivity authorize() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
		WebView webView = fragment.getView().findViewById(R.id.webView_contents);
		ShadowWebView shadow = Shadows.shadowOf(webView);
		assertEquals(ApiUrls.AUTHORIZE_URL, shadow.getLastLoadedUrl());
		String query = ApiUrls.AUTHORIZE_URL.substring(ApiUrls.AUTHORIZE_URL.indexOf('?'));
		HttpURLConnection http = (HttpURLConnection) new URL(server.origin() + "/o_auth2/authorize" + query).openConnection();
		http.setInstanceFollowRedirects(false);
		assertEquals(302, http.getResponseCode());
		shadow.getWebViewClient().shouldOverrideUrlLoading(webView, http.getHeaderField("Location"));
		return activity;
	}

	@Test
	public void loginStoresTokenRegistersDeviceAndOpensMain() throws Exception {
		app.getSharedPreferences("pref", 0).edit().putString("gcm_device_token", "old-device").commit();
		server.store.devices.put("old-device", new jp.solvolin.blog.stubserver.BlogStore.Device());
		LoginActivity activity = authorize();

		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		String token = app.getSharedPreferences("pref", 0).getString("access_token", null);
		assertTrue(server.store.tokens.contains(token));
		waitFor(() -> activity.isFinishing());
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String device = FirebaseInstanceId.getInstance().getToken();
		assertEquals(server.store.devices.keySet().toString(), "[" + device + "]");
		assertEquals(device, app.getSharedPreferences("pref", 0).getString("gcm_device_token", null));
	}

	@Test
	public void redirectWithoutTokenStaysOnLogin() throws Exception {
		server.authorizeWithoutToken = true;
		LoginActivity activity = authorize();

		assertNull(app.getSharedPreferences("pref", 0).getString("access_token", null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_error).getVisibility());
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		assertTrue(server.store.devices.isEmpty());
	}
}
