/*
 * Posts one stored draft on the IntentService worker thread. It loads the DraftArticle, copies it
 * into PostParams and holds a foreground notification while it works. Local file images in the
 * body are uploaded, and the body is rebuilt with their server URLs. The post is then created or
 * edited. Afterwards a failed draft's row records the result code with state 0, while a successful
 * draft is deleted. A notification matching the result is posted, ACTION_COMPLETE is broadcast
 * with the draft ID and result code, and foreground mode ends.
 */
package jp.solvolin.blog.apiwrapper;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.TextUtils;

import com.activeandroid.query.Update;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.solvolin.blog.R;
import jp.solvolin.blog.activity.NotificationDispatchActivity;
import jp.solvolin.blog.api.ApiResponse;
import jp.solvolin.blog.api.FileUploadRequest;
import jp.solvolin.blog.api.PostCreateApi;
import jp.solvolin.blog.api.PostEditApi;
import jp.solvolin.blog.api.PostParams;
import jp.solvolin.blog.api.PostResponse;
import jp.solvolin.blog.api.UploadResponse;
import jp.solvolin.blog.datasets.DraftArticle;
import jp.solvolin.blog.fragment.richeditor.HtmlSpanConverter;
import jp.solvolin.blog.fragment.richeditor.SolvolinImageSpan;
import jp.solvolin.blog.manager.NotificationHelper;

/**
 * 記事投稿用のバックグラウンドサービス.
 * IntentServiceによりworkerスレッドから操作される.
 */
public class ArticlePostService extends IntentService {

	public static final String ACTION_COMPLETE = "jp.solvolin.blog.action.POST_COMPLETE";
	/**
	 * Static and replaced in each onCreate; onHandleIntent reads it for every notification.
	 */
	private static NotificationHelper notificationHelper;
	public static final String BROADCAST_ID_KEY = "id";
	public static final String BROADCAST_RESULT_KEY = "result";
	public static final String EXTRA_KEY_DRAFT_ID = "database_id";
	private static final String TAG = "ArticlePostService";

	public ArticlePostService() {
		super("ArticlePostService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationHelper = new NotificationHelper(this);
	}

	/**
	 * {@link Intent#getLongExtra(String, long)}でDraftArticleのIDを設定して記事を転送する.
	 * 転送の成否は、転送後の結果をIDとセットで{@link #ACTION_COMPLETE}の名称付きのbroadcastで送出して通知する。
	 * ID={@link #BROADCAST_ID_KEY}・転送結果={@link #BROADCAST_RESULT_KEY}がextraに入っている。
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Without the extra, the ID is -1 and the method returns before any notification, database
		// write or broadcast.
		long id = intent.getLongExtra(EXTRA_KEY_DRAFT_ID, -1);
		if (id < 0) {
			return;
		}
		// The result starts as POST_RESULT_UNKNOWN_ERROR, and only the success branch sets OK. A
		// missing token, a missing draft, a non-200 upload other than 503, or a non-200 meta
		// status therefore all end as an unknown error.
		PostResult result = new PostResult();
		String accessToken = AccessTokenStore.getAccessToken(this);
		// 画像アップロードで失敗した場合は投稿せずにこのブロックを抜ける
		post:
		if (!TextUtils.isEmpty(accessToken)) {
			PostParams params = new PostParams();
			DraftArticle d = DraftArticle.findById(DraftArticle.class, id);
			// A missing draft leaves result.draft null. That path can only end as an unknown
			// error, which is the one case that tolerates a null draft.
			if (d == null) {
				new StringBuilder(64)
				.append("post id=").append(id).append(" is not found");
			} else {
				params.id = d.articleId;
				params.subject = d.subject;
				params.body = d.body;
				params.bodyMore = d.bodyMore;
				params.excerpt = d.excerpt;
				params.keywords = d.keywords;
				params.categoryId = d.categoryId;
				params.genreId = d.genreId;
				params.createstamp = d.createStamp;
				params.dispFlag = d.dispFlag;
				params.postTwitter = d.postTwitter;
				params.postFacebook = d.postFacebook;
				String blogId = d.blogId;
				// This is set before any upload so that every failure notification below can show
				// the subject.
				result.draft = params;
				String title = getString(R.string.notification_post_wait);
				String message = params.subject;
				NotificationCompat.Builder builder = notificationHelper.createBuilder(title, message, 2);
				// 投稿中フラグ
				builder.setOngoing(true);
				// Foreground notification 1 is removed by stopForeground(true) at the end.
				startForeground(1, builder.build());

				// A null or empty body has no images, so it is posted as it is.
				ImageParser parser = new ImageParser(params.body);
				// parseImages may be called only once per parser; a second call throws.
				int count = parser.parseImages();
				// 画像アップロード
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						ImageInfo info = parser.getImage(i);
						if (TextUtils.isEmpty(info.imagePath)) {
							continue;
						}
						if ("file".equalsIgnoreCase(Uri.parse(info.imagePath).getScheme())) {
							String path = info.imagePath.replace("file://", "");
							FileUploadRequest request = new FileUploadRequest();
							File file = new File(path);
							if (!file.exists()) {
								continue;
							}
							// Checks run in order. A null response is a communication error, and
							// an error code "1004" means disk full. A non-200 HTTP code is a
							// maintenance result if it is 503 and an unknown error otherwise, and
							// a non-200 meta status is also an unknown error. Each of these leaves
							// the post block without posting.
							UploadResponse response = request.uploadFile(accessToken, blogId, file);
							if (response == null) { // 通信失敗
								result.result = PostResult.POST_RESULT_COMMUNICATION_ERROR;
								break post;
							}
							if (response.errors != null && response.errors.size() > 0) {
								boolean diskFull = false;
								for (ApiResponse.ApiError error : response.errors) {
									if ("1004".equals(error.code)) {
										diskFull = true;
										break;
									}
								}
								if (diskFull) {
									result.result = PostResult.POST_RESULT_DISK_FULL;
									break post;
								}
							}
							if (response.responseCode != HttpURLConnection.HTTP_OK) {
								if (response.responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
									// メンテナンス中
									result.result = PostResult.POST_RESULT_MAINTENANCE;
								}
								break post;
							}
							if (response.meta.status != HttpURLConnection.HTTP_OK) {
								break post;
							}
							String url = response.response.url;
							String thumbnailUrl = response.response.thumbnailUrl;
							String fileName = file.getName();
							// The list holds the same ImageInfo objects that the spans in
							// parser.text refer to, so updating them here changes what toHtml
							// writes.
							ImageInfo image = parser.getImage(i);
							image.imagePath = url;
							image.thumbnailPath = thumbnailUrl;
							image.imageName = fileName;
						}
					}
					// The body is rebuilt only when at least one local image was found; otherwise
					// the original HTML is posted unchanged.
					params.body = HtmlSpanConverter.toHtml(parser.text);
				}
				// 投稿処理
				PostResponse response = null;
				// An empty article ID means the draft has never been posted, so a new post is
				// created; otherwise the existing article is edited.
				if (TextUtils.isEmpty(params.id)) {
					// 新規
					response = new PostCreateApi().createPost(accessToken, blogId, params);
				} else {
					// 編集
					response = new PostEditApi().editPost(accessToken, blogId, params);
				}
				new StringBuilder(128).append("post postResult=").append(response);
				// A null response is a communication error and 503 is maintenance. Other non-200
				// codes, and a 200 whose meta status is not 200, stay as an unknown error.
				if (response == null) { // 通信失敗
					result.result = PostResult.POST_RESULT_COMMUNICATION_ERROR;
				} else if (response.responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
					// メンテナンス中
					result.result = PostResult.POST_RESULT_MAINTENANCE;
				} else if (response.responseCode != HttpURLConnection.HTTP_OK) {
					// その他のエラーでは結果を変えない
				} else if (response.meta.status == HttpURLConnection.HTTP_OK) {
					// The article URL is kept only when dispFlag is "1"; without it, the success
					// notification has no button to view the article.
					if("1".equals(params.dispFlag)) {
						result.url = response.response.url;
					}
					result.result = PostResult.POST_RESULT_OK;
				}
			}
		}
		if (result.result != PostResult.POST_RESULT_OK) {
			// 失敗状態を下書きに保存
			Update update = new Update(DraftArticle.class);
			update.set("post_result=?, state=? ", result.result, 0)
					.where("_id=?", id).execute();
		}
		// 処理完了後の通知
		switch (result.result) {
		case PostResult.POST_RESULT_OK: { // 正常
			DraftPostHelper.deleteDraft(this, id);
			NotificationHelper helper = notificationHelper;
			String subject = result.draft.subject;
			String url = result.url;
			int notificationId = NotificationHelper.idForLong(id);
			NotificationCompat.Builder builder = helper.createBuilder(
					helper.getString(R.string.notification_post_success), subject, 2).setAutoCancel(true);
			// Success passes no draft ID, while every failure case below passes this draft's ID.
			builder.setContentIntent(helper.createDraftPendingIntent(null));
			if (!TextUtils.isEmpty(url)) {
				String label = helper.getString(R.string.notification_button_check_article);
				Intent dispatch = new Intent(helper.context, NotificationDispatchActivity.class);
				dispatch.putExtra("mode", 20);
				dispatch.putExtra("url", url);
				dispatch.putExtra("notification_id", notificationId);
				// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
				// that uses the same request code.
				builder.addAction(R.drawable.ic_notification, label,
						PendingIntent.getActivity(helper.context, NotificationHelper.idForLongWithType(id, 2), dispatch,
								PendingIntent.FLAG_UPDATE_CURRENT));
			}
			helper.postNotification(notificationId, builder.build());
			break;
		}
		case PostResult.POST_RESULT_COMMUNICATION_ERROR: { // 通信でエラー
			NotificationHelper helper = notificationHelper;
			String subject = result.draft.subject;
			int notificationId = NotificationHelper.idForLong(id);
			NotificationCompat.Builder builder = helper.createBuilder(
					helper.getString(R.string.notification_post_error), subject, 2).setAutoCancel(true);
			builder.setContentIntent(helper.createDraftPendingIntent(Long.valueOf(id)));
			String label = helper.getString(R.string.notification_button_post_again);
			Intent dispatch = new Intent(helper.context, NotificationDispatchActivity.class);
			dispatch.putExtra("mode", 10);
			dispatch.putExtra("draftId", id);
			dispatch.putExtra("notification_id", notificationId);
			helper.postNotification(notificationId, builder.addAction(R.drawable.ic_notification_rewrite, label,
					PendingIntent.getActivity(helper.context, NotificationHelper.idForLongWithType(id, 3), dispatch,
							PendingIntent.FLAG_UPDATE_CURRENT))
					.build());
			break;
		}
		case PostResult.POST_RESULT_MAINTENANCE: { // メンテナンス中
			NotificationHelper helper = notificationHelper;
			String subject = result.draft.subject;
			NotificationCompat.Builder builder = helper.createBuilder(
					helper.getString(R.string.notification_post_maintenance), subject, 2).setAutoCancel(true);
			builder.setContentIntent(helper.createDraftPendingIntent(Long.valueOf(id)));
			helper.postNotification(NotificationHelper.idForLong(id), builder.build());
			break;
		}
		case PostResult.POST_RESULT_DISK_FULL: { // 容量不足
			NotificationHelper helper = notificationHelper;
			String subject = result.draft.subject;
			NotificationCompat.Builder builder = helper.createBuilder(
					helper.getString(R.string.notification_post_disk_full), subject, 2).setAutoCancel(true);
			builder.setContentIntent(helper.createDraftPendingIntent(Long.valueOf(id)));
			helper.postNotification(NotificationHelper.idForLong(id), builder.build());
			break;
		}
		case PostResult.POST_RESULT_UNKNOWN_ERROR: { // その他
			NotificationHelper helper = notificationHelper;
			// The draft is null here when there was no token or the row was missing, so a generic
			// message takes the subject's place.
			String subject = result.draft == null ? null : result.draft.subject;
			String message = subject == null ? helper.getString(R.string.notification_post_unknown_error) : subject;
			NotificationCompat.Builder builder = helper.createBuilder(
					helper.getString(R.string.notification_post_error), message, 2).setAutoCancel(true);
			builder.setContentIntent(helper.createDraftPendingIntent(Long.valueOf(id)));
			helper.postNotification(NotificationHelper.idForLong(id), builder.build());
			break;
		}
		default:
			break;
		}
		// 投稿完了後のブロードキャスト
		// The broadcast is sent for every result, failures included.
		Intent broadcast = new Intent(ACTION_COMPLETE);
		broadcast.putExtra(BROADCAST_ID_KEY, id);
		broadcast.putExtra(BROADCAST_RESULT_KEY, result.result);
		sendBroadcast(broadcast);
		// フォアグラウンドを解除して終了
		stopForeground(true);
	}

	/**
	 * Converts the draft HTML to spans and collects the ImageInfo of every image span whose path
	 * has the file scheme. getImage indexes count only those local images.
	 */
	final class ImageParser {
		final Spannable text;
		private List<ImageInfo> images;

		public ImageParser(String html) {
			// A null or empty body leaves text null, and parseImages then returns 0.
			if (TextUtils.isEmpty(html)) {
				text = null;
				return;
			}
			HtmlSpanConverter conv = new HtmlSpanConverter(getApplicationContext());
			text = conv.fromHtml(html);
		}

		/**
		 * ローカルファイルの画像をすべて抽出してImageInfoの形で保持する
		 * @return 検出されたローカル画像の個数
		 */
		public int parseImages() {
			if (images != null) {
				throw new RuntimeException("parseImage use only one");
			}
			images = new ArrayList<ImageInfo>();
			if (text == null) {
				return 0;
			}
			SolvolinImageSpan[] spans = text.getSpans(0, text.length(), SolvolinImageSpan.class);
			if (spans == null) {
				return 0;
			}
			for (SolvolinImageSpan span : spans) {
				// ローカルファイルだけ処理する
				if ("file".equalsIgnoreCase(Uri.parse(span.imageInfo.imagePath).getScheme())) {
					images.add(span.imageInfo);
				}
			}
			return images.size();
		}

		/** 指定位置の画像情報を取得する */
		public ImageInfo getImage(int index) {
			return images.get(index);
		}
	}

	/**
	 * The result codes are stored in the draft's post_result column and sent as the broadcast
	 * result.
	 */
	final class PostResult {
		public static final int POST_RESULT_OK = 0; // 正常
		public static final int POST_RESULT_COMMUNICATION_ERROR = 1; // 通信でエラー
		public static final int POST_RESULT_MAINTENANCE = 2; // メンテナンス中
		public static final int POST_RESULT_DISK_FULL = 3; // 容量不足
		public static final int POST_RESULT_UNKNOWN_ERROR = 4; // その他エラー

		public PostParams draft;
		public String url;
		public int result = POST_RESULT_UNKNOWN_ERROR;
	}
}
