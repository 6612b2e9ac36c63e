/*
 * Shows a blog's comments in two swipeable tabs and opens the matching detail screen when a
 * comment is picked: approved comments at position 0, comments awaiting approval at position 1.
 * onCreate reads the blog id and open mode from the intent and deletes that blog's stored
 * UnreadComment records off the UI thread. It then wires a ViewPager, its CommentPagerAdapter and
 * a tab strip. The adapter keeps references to both tab fragments, which the scroll listener and
 * the sticky EmptyMarker handler use to notify or refresh them, and events are handled only
 * between onStart and onStop.
 */
package jp.solvolin.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.blog.R;
import jp.solvolin.blog.datasets.UnreadComment;
import jp.solvolin.blog.state.EmptyMarker;
import jp.solvolin.blog.fragment.CommentListFragment;
import jp.solvolin.blog.fragment.PermittedCommentFragment;
import jp.solvolin.blog.fragment.NoPermitCommentFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 承認待ち<->承認済みコメントの切り替えができるコメント一覧Activity
 */
public class CommentListActivity extends BaseActivity implements CommentListFragment.CommentSelectListener {

    private static final String LOG_TAG = "CommentListActivity";

    /**
     * このインテントの作成用のDirectorにあたる
     */
    public static Intent newIntent(Context context, final String blogId, final String openMode) {
        // The extra keys set here must match the ones onCreate reads, "blog_id" and "open_mode".
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("blog_id", blogId);
        intent.putExtra("open_mode", openMode);
        return intent;
    }

    /**
     * Set in onCreate; null when no support action bar is available, which is checked before it is
     * used there.
     */
    private android.support.v7.app.ActionBar actionBar;

    /**
     * Fragmentの切り替えを行う
     */
    private CommentPagerAdapter pagerAdapter;

    /**
     * Order matters here: the layout must be set before any findViewById call, and the adapter
     * must be attached before setCurrentItem and before the tab strip is bound.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent receivedIntent = getIntent();
        if (receivedIntent == null) {
            // フラグメント起動時はIntentにブログIDが必須
            ToastUtils.showToast(this, getString(R.string.General_Toast_Error_IntentIsNull));
            // Returning right after finish skips the rest of setup, all of which depends on intent
            // extras.
            finish();
            return;
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_comment_list);

        final String blogId = receivedIntent.getStringExtra("blog_id");
        // Any open mode other than "normal", including a missing one, starts on the
        // awaiting-approval tab: "normal" gives 0, while null or any other string gives 1.
        int initialTab = 0;
        final String openMode = receivedIntent.getStringExtra("open_mode");
        if (!"normal".equals(openMode)) {
            initialTab = 1;
        }

        // Each UnreadComment the observable emits for this blog is deleted on an io-scheduler
        // thread rather than the UI thread.
        UnreadComment.observeByBlogId(blogId).subscribeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public final void call(final Object object) {
                final UnreadComment unreadComment = (UnreadComment) object;
                // ログ用の文字列を組み立てるのみで、出力はしない
                new StringBuilder("call: Delete UnreadComment[").append(unreadComment.articleChildId).append("]");
                unreadComment.delete();
            }
        });

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new CommentPagerAdapter(getSupportFragmentManager(), this, blogId);
        pager.setAdapter(pagerAdapter);
        // タブ移動時に各フラグメントへ通知する
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(final int state) {
                // Either fragment may not have been created yet, so each is null-checked before it
                // is told the scroll state changed; the state value itself is not passed on.
                final CommentPagerAdapter adapter = pagerAdapter;
                if (adapter.commentFragment != null) {
                    adapter.commentFragment.onPageScrollStateChanged();
                }
                if (adapter.waitFragment != null) {
                    adapter.waitFragment.onPageScrollStateChanged();
                }
            }

            @Override
            public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(final int position) {
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        // Called after the adapter is set so the pager can move to the chosen tab; 1 opens the
        // awaiting-approval tab.
        pager.setCurrentItem(initialTab);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setShouldExpand(true);

        // A color of 0 is fully transparent, which hides the strip's underline and dividers.
        tabStrip.setUnderlineColor(0);
        tabStrip.setDividerColor(0);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.comment_list_tab_bg));
        tabStrip.setTextColor(getResources().getColor(R.color.comment_list_tab_font));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.comment_list_tab_font));
        // Converts 3 dp to pixels: at density 2.0 this gives 6 px, and the cast drops any
        // fraction, so 3 × 1.5 = 4.5 becomes 4.
        tabStrip.setIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabStrip.setTabBackground(R.drawable.background_comment_tab);
            // ActionBarの影を消す
            getSupportActionBar().setElevation(0F);
            findViewById(R.id.view_shadow).setVisibility(View.GONE);
        } else {
            // ActionBarの影の代わりにViewで影を表示する
            findViewById(R.id.view_shadow).setVisibility(View.VISIBLE);
        }

        // Bound last so the strip builds its tabs from the adapter's page titles and follows the
        // pager's page changes.
        tabStrip.setViewPager(pager);
    }

    @Override
    public final void onCommentSelected(final String blogId, final String articleId, final String commentId,
                                        final boolean isNoPermitComment) {
        // The flag picks the detail screen: comments awaiting approval open
        // NoPermitCommentDetailActivity, all others open CommentDetailActivity, and both receive
        // the same three ids.
        if (isNoPermitComment) {
            startActivity(NoPermitCommentDetailActivity.createIntent(this, blogId, articleId, commentId));
        } else {
            Intent intent = CommentDetailActivity.createIntent(this, blogId, articleId, commentId);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the handler is sticky, an EmptyMarker posted as a sticky event while this screen
        // was stopped is still delivered when it registers again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Mirrors onStart, so EmptyMarker events are handled only while the activity is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Up/Home ボタンが押されたイベントを処理する。
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            // Uses the parent declared in the manifest; without one this method throws rather than
            // returning false.
            final Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent == null) {
                throw new IllegalArgumentException("Activity "
                        + getClass().getSimpleName()
                        + " does not have a parent activity name specified."
                        + " (Did you forget to add the android.support.PARENT_ACTIVITY <meta-data>"
                        + "  element in your manifest?)");
            }
            NavUtils.navigateUpTo(this, upIntent);
            return true;
        }
    }

    /**
     * Delivered on the main thread. Each fragment is refreshed only if the adapter already holds
     * it, and both get false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final EmptyMarker marker) {
        if (pagerAdapter.commentFragment != null) {
            pagerAdapter.commentFragment.refreshComments(false);
        }
        if (pagerAdapter.waitFragment != null) {
            pagerAdapter.waitFragment.refreshComments(false);
        }
    }

    /**
     * ViewPagerに表示させるFragmentの生成場所
     */
    final static class CommentPagerAdapter extends FragmentPagerAdapter {

        /**
         * The blog id passed to each tab fragment the adapter creates.
         */
        private final String blogId;

        /**
         * タブのテキスト生成用
         */
        private Context context;

        /**
         * 「承認済み」タブのFragment
         */
        public PermittedCommentFragment commentFragment;

        /**
         * 「未承認」タブのFragment
         */
        public NoPermitCommentFragment waitFragment;

        public CommentPagerAdapter(final FragmentManager fm, final Context context, final String blogId) {
            super(fm);
            this.context = context;
            this.blogId = blogId;
        }

        @Override
        public final Fragment getItem(final int position) {
            // Position 0 creates the approved-comment fragment; any other position falls through
            // default into case 1 and creates the awaiting-approval one. Each new fragment is also
            // stored in its field so the activity can reach it.
            switch (position) {
                case 0: {
                    commentFragment = PermittedCommentFragment.newInstance(blogId);
                    return commentFragment;
                }
                default:
                case 1: {
                    waitFragment = NoPermitCommentFragment.newInstance(blogId);
                    return waitFragment;
                }
            }
        }

        /**
         * A pager restored after recreation hands back its existing fragments without getItem, so
         * the references are taken from here.
         */
        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Mirrors getItem: position 0 is cast to the approved-comment type and any other
            // position to the awaiting-approval type, so the casts hold only while both methods
            // use the same mapping.
            if (position == 0) {
                commentFragment = (PermittedCommentFragment) fragment;
            } else {
                waitFragment = (NoPermitCommentFragment) fragment;
            }
            return fragment;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            // The titles must stay in the same order as the fragments returned by getItem().
            switch (position) {
                case 0: {
                    return context.getString(R.string.comment_tab_title_normal);
                }
                // Any position other than 0 gets the awaiting-approval title, matching getItem's
                // default branch.
                default:
                case 1: {
                    return context.getString(R.string.comment_tab_title_wait);
                }
            }
        }

        @Override
        public final int getCount() {
            // 「承認済み」と「未承認」の2タブ
            return 2;
        }
    }
}
