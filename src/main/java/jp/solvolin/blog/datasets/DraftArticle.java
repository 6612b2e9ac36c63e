/*
 * Stores a local draft of an article in tbl_draft_article. It keeps every Article column and adds
 * app-side state: origin, last edit time, post state and result, error detail and thumbnail. A
 * draft can be built from an existing Article, and findById loads one row by its table id.
 */
package jp.solvolin.blog.datasets;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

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
	 * Copies the seventeen Article columns by value. The draft's own fields and any fields
	 * inherited from the base model are left unchanged.
	 */
	public final void copyFrom(Article article) {
		articleId = article.articleId;
		subject = article.subject;
		body = article.body;
		bodyMore = article.bodyMore;
		excerpt = article.excerpt;
		keywords = article.keywords;
		categoryId = article.categoryId;
		genreId = article.genreId;
		createStamp = article.createStamp;
		dispFlag = article.dispFlag;
		postTwitter = article.postTwitter;
		postFacebook = article.postFacebook;
		acceptTb = article.acceptTb;
		acceptComment = article.acceptComment;
		convertBreaks = article.convertBreaks;
		timestamp = article.timestamp;
		blogId = article.blogId;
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
		// Loads the draft whose _id matches; the lookup uses the table id, not articleId.
		return Model.load(DraftArticle.class, id);
	}
}
