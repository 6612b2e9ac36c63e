/*
 * Feeds push messages straight into MyFcmListenerService.onMessageReceived and checks what reaches
 * the NotificationManager through its Robolectric shadow. An announcement's tap opens its
 * detail_url in the browser. Comments are notified only after login and only for a blog in the
 * synced list; each is counted in UnreadComment, and a blog's comments share one notification.
 * tap() follows a notification's PendingIntent through NotificationBridgeActivity to the activity
 * finally started.
 */
package jp.solvolin.blog.services;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.solvolin.blog.ServerTestBase;
import jp.solvolin.blog.activity.CommentListActivity;
import jp.solvolin.blog.activity.NotificationBridgeActivity;
import jp.solvolin.blog.apiwrapper.BlogListLoader;
import jp.solvolin.blog.datasets.UnreadComment;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.manager.NotificationHelper;

public class MyFcmListenerServiceTest extends ServerTestBase {

	/** Delivers one push message to the messaging service, as the push service does. */
	private void push(String... data) {
		Bundle bundle = new Bundle();
		bundle.putString("from", "YOUR_FCM_SENDER_ID");
		// Arguments are key, value pairs; an odd count throws at data[i + 1].
		for (int i = 0; i < data.length; i += 2)
			bundle.putString(data[i], data[i + 1]);
		// A new service instance takes each message, so no instance field carries over between
		// pushes.
		Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
	}

	private void comment(String blogId, String type, String body) {
		// The blog id picks the notification, and type becomes the open_mode extra of the comment
		// list the tap opens.
		push("uri", "jp.solvolin.blog://notify/comment", "blog_id", blogId, "article_id", "5", "article_child_id", body,
				"subject", "記事", "body", body, "type", type);
	}

	private ShadowNotificationManager notifications() {
		return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The activity the notification's tap starts after NotificationBridgeActivity has handed it on. */
	private Intent tap(Notification notification) {
		// getSavedIntent reads the intent inside the PendingIntent, which must target the bridge;
		// resuming the bridge then yields the intent it starts next.
		Intent bridge = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NotificationBridgeActivity.class.getName(), bridge.getComponent().getClassName());
		return Shadows.shadowOf(Robolectric.buildActivity(NotificationBridgeActivity.class, bridge).setup().get())
				.getNextStartedActivity();
	}

	/** Logs in and stores the user's blogs, as the main screen's sync does. */
	private void logInWithBlogs(String... titles) {
		// Blogs are added before logIn and syncBlogList so that the stored list, and BlogManager
		// after reload(), holds them; comments for a blog missing from that list are dropped.
		for (String title : titles)
			server.store.addBlog(title, false, false);
		logIn();
		new BlogListLoader(app).syncBlogList();
		BlogManager.getInstance(app).reload();
	}

	@Test
	public void announcementOpensItsPageInTheBrowser() {
		push("uri", "jp.solvolin.blog://notify/announce", "subject", "お知らせ", "body", "新機能のご案内",
				"detail_url", "http://127.0.0.1/info/1");
		Notification notification = notifications().getAllNotifications().get(0);
		assertEquals("お知らせ", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
		Intent browser = tap(notification);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/info/1", browser.getDataString());
	}

	@Test
	public void newCommentIsNotifiedAndOpensTheCommentList() {
		logInWithBlogs("旅の記録");
		comment("1", "wait", "はじめまして");
		assertEquals(1, UnreadComment.countByBlogId("1"));
		Notification notification = notifications().getAllNotifications().get(0);
		assertEquals("はじめまして", notification.extras.getString(NotificationCompat.EXTRA_BIG_TEXT));
		Intent list = tap(notification);
		assertEquals(CommentListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("blog_id"));
		assertEquals("wait", list.getStringExtra("open_mode"));
	}

	@Test
	public void commentsOfUnknownBlogsOrWithoutLoginAreDropped() {
		// Pushed before logIn, so it is dropped even though blog 1 exists afterwards; blog "9" is
		// never added.
		comment("1", "normal", "ログイン前");
		logInWithBlogs("旅の記録");
		comment("9", "normal", "知らないブログ");
		assertEquals(0, notifications().size());
		assertEquals(0, UnreadComment.countByBlogId("1") + UnreadComment.countByBlogId("9"));
	}

	@Test
	public void commentsGroupInOneNotificationPerBlogAndAnnouncementsStack() {
		logInWithBlogs("旅の記録", "山の記録");
		comment("1", "normal", "一通目");
		comment("2", "normal", "別のブログ");
		comment("1", "normal", "二通目");
		for (int i = 0; i < 2; i++) {
			// An announcement's id comes from the wall clock's milliseconds (java.util.Date), which
			// Robolectric's clock does not move: let it tick so that the two ids differ.
			long now = System.currentTimeMillis();
			while (System.currentTimeMillis() == now) {
				Thread.onSpinWait();
			}
			push("uri", "jp.solvolin.blog://notify/announce", "subject", "お知らせ" + i, "body", "本文");
		}
		// Three comments on two blogs give two notifications, blog 1's holding both lines, and
		// each announcement gets its own: 2 + 2 = 4.
		assertEquals(4, notifications().size());
		// Blog 1's notification is posted under idForString of its id, so its second comment
		// replaces it instead of adding one.
		Notification grouped = notifications().getNotification(NotificationHelper.idForString("1"));
		CharSequence[] lines = grouped.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
		assertEquals(2, lines.length);
		assertEquals("2件の新着コメントがあります", grouped.extras.getString(NotificationCompat.EXTRA_TITLE));
		assertEquals("normal", tap(grouped).getStringExtra("open_mode"));
	}
}
