package jp.solvolin.blog.state;

public final class IntHolder {
	public int v;

	public IntHolder(int v) {
		this.v = v;
	}
}
