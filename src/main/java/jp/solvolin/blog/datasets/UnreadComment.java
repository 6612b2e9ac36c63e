/*
 * Records unread comments in tbl_unread_comment, each with its blog, article, subject, body, type
 * and creation time. The map constructor fills a row from string parameters keyed by column name
 * and sets createdAt to the current time. Static helpers list, stream or count the rows of one
 * blog.
 */
package jp.solvolin.blog.datasets;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import rx.Observable;
import rx.Subscriber;

import java.util.Date;
import java.util.List;
import java.util.Map;

@Table(id = "_id", name = "tbl_unread_comment")
public class UnreadComment extends BaseModel {
	@Column(name = "blog_id")
	public String blogId;

	@Column(name = "article_id")
	public String articleId;

	@Column(name = "article_child_id")
	public String articleChildId;

	@Column(name = "subject")
	public String subject;

	@Column(name = "body")
	public String body;

	@Column(name = "type")
	public String type;

	@Column(name = "created_at")
	public Date createdAt;

	public UnreadComment() {
		super();
	}

	/**
	 * Keys missing from params leave their fields null, and nothing is written to the database
	 * here.
	 */
	public UnreadComment(Map<String, String> params) {
		// パラメーターを指定してインスタンス生成
		this.blogId = params.get("blog_id");
		this.articleId = params.get("article_id");
		this.articleChildId = params.get("article_child_id");
		this.subject = params.get("subject");
		this.body = params.get("body");
		this.type = params.get("type");
		// 作成日時を補完
		this.createdAt = new Date();
	}

	public static List<UnreadComment> findAllByBlogId(String blogId) {
		// Rows come newest first by created_at.
		return new Select()
				.from(UnreadComment.class)
				.where("blog_id = ?", blogId)
				.orderBy("created_at DESC")
				.execute();
	}

	/**
	 * Each subscription queries again, passes every comment newest first to onNext, then calls
	 * onCompleted once, also when nothing was found.
	 */
	public static Observable<UnreadComment> observeByBlogId(String blogId) {
		// The query runs inside call, on whichever thread subscribes, and not when observeByBlogId
		// itself is called.
		return Observable.create(new Observable.OnSubscribe() {
			@Override
			public final void call(Object o) {
				Subscriber subscriber = (Subscriber) o;
				List<UnreadComment> comments = findAllByBlogId(blogId);
				if (comments != null) {
					for (UnreadComment comment : comments) {
						subscriber.onNext(comment);
					}
				}
				subscriber.onCompleted();
			}
		});
	}

	public static int countByBlogId(String blogId) {
		From queryBuilder = new Select()
				.from(UnreadComment.class)
				.where("blog_id = ?", blogId);

		// Only matching rows are counted; none are loaded into models.
		return queryBuilder.count();
	}

}
