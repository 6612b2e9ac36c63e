package jp.solvolin.blog.state;

public final class IntHolder {
	private int v;

	public IntHolder(int v) {
		this.v = v;
	}
}
