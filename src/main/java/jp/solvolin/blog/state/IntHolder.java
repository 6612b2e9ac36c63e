/*
 * Mutable box for one int that several holders can share and update.
 */
package jp.solvolin.blog.state;

public final class IntHolder {
	public int value;

	public IntHolder(int value) {
		this.value = value;
	}
}
