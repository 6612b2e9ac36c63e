/*
 * Wraps one mutable BlogListState so a single holder object can be shared while its load status is
 * reassigned.
 */
package jp.solvolin.blog.state;

/**
 * contains the blog list load status.
 */
public final class BlogListStatusHolder {
	public BlogListState state;

	public enum BlogListState {
		PREPARED,
		SUCCESS,
		ERROR,
	}

	public BlogListStatusHolder(BlogListState state) {
		this.state = state;
	}
}
