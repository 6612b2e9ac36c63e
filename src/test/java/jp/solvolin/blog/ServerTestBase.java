/*
 * Gives each Robolectric test a freshly started BlogApiServer, an API origin that points at it,
 * and a cleared BlogManager singleton, then tears them down afterwards. Subclasses seed
 * server.store, store a login with logIn, open screens with clickOnMain and pump the main looper
 * with waitFor while io threads and the server respond. runStartedService and writeImage cover
 * services the app starts and images it picks.
 */
package jp.solvolin.blog;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import jp.solvolin.blog.activity.MainActivity;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.stubserver.BlogApiServer;

/** Starts the stand-in blog server for each test and points the app at it (system property blog.api.server). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected BlogApiServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = BlogApiServer.start();
		// Set before the app is touched, so anything the app builds during the test reads this
		// server's origin.
		System.setProperty("blog.api.server", server.origin());
		app = RuntimeEnvironment.getApplication();
		// BlogManager is a process-wide singleton; each test is a fresh process for it.
		Field instance = BlogManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// A static field is set by passing null as the target object; getDeclaredField throws
		// NoSuchFieldException if BlogManager has no field named instance.
		instance.set(null, null);
	}

	@After
	public void stopServer() {
		// Cleared before stopping, so no later test sees this server's origin.
		System.clearProperty("blog.api.server");
		server.stop();
	}

	/** Stores an access token that the server knows, as a finished login does. */
	protected String logIn() {
		String token = server.store.issueToken();
		// commit writes synchronously, so the token is stored before the test opens any screen
		// that reads it.
		app.getSharedPreferences("pref", 0).edit().putString("access_token", token).commit();
		return token;
	}

	/** Runs the service the app started last as the host does (create, onStartCommand) until it stops itself. */
	protected void runStartedService() throws ClassNotFoundException {
		// getNextStartedService takes the intent out of Robolectric's queue, so each call runs the
		// next started service; if none was started, the intent is null and the next line throws.
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		Service service = Robolectric.buildService(Class.forName(started.getComponent().getClassName())
				.asSubclass(Service.class), started).create().get();
		// create() has already run onCreate; flags 0 and startId 1 match a first start.
		service.onStartCommand(started, 0, 1);
		waitFor(() -> Shadows.shadowOf(service).isStoppedBySelf());
	}

	/** Clicks a button of the main screen once the synced blog of that title is shown, and returns the activity it starts. */
	protected static Intent clickOnMain(String blogTitle, int buttonId) {
		// setup runs create, start, postCreate and resume, and visible attaches the window so that
		// findViewById and clicks reach real views.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// The buttons act once the synced blog is shown.
		waitFor(() -> blogTitle.contentEquals(((TextView) main.findViewById(R.id.MainContentFragment_TextView_Title)).getText()));
		main.findViewById(buttonId).performClick();
		// Returns null if the click started no activity.
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (background threads and the server work meanwhile). */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second deadline; a condition that already holds skips the loop entirely.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// idle runs everything posted to the main looper, where main-thread Rx results and UI
			// updates arrive.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep lets io threads and the server make progress between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle flushes work posted after the final check, and the assertion fails only if
		// the condition still does not hold.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** Writes a blank JPEG (or PNG, by the name's extension) of the given size into the cache dir, as a camera or gallery would. */
	protected File writeImage(String name, int width, int height) throws IOException {
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 90 applies to JPEG; PNG compression ignores the quality value.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
					.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
