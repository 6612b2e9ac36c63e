/*
 * Static helper that reports whether a weak reference is non-null and still points at an object.
 */
package jp.solvolin.android.lib.util;

import java.lang.ref.WeakReference;

/**
 * Checks on weak references.
 */
public final class WeakReferenceUtils {
    /**
     * Private, so the class is never instantiated.
     */
    private WeakReferenceUtils() {
    }

    /**
     * @return true when the reference is set and its object is still there
     */
    public static boolean isAlive(final WeakReference<?> reference) {
        return reference != null && reference.get() != null;
    }
}
