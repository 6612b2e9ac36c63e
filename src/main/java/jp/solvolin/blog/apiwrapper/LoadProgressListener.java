/*
 * Start and finish hooks with empty defaults; subclasses override only what they need.
 */
package jp.solvolin.blog.apiwrapper;

public abstract class LoadProgressListener {
    public void onStart() {
    }

    public void onFinish() {
    }
}
