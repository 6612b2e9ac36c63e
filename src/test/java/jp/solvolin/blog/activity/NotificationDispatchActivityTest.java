/*
 * Covers the screens a failed-post notification leads to. @Before logs in, saves a draft, and
 * queues its post while the API points at an unreachable address. It then runs the service and
 * keeps the notification it left. Tests start the activities from the saved intents of that
 * notification's PendingIntents. The action goes to NotificationDispatchActivity's dialog; the
 * content tap goes through the bridge and route activities. ShadowManagedDialogs makes
 * showDialog(int, Bundle) run Android's own code so the dialog gets its arguments.
 */
package jp.solvolin.blog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.reflector.ForType;

import jp.solvolin.blog.R;
import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.apiwrapper.DraftPostHelper;
import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.datasets.DraftArticle;
import jp.solvolin.blog.manager.NotificationHelper;
import jp.solvolin.blog.stubserver.BlogStore;

// Its own sandbox (the graphics mode is part of the sandbox key), so the custom Activity shadow meets no cached one.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NotificationDispatchActivityTest.ShadowManagedDialogs.class)
public class NotificationDispatchActivityTest extends ServerTestBase {
	private BlogStore.Blog blog;
	private long draftId;
	private ShadowNotificationManager notifications;
	/**
	 * The notification the failed post left, found under the id NotificationHelper derives from
	 * the draft id.
	 */
	private Notification failed;

	/** Android's own showDialog(int, Bundle): Robolectric's calls onCreateDialog(int) and so drops the Bundle. */
	@Implements(Activity.class)
	public static class ShadowManagedDialogs extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// direct = true calls Activity's real method past every shadow, so the Bundle reaches
			// the dialog callback.
			return reflector(DirectShowDialog.class, activity).showDialog(id, args);
		}

		@ForType(value = Activity.class, direct = true)
		interface DirectShowDialog {
			boolean showDialog(int id, Bundle args);
		}
	}

	/** A draft whose post failed for want of a network, and the notification the post service left. */
	@Before
	public void failPost() throws Exception {
		logIn();
		blog = server.store.addBlog("ブログ", false, false);
		Article article = new Article();
		article.blogId = blog.id;
		article.subject = "下書き";
		article.body = "本文";
		draftId = DraftPostHelper.saveDraft(article, null);
		// The unreachable address applies only while the service runs. The next line restores the
		// stub server, so later requests in the tests reach it.
		System.setProperty("blog.api.server", "http://127.0.0.1:1");
		DraftPostHelper.queuePost(app, draftId);
		runStartedService();
		System.setProperty("blog.api.server", server.origin());
		notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		failed = notifications.getNotification(NotificationHelper.idForLong(draftId));
	}

	private static Intent target(PendingIntent pending) {
		// The saved intent is what the PendingIntent would send, so building an activity from it
		// stands for tapping the notification.
		return Shadows.shadowOf(pending).getSavedIntent();
	}

	/** Opens the notification's "post again" action and clicks the dialog's button. */
	private NotificationDispatchActivity postAgain(int button) {
		NotificationDispatchActivity activity = Robolectric.buildActivity(NotificationDispatchActivity.class,
				target(failed.actions[0].actionIntent)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog message ends with the draft's subject in quotes, which shows the right draft
		// was loaded from the intent.
		assertTrue(Shadows.shadowOf(dialog).getMessage().toString().endsWith("\"下書き\""));
		dialog.getButton(button).performClick();
		// Runs what the button click posted before the test checks that the activity is finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void postAgainDialogCancelsOpensEditorOrPosts() throws Exception {
		assertNull(Shadows.shadowOf(postAgain(DialogInterface.BUTTON_NEGATIVE)).getNextStartedActivity());
		// Cancelling starts nothing and removes the notification.
		assertEquals(0, notifications.size());

		Intent editor = Shadows.shadowOf(postAgain(DialogInterface.BUTTON_NEUTRAL)).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		// The neutral button opens the editor on the same draft through the DRAFT_ARTICLE_ID
		// extra.
		assertEquals(draftId, editor.getLongExtra("DRAFT_ARTICLE_ID", -1));

		postAgain(DialogInterface.BUTTON_POSITIVE);
		// The positive button only queues the post, and the test runs the service. A successful
		// post publishes the article and deletes the draft.
		runStartedService();
		assertEquals("下書き", server.store.articlesOf(blog.id).get(0).subject);
		assertNull(DraftArticle.findById(draftId));
	}

	@Test
	public void goneDraftShowsErrorAndNotificationTapOpensApp() {
		// With the draft gone, the same action intent must show the error dialog instead of the
		// post-again dialog.
		DraftPostHelper.deleteDraft(app, draftId);
		Robolectric.buildActivity(NotificationDispatchActivity.class, target(failed.actions[0].actionIntent)).setup();
		assertEquals(app.getString(R.string.notification_dialog_title_error),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		NotificationBridgeActivity bridge = Robolectric.buildActivity(NotificationBridgeActivity.class,
				target(failed.contentIntent)).setup().get();
		// Tapping the content goes bridge to RouteActivity, which carries the draft id under
		// "draft_id". RouteActivity then starts a service and opens MainActivity.
		Intent route = Shadows.shadowOf(bridge).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(draftId, route.getLongExtra("draft_id", -1));
		RouteActivity started = Robolectric.buildActivity(RouteActivity.class, route).setup().get();
		assertNotNull(Shadows.shadowOf(started).getNextStartedService());
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(started).getNextStartedActivity().getComponent().getClassName());
	}
}
