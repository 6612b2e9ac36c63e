/*
 * Process-wide tracker of a delete in progress, guarded by one lock. start turns tracking on.
 * register adds a weakly held listener only while tracking is on and reports whether it is on.
 * deactivate turns tracking off, calls onComplete on every listener still reachable and empties
 * the list, so this class alone never keeps a listener alive.
 */
package jp.solvolin.blog.apiwrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds listeners weakly while active and calls onComplete on them when deactivated.
 */
public class DeleteStatusNotifier {

	public interface Listener {
		public void onComplete();
	}
	private static final String TAG = "DeleteStatusNotifier";
	private static Object lock = new Object();
	private static boolean active = false;
	// active時のみ追加し、弱参照で保持する。
	private static List<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

	/**
	 * Returns whether tracking is active; listeners passed while inactive are not stored.
	 */
	public static boolean register(Listener listener) {
		synchronized (lock) {
			// A null listener only probes the state: register(null) returns active and stores
			// nothing.
			if (active && listener != null) {
				WeakReference<Listener> reference = new WeakReference<Listener>(listener);
				listeners.add(reference);
			}
			return active;
		}
	}

	public static void start() {
		synchronized (lock) {
			active = true;
		}
	}

	public static void deactivate() {
		synchronized (lock) {
			active = false;
			// onComplete runs while the lock is held, and listeners already collected are skipped.
			for (WeakReference<Listener> listener : listeners) {
				Listener l = listener.get();
				if (l != null) {
					l.onComplete();
				}
			}
			// Each listener is completed once.
			listeners.clear();
		}
	}

}
