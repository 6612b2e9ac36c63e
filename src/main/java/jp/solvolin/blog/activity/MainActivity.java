/*
 * Main screen: a navigation drawer holding the blog menu fragment beside a content fragment that
 * shows the selected blog. On start it runs the blog list loader through the syncHandler
 * callbacks. The outcome arrives as a BlogListStatusHolder event on the EventBus, which this
 * activity receives only between onResume and onPause. On success the blog manager is reloaded
 * before the menu and content are refreshed; on error they are refreshed in an error state.
 * Picking a blog in the menu stores its id in the blog manager and in preferences, then shows that
 * blog in the content fragment, and a RESULT_OK for request code 100 forces the loader to run
 * again.
 */
package jp.solvolin.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import jp.solvolin.android.lib.image.LoaderHelper;
import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.blog.R;
import jp.solvolin.blog.api.BlogListLoaderCallbacks;
import jp.solvolin.blog.datasets.PreferenceHelper;
import jp.solvolin.blog.fragment.MainContentFragment;
import jp.solvolin.blog.fragment.MainMenuFragment;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.state.BlogListStatusHolder;

public class MainActivity extends BaseActivity implements MainMenuFragment.MainMenuCallbacks {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Loader callbacks for the blog list. Both onStart and onActivityResult use this same
     * instance, so a forceLoad flag set on it carries into the next loader start.
     */
    private BlogListLoaderCallbacks syncHandler = new BlogListLoaderCallbacks(this);
    /**
     * ドロワーレイアウト
     */
    private DrawerLayout drawerLayout;
    /**
     * Drawer menu fragment. It is declared in the layout and found by id, not added in code.
     */
    private MainMenuFragment menuFragment;
    /** MainContentフラグメント */
    private MainContentFragment contentFragment;
    /** ブログマネージャ */
    private BlogManager blogManager;

    /** ドロワートグルイベントハンドラ */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        blogManager = BlogManager.getInstance(getApplicationContext());

        drawerLayout = (DrawerLayout)findViewById(R.id.MainActivity_DrawerLayout);

        // ドロワートグル
        // No open/close descriptions (0): the action bar keeps its default one.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);
        // ドロワーインジケーターを有効にする
        drawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle listens to the drawer so the home indicator follows the drawer's open and
        // close state.
        drawerLayout.setDrawerListener(drawerToggle);
        // もろもろ設定
        final DrawerLayout layout = drawerLayout;
        final Drawable shadow = ContextCompat.getDrawable(layout.getContext(), R.drawable.drawer_shadow);
        layout.setDrawerShadow(shadow, Gravity.START);
        // The action bar may be absent, so home-as-up is enabled only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        menuFragment = (MainMenuFragment)getSupportFragmentManager().findFragmentById(R.id.MainActivity_Drawer);

        // The content fragment is added only on first creation. After recreation the fragment
        // manager already holds it, so it is fetched by the same tag.
        if (savedInstanceState == null) {
            contentFragment = new MainContentFragment();
            replaceFragment(getSupportFragmentManager(), contentFragment, "fragment:main_content", false);
        }
        else {
            contentFragment = (MainContentFragment)getSupportFragmentManager().findFragmentByTag("fragment:main_content");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Called on every onStart, so the loader is set up again each time the activity becomes
        // visible.
        LoaderHelper.initOrRestartLoader(syncHandler, getSupportLoaderManager());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration lasts only while the activity is resumed and is paired with unregister in
        // onPause. Events posted while the activity is paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncing after the state is restored makes the indicator match whether the drawer was
        // left open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwarded so the toggle can update its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // ホームボタンでドロワーを開閉する
        final boolean handled = drawerToggle.onOptionsItemSelected(item);
        // When the toggle has consumed the home click, the drawer has already been opened or
        // closed, so the item is not passed on to the default handling.
        if (handled)
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onMenuRefresh() {
        // A menu refresh here only closes every drawer.
        drawerLayout.closeDrawers();
    }

    @Override
    public final void onBlogSelected(final String blogId) {
        // The selection is kept in memory for this session and in preferences under
        // "last_selected_blog_id". apply() writes the preference asynchronously.
        blogManager.selectedBlogId = blogId;
        PreferenceHelper.getEditor(blogManager.context).putString("last_selected_blog_id", blogId).apply();

        // Pops the top back stack entry, returning from any fragment that was pushed over the
        // content.
        getSupportFragmentManager().popBackStack();

        // If the content fragment is still attached, it only reloads for the new blog. Otherwise
        // it is put back into the content container.
        if (contentFragment.isAdded()) {
            contentFragment.updateBlogInfo(false);
        }
        else {
            replaceFragment(getSupportFragmentManager(), contentFragment, "fragment:main_content", false);
        }
    }

    /**
     * 指定したフラグメントを置き換えます。
     * @param fm フラグメントマネージャ
     * @param fragment 置き換え対象フラグメント
     * @param tag タグ
     * @param addToBackStack バックスタックに追加する場合はtrue
     */
    public static void replaceFragment(final FragmentManager fm, final Fragment fragment, final String tag,
                                       final boolean addToBackStack) {
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.MainActivity_Content, fragment, tag);
        // With addToBackStack set, Back undoes the replacement. Both calls in this class pass
        // false.
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    @Subscribe
    public void onEvent(final BlogListStatusHolder status) {
        switch (status.state) {
            // PREPARED means no result has arrived yet, so nothing is refreshed.
            case PREPARED:
                return;
            // The manager is reloaded first so that the menu and content refreshed after it read
            // the new blog list.
            case SUCCESS:
                // ブログリストをリロード
                blogManager.reload();
                // メニューをリフレッシュ
                menuFragment.refreshBlogLists();
                // コンテンツを更新
                contentFragment.updateBlogInfo(false);
                break;
            // On error the blog manager is not reloaded. The menu redraws from what it already
            // holds, and the content is updated with true, which marks the error state.
            case ERROR:
                ToastUtils.showToast(this, "更新に失敗しました");
                // メニューをリフレッシュ
                menuFragment.refreshBlogLists();
                // コンテンツを更新(エラー)
                contentFragment.updateBlogInfo(true);
                break;
        }
    }

    /**
     * 本 {@code Activity} を起動するときに使用するインテントを生成して返します。
     * @param context Context
     * @return インテント
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only request 100 with RESULT_OK sets forceLoad and restarts the loader. Other codes,
            // and other results for 100, are ignored.
            case 100:
                if (resultCode == RESULT_OK) {
                    syncHandler.forceLoad = true;
                    LoaderHelper.initOrRestartLoader(syncHandler, getSupportLoaderManager());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true shows the options menu without inflating any items into it.
        return true;
    }
}
