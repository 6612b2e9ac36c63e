/*
 * Holds the same columns as Comment, but in a separate table, tbl_no_permit_comment.
 */
package jp.solvolin.blog.datasets;

import com.activeandroid.annotation.Table;

/**
 * tbl_no_permit_comment に保存するコメント
 *
 */
@Table(name = "tbl_no_permit_comment", id = "_id")
public class NoPermitComment extends Comment {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "NoPermitComment";
}
