/*
 * Looks up the refresh menu item once, when constructed, so later code can swap it for the
 * progress layout and back without searching the menu again.
 */
package jp.solvolin.blog.fragment;

import android.view.Menu;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

import jp.solvolin.blog.R;

/**
 * Holds the main menu's refresh item, weakly so a dropped menu is not kept, and the layout that
 * stands in for it while the blog list syncs.
 */
public final class RefreshItemHolder {
    /** The refresh item of the menu given to the constructor. */
    public final WeakReference<MenuItem> refreshItem;
    /** The progress layout set as the item's action view while a sync runs. */
    public final int progressLayout = R.layout.actionview_progress;

    public RefreshItemHolder(final Menu menu) {
        // findItem returns null when the menu has no item with this id, so the reference can hold
        // null from the start as well as after collection; callers must check get() every time.
        this.refreshItem = new WeakReference<MenuItem>(menu.findItem(R.id.MainMenuFragment_Menu_Refresh));
    }
}
