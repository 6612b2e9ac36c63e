package jp.solvolin.blog.apiwrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds listeners weakly while active and calls onCancel on them when deactivated.
 */
public class CancelTracker {

	public interface Cancellable {
		public void onCancel();
	}
	private static final String TAG = "c";
	private static Object lock = new Object();
	private static boolean active = false;
	// active時のみ追加し、弱参照で保持する。
	private static List<WeakReference<Cancellable>> listeners = new ArrayList<WeakReference<Cancellable>>();

	/**
	 * Returns whether tracking is active; listeners passed while inactive are not stored.
	 */
	public static boolean register(Cancellable listener) {
		synchronized (lock) {
			if (active && listener != null) {
				WeakReference<Cancellable> reference = new WeakReference<Cancellable>(listener);
				listeners.add(reference);
			}
			return active;
		}
	}

	public static void activate() {
		synchronized (lock) {
			active = true;
		}
	}

	public static void deactivate() {
		synchronized (lock) {
			active = false;
			// onCancel runs while the lock is held, and listeners already collected are skipped.
			for (WeakReference<Cancellable> listener : listeners) {
				Cancellable l = listener.get();
				if (l != null) {
					l.onCancel();
				}
			}
		}
	}

}
