package jp.solvolin.blog.api.params;

/**
 * Plain mutable holder; any field may be null until the caller fills it.
 */
public final class CommentReplyParams {

	/** ブログID */
	public String blogId;

	/** 記事ID */
	public String articleId;

	/** 記事タイトル */
	public String title;

	/** 記事内容 */
	public String body;

	/** コメント本文 */
	public String comment;

}
