package jp.solvolin.blog.datasets;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Uses its own table. Parcelable handling comes from Article, so only Article's fields are written
 * and Article.CREATOR rebuilds a plain Article.
 */
@Table(id = "_id", name = "tbl_draft_article")
public class DraftArticle extends Article {

	private static final String TAG = "DraftArticle";

	/** アプリで作成したか */
	@Column(name = "created_by_app")
	public int createdByApp;

	/** 最終更新日時 */
	@Column(name = "last_edit_time")
	public long lastEditTime;

	/** ポスト状態 */
	@Column(name = "state")
	public int state;

	/** ポストの結果 */
	@Column(name = "post_result")
	public int postResult;

	/** ポスト時エラーの内容 */
	@Column(name = "post_result_detail")
	public String postResultDetail;

	/** サムネイル */
	@Column(name = "thumbnail")
	public String thumbnail;

	public DraftArticle() {}

	public DraftArticle(Article article) {
		copyFrom(article);
	}

	/**
	 * Copies only the Article columns; draft fields such as state, postResult and lastEditTime
	 * keep their current values.
	 */
	public final void copyFrom(Article t) {
		articleId = t.articleId;
		subject = t.subject;
		body = t.body;
		bodyMore = t.bodyMore;
		excerpt = t.excerpt;
		keywords = t.keywords;
		categoryId = t.categoryId;
		genreId = t.genreId;
		createStamp = t.createStamp;
		dispFlag = t.dispFlag;
		postTwitter = t.postTwitter;
		postFacebook = t.postFacebook;
		acceptTb = t.acceptTb;
		acceptComment = t.acceptComment;
		convertBreaks = t.convertBreaks;
		timestamp = t.timestamp;
		blogId = t.blogId;
	}

	@Override
	public String toString() {
		return super.toString()
				+ " mCreatedByApp=" + createdByApp
				+ " mLastEditTime=" + lastEditTime
				+ " mState=" + state
				+ " mPostResult=" + postResult
				+ " mPostResultDetail=" + postResultDetail
				+ " mThumbnail=" + thumbnail;
	}

	public static DraftArticle findById(Long id) {
		return Model.load(DraftArticle.class, id);
	}
}
