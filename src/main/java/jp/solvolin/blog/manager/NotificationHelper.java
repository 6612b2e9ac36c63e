/*
 * Builds and posts system notifications and makes the notification ids and request codes they use.
 * showUnreadCommentNotification turns a blog's unread comments into an inbox-style notification.
 * createBuilder sets the channel or defaults, createBlogPendingIntent supplies the tap action,
 * idForString turns the blog id into a notification id, and postNotification sends it. The id
 * helpers pack a base, a border digit and a type digit into one int through combineId.
 */
package jp.solvolin.blog.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import jp.solvolin.blog.R;
import jp.solvolin.blog.activity.NotificationBridgeActivity;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.datasets.UnreadComment;

public class NotificationHelper {

	@SuppressWarnings("unused")
	private static final  String LOG_TAG = "NotificationHelper";

	public Context context;
	private NotificationManagerCompat notificationManager;

	public NotificationHelper(final Context context) {
		super();
		this.context = context;
		notificationManager = NotificationManagerCompat.from(context);
	}

	/**
	 * コメント通知
	 * @param blogId
	 * @param unreadComments 未読コメント
	 * @param openAsWaitMode 承認待ちのコメント一覧を開くかどうか
	 */
	public final void showUnreadCommentNotification(String blogId, List<UnreadComment> unreadComments, boolean openAsWaitMode) {
		// The plural text is chosen by the comment count, which also serves as its format
		// argument.
		String notifMessage = context.getResources().getQuantityString(R.plurals.notification_comment, unreadComments.size(), unreadComments.size());
		String notifDescription = getString(R.string.notification_comment_description_many);
		BlogInfo blogInfo = BlogInfo.findByBlogId(blogId);
		String blogTitle = blogInfo.title;
		NotificationCompat.Builder builder = createBuilder(notifMessage, notifDescription, 1);
		builder.setCategory("social");
		builder.setContentIntent(createBlogPendingIntent(blogId, openAsWaitMode));
		NotificationCompat.InboxStyle inboxStyle =
				new NotificationCompat.InboxStyle(builder.setAutoCancel(true))
						.setBigContentTitle(notifMessage)
						.setSummaryText(blogTitle);
		// コメント本文を1行ずつ追加
		for(UnreadComment unreadComment : unreadComments) {
			inboxStyle.addLine(unreadComment.body);
		}
		// The same blog id always gives the same notification id, so a newer comment notification
		// for a blog replaces the older one.
		int notificationID = idForString(blogId);//コメント通知はブログ単位で通知
		postNotification(notificationID, inboxStyle.build());
	}

	public NotificationCompat.Builder createBuilder(String notifTitle, String notifDescription, int type) {
		String notificationChannelId = null;
		int defaults = 0;
		// On Android 8.0 and later the type picks a channel, which is created before use; on
		// earlier versions the type only sets the defaults, and the channel id stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelName;
			int importance;
			// Type 2 goes to the article channel with low importance; every other type, including
			// 1, goes to the normal channel.
			switch (type) {
				// 通常コメント通知
				default:
					notificationChannelId = "solvolin_channel_id_01"; // フィードやコメントの表記があったほうがいいか？
					channelName = getString(R.string.notification_normal_channel_name);
					importance = NotificationManager.IMPORTANCE_DEFAULT;
					break;
				// 記事投稿通知
				case 2:
					notificationChannelId = "solvolin_channel_id_02"; // フィードやコメントの表記があったほうがいいか？
					channelName = getString(R.string.notification_article_channel_name);
					importance = NotificationManager.IMPORTANCE_LOW;
					break;
			}

			createChannel(notificationChannelId, channelName, importance);
		} else {
			switch (type) {
				case 1:
					// Sound, vibration and lights are turned on only for type 1 below Android 8.0.
					defaults = Notification.DEFAULT_ALL;
					break;
				default:
					break;
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId)
				.setSmallIcon(R.drawable.ic_notification)// 通知バーアイコン
				.setContentTitle(notifTitle)
				.setContentText(notifDescription)
				.setDefaults(defaults) // デフォルト情報 バイブレーションや音、ライトの電光ON/OFF
				.setTicker(notifTitle);
		return builder;
	}

	private void createChannel(String notificationChannelId, CharSequence channelName, int importance) {
		NotificationChannel channel = new NotificationChannel(notificationChannelId, channelName, importance);
		channel.setShowBadge(true);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}
	}

	public final int postNotification(int notificationID, Notification notification) {
		if (notificationID == 0) {
			new StringBuilder("notifyNotification: notificationID == 0 is not allowed.\nPlease fix this notification:")
					.append(notification.tickerText);
		}
		notificationManager.notify(notificationID, notification); // 通知
		return notificationID;
	}

	public final PendingIntent createDraftPendingIntent(final Long draftId) {
		Intent intent = NotificationBridgeActivity.createDraftIntent(context, draftId);
		// A null draft id becomes 0, so all such intents share one request code; each draft always
		// gets the same code, and FLAG_UPDATE_CURRENT then replaces the extras of its existing
		// PendingIntent.
		Long requestCode = (draftId == null) ? Long.valueOf(0L) : draftId;
		return PendingIntent.getActivity(
				context,
				idForLongWithType(requestCode, 1),
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT
		);
	}

	public final PendingIntent createBlogPendingIntent(final String blogId, final boolean openAsWaitMode) {
		Intent intent = NotificationBridgeActivity.createCommentListIntent(context, blogId, openAsWaitMode);
		// The request code comes from the current time, so intents made at different times usually
		// become separate PendingIntents instead of overwriting each other's extras.
		return PendingIntent.getActivity(
				context,
				idForTime(4),
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT
		);
	}

	// Long 型の場合
	// リクエストコードが被らないようにユニークなIDを返す。prefixは1。
	public static int idForLong(long id) {
		// OverFlowしないように、Intにキャストできる数字に丸め込みつつ、ユニークなIDを返す
		return combineId(((int) (id % 20999999)) + 1, 1, 0);
	}

	// String 型の場合
	// リクエストコードが被らないようにユニークなIDを返す。prefixは3。
	// CRC32 を使って ブログ ID を Long 化する
	public static int idForString(String text) {
		CRC32 crc32 = new CRC32();
		crc32.update(text.getBytes());
		// OverFlowしないように、Intにキャストできる数字に丸め込みつつ、ユニークなIDを返す
		return combineId(((int) crc32.getValue() % 20999999), 3, 0);
	}

	// Typeを任意に指定して生成する
	public static int idForLongWithType(long id, int type) {
		// Unlike idForLong, no 1 is added here, so id 0 gives base 0; for example, id 5 with type
		// 1 gives 5*100+1*10+1 = 511.
		return combineId(((int) (id % 20999999)), 1, type);
	}

	// 現在時刻からリクエストコードが被らないようにユニークなIDを返す
	public static int idForTime(int type) {
		long now = new Date().getTime();
		// The millisecond clock taken modulo 20999999 wraps about every 5.8 hours, so codes can
		// repeat across that span.
		return combineId(((int) (now % 20999999)), 2, type);
	}

	public static int combineId(int base, int border, int type) {
		// The base fills the digits above the tens, border the tens digit and type the units, so
		// base 6, border 1, type 0 gives 610. A base from 0 to 20999998 keeps the result below
		// Integer.MAX_VALUE, and border and type stay separate only while each is 0 to 9.
		return base * 100 + border * 10 + type;
	}

	public final String getString(int stringId) {
		return context.getString(stringId);
	}
}
