/*
 * Marker object with no fields or behaviour.
 */
package jp.solvolin.blog.state;

public final class EmptyMarker {
	public EmptyMarker() {
	}
}
