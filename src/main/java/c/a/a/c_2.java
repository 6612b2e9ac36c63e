package c.a.a;

import java.lang.ref.WeakReference;

/**
 * Checks on weak references.
 */
public final class c_2 {
    private c_2() {
    }

    /**
     * @return true when the reference is set and its object is still there
     */
    public static boolean a(final WeakReference<?> reference) {
        return reference != null && reference.get() != null;
    }
}
