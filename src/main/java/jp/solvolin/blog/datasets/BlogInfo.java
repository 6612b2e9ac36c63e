/*
 * Maps a blog's settings and counters to the tbl_blog_info table. The public fields mirror its
 * columns. The few flag methods read the int or string fields against fixed values. Static finders
 * query through the inherited findFirst and findList helpers, and every list is ordered by sort_no
 * ascending.
 */
package jp.solvolin.blog.datasets;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Represents a blog.
 */
@Table(id = "_id", name = "tbl_blog_info")
public class BlogInfo extends BaseModel {

	private static final String TAG = "BlogInfo";

	/** アップロード制限サイズ */
	@Column(name = "upload_limit_size")
	public long uploadLimitSize;

	/** 容量拡張が可能かどうか */
	@Column(name = "enable_storage_upgrade")
	public int enableStorageUpgrade;

	/** ブログニックネーム */
	@Column(name = "nickname")
	public String nickname;

	/** 停止状態 (1: 停止) */
	@Column(name = "stop")
	public int stop;

	/** Facebook設定 */
	@Column(name = "post_facebook")
	public String postFacebook;

	/** ブログ表示順 */
	@Column(name = "sort_no")
	public String sortNo;

	/** Facebook連携 */
	@Column(name = "enable_facebook")
	public int enableFacebook;

	/** ブログのURL */
	@Column(name = "page_url")
	public String pageUrl;

	/** アップロードした画像のサイズ */
	@Column(name = "total_upload_size")
	public long totalUploadSize;

	/** ブログの説明 */
	@Column(name = "description")
	public String description;

	/** 改行をブレイクに変換 */
	@Column(name = "convert_breaks")
	public String convertBreaks;

	/** サムネイルサイズ */
	@Column(name = "cache_width_thumbnail")
	public String cacheWidthThumbnail;

	/** ブログID */
	@Column(name = "blog_id")
	public String blogId;

	/** ブログタイトル */
	@Column(name = "title")
	public String title;

	/** ブログタイプ */
	@Column(name = "type")
	public String type;

	/** Twitter設定 */
	@Column(name = "post_twitter")
	public String postTwitter;

	/** Twitter連携 (1: 有効) */
	@Column(name = "enable_twitter")
	public int enableTwitter;

	/** 記事数 */
	@Column(name = "article_count")
	public String articleCount;

	/** コメント数 */
	@Column(name = "comment_count")
	public String commentCount;

	@Override
	public String toString() {
		return super.toString()
				+ " mUploadLimitSize=" + uploadLimitSize
				+ " mEnableStorageUpgrade=" + enableStorageUpgrade
				+ " mNickname=" + nickname
				+ " mStop=" + stop
				+ " mPostFacebook=" + postFacebook
				+ " mSortNo=" + sortNo
				+ " mEnableFacebook=" + enableFacebook
				+ " mPageUrl=" + pageUrl
				+ " mTotalUploadSize=" + totalUploadSize
				+ " mDescription=" + description
				+ " mConvertBreaks=" + convertBreaks
				+ " mBlogId=" + blogId
				+ " mTitle=" + title
				+ " mType=" + type
				+ " mPostTwitter=" + postTwitter
				+ " mEnableTwitter=" + enableTwitter
				+ " mArticleCount=" + articleCount
				+ " mCommentCount=" + commentCount;
	}

	/**
	 * Twitter連携が可能かを取得する
	 */
	public final boolean isTwitterEnabled() {
		// Only the value 1 counts as enabled; 0, 2 or any other value is false.
		return enableTwitter == 1;
	}

	/**
	 * Shared blog ?
	 */
	public final boolean isShared() {
		// Exact, case-sensitive match on "share"; type must be set, since equals is called on it
		// directly.
		return type.equals("share");
	}

	/**
	 * It is deactivated?
	 */
	public final boolean isStopped() {
		// Only 1 counts as stopped.
		return stop == 1;
	}

	/**
	 * Find blog info
	 */
	public static BlogInfo findByBlogId(String blogId) {
		// String.valueOf turns a null id into the text "null", so a null argument searches for
		// that literal value.
		return findFirst(BlogInfo.class, "blog_id = ?", new String[] { String.valueOf(blogId) });
	}

	/**
	 * List all blogs
	 */
	public static List<BlogInfo> listAll() {
		// A null where clause and no arguments select every row.
		return findList(BlogInfo.class, null, null, "sort_no ASC");
	}

	/**
	 * List blogs by shared-state
	 */
	public static List<BlogInfo> listByShareState(boolean shared) {
		// Both branches bind "share". Under SQL's rules "type != ?" skips rows whose type is NULL,
		// so such rows appear in neither list.
		String whereClause = null;
		if (shared) {
			whereClause = "type = ?";
		} else {
			whereClause = "type != ?";
		}
		return findList(BlogInfo.class, whereClause, new String[] { "share" }, "sort_no ASC");
	}
}
