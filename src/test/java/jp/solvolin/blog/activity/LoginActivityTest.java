/*
 * Drives LoginActivity's sign-in flow against the base class's stub server. authorize() stands in
 * for the real WebView. It checks that the login fragment's WebView loaded the authorize URL. It
 * sends the same query to the stub server without following redirects. It then gives the callback
 * from the Location header to the WebViewClient, and if the client lets the load go ahead,
 * loadFails reports the scheme error a device would. The tests then check the stored token, the
 * device registration, the error panel with its retry button, and a recreated activity. The shared
 * webView field must be set before loadFails reads its client.
 */
package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import rx.Subscriber;
import rx.internal.operators.OnSubscribeTimerOnce;
import rx.plugins.RxJavaHooks;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.api.ApiUrls;
import jp.solvolin.blog.fragment.LoginFragment;

public class LoginActivityTest extends ServerTestBase {

	/**
	 * Set by authorize() or by a test before loadFails runs, because loadFails reaches the
	 * WebViewClient through this view.
	 */
	private WebView webView;

	/** Reports the failed load of a URL to the WebViewClient as the WebView does. */
	private void loadFails(String url, boolean mainFrame) {
		// The request and error are minimal implementations. Only the URL and the main-frame flag
		// vary. The error is always an unsupported scheme, which is what the WebView gives for a
		// custom callback scheme.
		Shadows.shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		}, new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_UNSUPPORTED_SCHEME; }
			public CharSequence getDescription() { return "net::ERR_UNKNOWN_URL_SCHEME"; }
		});
	}

	/**
	 * Loads the authorize page as the WebView would (in an activity recreated first, if asked): the
	 * server's redirect goes to the WebViewClient, and the callback it lets load fails for its scheme.
	 */
	private LoginActivity authorize(boolean recreated) throws Exception {
		// setup() takes the activity through create, start and resume, so the fragment's view and
		// its first loadUrl exist before the assertions.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		// After recreation the fragment is still looked up by the tag "login". The assertions
		// below therefore also check that the restored fragment loads the authorize URL again.
		if (recreated)
			controller.recreate();
		LoginActivity activity = controller.get();
		LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
		webView = fragment.getView().findViewById(R.id.webView_contents);
		ShadowWebView shadow = Shadows.shadowOf(webView);
		assertEquals(ApiUrls.AUTHORIZE_URL, shadow.getLastLoadedUrl());
		// The query runs from the '?' onward, so the stub server receives the same parameters the
		// app sent. AUTHORIZE_URL must contain '?': without one, indexOf returns -1 and substring
		// throws.
		String query = ApiUrls.AUTHORIZE_URL.substring(ApiUrls.AUTHORIZE_URL.indexOf('?'));
		HttpURLConnection http = (HttpURLConnection) new URL(server.origin() + "/o_auth2/authorize" + query).openConnection();
		// Keeps the 302 itself and its Location header readable instead of moving on to the
		// callback.
		http.setInstanceFollowRedirects(false);
		assertEquals(302, http.getResponseCode());
		String callback = http.getHeaderField("Location");
		// A return of false means the WebView would load the callback itself. Only that case
		// reaches loadFails, and it is reported for the main frame.
		if (!shadow.getWebViewClient().shouldOverrideUrlLoading(webView, callback))
			loadFails(callback, true);
		return activity;
	}

	@Test
	public void loginStoresTokenRegistersDeviceAndOpensMain() throws Exception {
		// Seeds an earlier device token both in preferences and in the stub store. The keySet
		// check at the end then shows that the old device is replaced, not kept beside the new
		// one.
		app.getSharedPreferences("pref", 0).edit().putString("gcm_device_token", "old-device").commit();
		server.store.devices.put("old-device", new jp.solvolin.blog.stubserver.BlogStore.Device());
		LoginActivity activity = authorize(false);

		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_error).getVisibility());
		String token = app.getSharedPreferences("pref", 0).getString("access_token", null);
		assertTrue(server.store.tokens.contains(token));
		// The activity finishes only after saving the token and registering the device, which
		// happens off the test thread, so the test polls.
		waitFor(() -> activity.isFinishing());
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String device = FirebaseInstanceId.getInstance().getToken();
		// A keySet string of exactly "[token]" proves the store holds a single device: the current
		// Firebase token.
		assertEquals(server.store.devices.keySet().toString(), "[" + device + "]");
		assertEquals(device, app.getSharedPreferences("pref", 0).getString("gcm_device_token", null));
	}

	@Test
	public void redirectWithoutTokenKeepsTheErrorAndItsRetry() throws Exception {
		// The stub server's redirect then carries no access token, so saving the token fails and
		// the error panel stays.
		server.authorizeWithoutToken = true;
		LoginActivity activity = authorize(false);

		assertNull(app.getSharedPreferences("pref", 0).getString("access_token", null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_error).getVisibility());
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		assertTrue(server.store.devices.isEmpty());
		webView.loadUrl("about:blank"); // what was last loaded, so that the retry's load shows
		activity.findViewById(R.id.button_retry).performClick();
		assertEquals(ApiUrls.AUTHORIZE_URL, Shadows.shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void aFailingImageOfThePageKeepsThePageShown() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		webView = activity.findViewById(R.id.webView_contents);
		// A failure with isForMainFrame false stands for a sub-resource such as an icon. It must
		// neither hide the WebView nor show the error panel.
		loadFails(server.origin() + "/favicon.ico", false);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_error).getVisibility());
	}

	@Test
	public void failedDeviceRegistrationAfterRecreationReenablesTheForm() throws Exception {
		// Fails the registration endpoint far more often than the backoff retries, so registration
		// gives up and the form is enabled again.
		server.failNext("/api/v1/mobile_device/register", 100);
		// The backoff's waits between the attempts pass at once.
		RxJavaHooks.setOnObservableCreate(onSubscribe -> onSubscribe instanceof OnSubscribeTimerOnce
				? subscriber -> {
					((Subscriber<Object>) subscriber).onNext(0L);
					((Subscriber<Object>) subscriber).onCompleted();
				} : onSubscribe);
		try {
			LoginActivity activity = authorize(true);
			waitFor(() -> activity.findViewById(R.id.button_retry).isEnabled()
					&& activity.findViewById(R.id.linearLayout_error).getVisibility() == View.VISIBLE);
			assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		} finally {
			// Runs in finally so the global hook is removed even when an assertion fails and
			// cannot slow or change later tests.
			RxJavaHooks.reset();
		}
	}
}
