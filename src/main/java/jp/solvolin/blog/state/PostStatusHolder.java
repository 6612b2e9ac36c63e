package jp.solvolin.blog.state;

/**
 * contains the post status.
 */
public final class PostStatusHolder {
	public PostState state;

	public enum PostState {
		PREPARED,
		SUCCESS,
		ERROR,
	}

	public PostStatusHolder(PostState state) {
		this.state = state;
	}
}
