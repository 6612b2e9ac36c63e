/*
 * Looks exactly one level up from a Fragment for an object of the requested type. It checks the
 * direct parent fragment first, then the host activity, and returns null if neither matches.
 */
package jp.solvolin.android.lib.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Fragmentのユーティリティ
 */
public final class FragmentUtils {

    /**
     * 指定した条件に合致するFragment、あるいはActivityを返す
     * 親をParentFragment、次にActivityの順に上に辿り、
     * 最初に見つけた条件に合致するFragmentかActivityを返す。
     * 見つからなければnullを返す。
     */
    @SuppressWarnings("unchecked")
    public static <T> T findAncestor(Fragment fragment, Class<T> clazz) {
        Fragment parent = fragment.getParentFragment();
        if (parent != null && clazz.isInstance(parent)) {
            return (T) parent;
        }
        // Also reached when a parent exists but has the wrong type; the activity is null while the
        // fragment is not attached.
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && clazz.isInstance(activity)) {
            return (T) activity;
        }
        return null;
    }
}
