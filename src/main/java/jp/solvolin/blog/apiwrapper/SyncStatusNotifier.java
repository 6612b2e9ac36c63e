/*
 * Keeps a process-wide syncing flag and a list of weakly held listeners, both guarded by one lock.
 * beginSync sets the flag. registerListener adds a listener only while the flag is set and returns
 * the flag, so a false result means no sync is running and no callback will come. endSync clears
 * the flag, calls every listener still alive, then empties the list.
 */
package jp.solvolin.blog.apiwrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 同期が終わった事を登録済みのリスナーに通知するクラス.
 * (ステータスを静的変数に持ち、同期の終了時に通知を飛ばす)
 */
public class SyncStatusNotifier {
    @SuppressWarnings("unused")
    private static final String TAG = SyncStatusNotifier.class.getSimpleName();

    private static Object lock = new Object();

    private static boolean syncing = false;

    private static List<WeakReference<SyncStatusListener>> listeners = new ArrayList<WeakReference<SyncStatusListener>>();

    public static boolean registerListener(SyncStatusListener listener) {

        synchronized (lock) {
            if (syncing && listener != null)
                listeners.add(new WeakReference<SyncStatusListener>(listener));
            return syncing;
        }
    }

    public static void beginSync() {
        synchronized (lock) {
            syncing = true;
        }
    }

    public static void endSync() {
        synchronized (lock) {
            syncing = false;
            // Callbacks run on the thread calling endSync while the lock is held. Listeners
            // already garbage-collected are skipped, and a listener registered twice is called
            // twice.
            for (WeakReference<SyncStatusListener> weak : listeners) {
                SyncStatusListener listener = weak.get();
                if (listener != null)
                    listener.onSyncFinished();
            }
            // Each listener waits for one sync only.
            listeners.clear();
        }
    }

    public interface SyncStatusListener {
        void onSyncFinished();
    }
}
