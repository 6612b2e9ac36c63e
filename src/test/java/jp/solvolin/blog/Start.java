/*
 * Launches RouteActivity under Robolectric against a BlogApiServer and follows the chain of
 * activities it starts, rendering each one to a PNG. Each loop step takes the intent the previous
 * activity started, builds that activity from it and captures it. The loop stops after five
 * screens, when nothing was started, or when the intent has no component.
 */
package jp.solvolin.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.solvolin.blog.activity.RouteActivity;
import jp.solvolin.blog.stubserver.BlogApiServer;

/**
 * The start (README): runs the app from its launcher under Robolectric against the stand-in blog server,
 * and writes a PNG of each screen it reaches under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		BlogApiServer server = BlogApiServer.start();
		System.setProperty("blog.api.server", server.origin());
		try {
			Activity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
			Intent next;
			// Intents without a component name no class to build, so they end the chain; the cap
			// of five bounds a chain that keeps starting screens.
			for (int screens = 0; screens < 5 && (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null
					&& next.getComponent() != null; screens++) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// RouteActivity itself is never captured; only the activities it leads to are.
				activity = Robolectric.buildActivity(type, next).setup().visible().get();
				File png = screenshot(activity);
				System.out.println("start: " + type.getSimpleName() + " -> " + png);
			}
		} finally {
			// The server is stopped even if building or drawing a screen throws.
			server.stop();
		}
	}

	static File screenshot(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// 720 by 1280 pixels matches the configured w360dp-h640dp at xhdpi, two pixels per dp: 360
		// × 2 = 720 and 640 × 2 = 1280.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Named by activity class, so a screen reached twice overwrites its earlier PNG; the path
		// is relative to the working directory.
		File out = new File("target/start", activity.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return out;
	}
}
