/*
 * Keeps one shared list of the user's blogs, split into primary and secondary by share state, and
 * tracks which blog is selected. The lists load lazily from BlogInfo and stay cached until reload.
 * The selected id comes from the last selected blog id in preferences, or else from the first
 * blog, and then stays cached in selectedBlogId.
 */
package jp.solvolin.blog.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.datasets.PreferenceHelper;

public final class BlogManager {

	private static BlogManager instance;
	public Context context;
	// 選択しているBlogのID
	public String selectedBlogId;

	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static BlogManager getInstance(final Context context) {
		if (instance == null) {
			instance = new BlogManager(context);
		}
		return instance;
	}

	// ブログ一覧
	private List<BlogInfo> primaryBlogs;
	private List<BlogInfo> secondaryBlogs;
	private BlogManager(final Context context) {
		this.context = context;
	}

	private List<BlogInfo> getAllBlogs() {
		// If either list is missing, both are reloaded; the combined list holds primary blogs
		// followed by secondary ones.
		if (primaryBlogs == null || secondaryBlogs == null) {
			reload();
		}
		List<BlogInfo> list = new ArrayList<>(primaryBlogs);
		list.addAll(secondaryBlogs);
		return list;
	}

	public final List<BlogInfo> getPrimaryBlogs() {
		if (primaryBlogs == null) {
			primaryBlogs = BlogInfo.listByShareState(false);
		}
		return primaryBlogs;
	}

	public final List<BlogInfo> getSecondaryBlogs() {
		if (secondaryBlogs == null) {
			secondaryBlogs = BlogInfo.listByShareState(true);
		}
		return secondaryBlogs;
	}

	public final void reload() {
		primaryBlogs = BlogInfo.listByShareState(false);
		secondaryBlogs = BlogInfo.listByShareState(true);
	}

	/**
	 * 選択されたブログを取得する
	 */
	public final BlogInfo getSelectedBlog() {
		if (getAllBlogs().size() == 0) {
			return null;
		}
		// An id not found in the lists maps to index 0, so an unknown saved id falls back to the
		// first blog.
		return getAllBlogs().get(indexOfBlog(getSelectedBlogId()));
	}

	/**
	 * 選択されたブログIDを取得する
	 */
	private String getSelectedBlogId() {
		if (selectedBlogId == null) {
			selectedBlogId = loadDefaultBlogId();
		}
		return selectedBlogId;
	}

	/**
	 * blogID からブログ情報を取得する
	 * @param blogId ブログID
	 */
	public final BlogInfo findBlogById(final String blogId) {
		for(BlogInfo blog : getAllBlogs()) {
			// blogId must not be null, because equals is called on it.
			if(blogId.equals(blog.blogId)) {
				return blog;
			}
		}
		return null;
	}

	/**
	 * ブログIDからブログが登録されているIndexを取得する
	 * @param blogId ブログID
	 * @return
	 * <ul>
	 * 	<li>見つからなかった時は0を返す</li>
	 * </ul>
	 */
	private int indexOfBlog(final String blogId) {
		int index = 0;
		for(BlogInfo blog : getAllBlogs()) {
			if(blogId.equals(blog.blogId)) {
				return index;
			}
			index++;
		}
		return 0;
	}

	/**
	 * 最終選択ブログIDを取得する
	 */
	private String loadDefaultBlogId() {
		// 最後に選択したブログID
		String lastSelectedBlogId = PreferenceHelper.getLastSelectedBlogId(context);
		if (lastSelectedBlogId != null) {
			return lastSelectedBlogId;
		}

		// 最後に選択したブログIDが未設定の場合は、先頭のIDを返す
		return getAllBlogs().get(0).blogId;
	}
}
