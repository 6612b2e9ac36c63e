/*
 * Turns incoming FCM data messages into notifications, choosing the kind by the "uri" data value.
 * Announcements post an expandable notification that can open a detail URL. Comment messages are
 * first stored as unread comments for a registered blog, then shown either as a single-comment
 * notification or as a combined unread summary. A message without "uri" gets a fallback value that
 * matches no case, so it is dropped. The NotificationHelper is created in onCreate and must exist
 * before any message is handled.
 */
package jp.solvolin.blog.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.solvolin.blog.R;
import jp.solvolin.blog.activity.NotificationBridgeActivity;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.datasets.PreferenceHelper;
import jp.solvolin.blog.datasets.UnreadComment;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.manager.NotificationHelper;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    /**
     * Static, so each onCreate replaces it; onMessageReceived uses it both to build and post
     * notifications and for its context.
     */
    private static NotificationHelper notifier;

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new NotificationHelper(this);
    }

    /**
     * メッセージを処理する。メッセージの種類で通知を変える。
     *  - 告知（詳しくはこちら）
     *  - 特定ブログのコメント（承認待ちかどうか）
     *
     * @param message FCM payload object.
     */
    @Override
    public final void onMessageReceived(RemoteMessage message) {

        for (Map.Entry<String, String> e : message.getData().entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            new StringBuilder("key, ").append(k).append(" value ").append(v);
        }

        String from = message.getFrom();
        new StringBuilder("From: ").append(from);

        for (Map.Entry<String, String> e : message.getData().entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            new StringBuilder("key, ").append(k).append(" value ").append(v);
        }


        String uri;
        if (message.getData().get("uri") != null){
            uri = message.getData().get("uri");
        } else {
            uri = "jp.solvolin.blog://notify/unknown";
        }
        String subject = message.getData().get("subject");
        String notifyBody = message.getData().get("body");

        // Only these two exact uri strings are handled; any other value, including the fallback,
        // reaches default and posts nothing.
        switch(uri) {
            case "jp.solvolin.blog://notify/announce":
                String detailUrl = message.getData().get("detail_url");
                NotificationCompat.Builder promoBuilder = notifier.createBuilder(subject, notifyBody, 1);
                promoBuilder.setCategory("promo");
                NotificationCompat.BigTextStyle promoStyle = new NotificationCompat.BigTextStyle(promoBuilder);
                promoStyle.setBigContentTitle(subject).bigText(notifyBody);
                // The tap action and the summary line are added only for a non-empty detail_url,
                // so an announcement without one still posts but opens nothing when tapped.
                if (!TextUtils.isEmpty(detailUrl)) {
                    Intent intent = NotificationBridgeActivity.createUrlIntent(notifier.context, Uri.parse(detailUrl));
                    promoBuilder.setContentIntent(PendingIntent.getActivity(notifier.context,
                            NotificationHelper.idForTime(2), intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    promoStyle.setSummaryText(detailUrl);
                }
                // Announcements stay in the shade after a tap, unlike comment notifications, which
                // cancel themselves. The ID below takes the current time in milliseconds modulo
                // 20999999, a value from 0 to 20999998, so the int cast cannot overflow.
                promoBuilder.setAutoCancel(false);
                // 告知の通知IDは現在時刻から作る
                notifier.postNotification(NotificationHelper.combineId((int) (new Date().getTime() % 20999999L), 2, 0),
                        promoStyle.build());
                break;
            case "jp.solvolin.blog://notify/comment":
                String blogId = message.getData().get("blog_id");
                String datasetType = message.getData().get("type");

                boolean isWaiting = false;
                // Only the exact type "wait" marks the comment as awaiting approval; null or any
                // other value leaves it false, and the flag only selects which screen the tap
                // intent opens.
                if ("wait".equals( datasetType )){
                    isWaiting = true;
                }

                // -----------------------------------------------------------------------
                // check registered blog and token, not store comment.
                if ( (blogId == null) ||
                        (PreferenceHelper.getAccessToken(this) == null) ||
                        (BlogManager.getInstance(this).findBlogById(blogId) == null)
                        ){
                    // Returns before saving, so a comment with no blog_id, for a blog not
                    // registered here, or arriving while no access token is stored is neither
                    // stored nor shown.
                    return;
                }


                UnreadComment incomingComment = new UnreadComment(message.getData());
                // Saving comes before counting so the new comment is included: with no earlier
                // unread comments for this blog the count is 1 and the single-comment form is
                // used.
                incomingComment.save();

                int unreadCount = UnreadComment.countByBlogId(blogId);
                // A count of 0 matches neither branch and posts nothing.
                if (unreadCount == 1) {
                    String title = notifier.context.getResources()
                            .getQuantityString(R.plurals.notification_comment, 1, 1);
                    String commentBody = incomingComment.body;
                    String blogTitle = BlogInfo.findByBlogId(blogId).title;
                    NotificationCompat.Builder commentBuilder = notifier.createBuilder(title, commentBody, 1);
                    commentBuilder.setCategory("social");
                    commentBuilder.setContentIntent(notifier.createBlogPendingIntent(blogId, isWaiting));
                    NotificationCompat.Builder autoCancelBuilder = commentBuilder.setAutoCancel(true);
                    NotificationCompat.BigTextStyle commentStyle = new NotificationCompat.BigTextStyle(autoCancelBuilder).setBigContentTitle(title).bigText(commentBody).setSummaryText(blogTitle);
                    // The ID is derived from the blog ID alone, so a later notification for the
                    // same blog posts under the same ID.
                    notifier.postNotification(NotificationHelper.idForString(blogId), commentStyle.build());
                } else if(unreadCount >1) {
                    // From the second unread comment on, every stored unread comment for the blog
                    // goes to the summary notification instead.
                    List<UnreadComment> comments = UnreadComment.findAllByBlogId(blogId);
                    notifier.showUnreadCommentNotification(blogId, comments, isWaiting);
                }
                break;

            default:
                break;
        }
    }
}
