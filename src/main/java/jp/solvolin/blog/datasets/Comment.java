/*
 * Maps one blog comment to a row of tbl_comment, with each public field stored in the column named
 * in its annotation and blogId linking the comment to its blog. toString prints the inherited
 * model text followed by every field. findByCommentIdAndBlogId looks up one row through
 * BaseModel.findFirst.
 */
package jp.solvolin.blog.datasets;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "tbl_comment", id = "_id")
public class Comment extends BaseModel {
	
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "Comment";
	
	@Column(name = "comment_id")
	public String commentId;

	@Column(name = "writer")
	public String writer;

	@Column(name = "article_subject")
	public String articleSubject;

	@Column(name = "article_id")
	public String articleId;
	
	@Column(name = "article_page_url")
	public String articlePageUrl;

	@Column(name = "ip")
	public String ip;

	@Column(name = "homepage")
	public String homepage;

	@Column(name = "email")
	public String email;

	@Column(name = "body")
	public String body;

	@Column(name = "createstamp")
	public String createstamp;

	// コメントに属するブログのID
	@Column(name = "blog_id")
	public String blogId;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder()
		.append(super.toString())
		.append(" mCommentId="+commentId)
		.append(" mWriter="+writer)
		.append(" mArticleSubject="+articleSubject)
		.append(" mArticleId="+articleId)
		.append(" mArticlePageUrl="+articlePageUrl)
		.append(" mIp="+ip)
		.append(" mHomepage="+homepage)
		.append(" mEmail="+email)
		.append(" mBody="+body)
		.append(" mCreatestamp="+createstamp)
		.append(" mBlogId="+blogId);
		return sb.toString();
	}

	/**
	 * コメントID と ブログID からコメントを取得する
	 * @param blogId ブログID
	 * @param commentId コメントID
	 */
	public static Comment findByCommentIdAndBlogId(String blogId, String commentId) {
		// Bind arguments follow placeholder order, so commentId goes first and blogId second,
		// though the method takes them the other way round; a match on both gives the first row
		// found, otherwise null.
		String where = "comment_id=?" +
				       " AND blog_id=?";
		Comment comment = findFirst(
				Comment.class, 
				where, 
				new String[]{commentId, blogId}
				);
		return comment;
	}
}
