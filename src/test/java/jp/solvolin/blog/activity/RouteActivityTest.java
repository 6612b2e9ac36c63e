package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

	@Test
	public void launcherWithoutTokenOpensLogin() {
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
		Intent next = Shadows.shadowOf(route).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, next).setup().visible();
	}
}
