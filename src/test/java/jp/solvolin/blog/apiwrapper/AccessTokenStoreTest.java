/*
 * Checks how AccessTokenStore reads the token from the login callback URL. A value is saved and
 * returned only when it comes from an access_token pair in the fragment. Every rejected form
 * returns null and leaves the earlier saved token in place.
 */
package jp.solvolin.blog.apiwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessTokenStoreTest {

	@Test
	public void savesOnlyAnExactAccessTokenPairOfTheFragment() {
		Application app = RuntimeEnvironment.getApplication();
		String callback = "jp.solvolin.blog://callback/login";
		// The token is taken from the fragment's access_token pair among other pairs. The trailing
		// "x", which has no '=', is ignored.
		assertEquals("abc", AccessTokenStore.saveAccessToken(app, callback + "#token_type=bearer&access_token=abc&x"));
		assertEquals("abc", AccessTokenStore.getAccessToken(app));

		// A query instead of a fragment, an error fragment, a value containing '=', and an empty
		// value are all refused.
		assertNull(AccessTokenStore.saveAccessToken(app, callback + "?access_token=query"));
		assertNull(AccessTokenStore.saveAccessToken(app, callback + "#error=access_denied"));
		assertNull(AccessTokenStore.saveAccessToken(app, callback + "#access_token=a=b"));
		assertNull(AccessTokenStore.saveAccessToken(app, callback + "#access_token="));
		// None of the refused URLs overwrote or cleared the token saved first.
		assertEquals("abc", AccessTokenStore.getAccessToken(app));
	}
}
