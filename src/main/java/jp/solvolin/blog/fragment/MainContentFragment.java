/*
 * Shows the blog selected in BlogManager, with buttons that open its article, draft and comment
 * lists, its settings and the editor, inside a MultiStateView that switches between loading,
 * empty, error and content. Views are looked up and wired in onActivityCreated, then
 * updateBlogInfo fills them from the selected blog and picks the state. While resumed, the
 * fragment listens on EventBus for BlogListStatusHolder events and swaps the refresh menu item for
 * a progress view during a sync, which the refresh item itself starts through a forced loader. A
 * hint for new articles stays visible until the editor has been opened once from here, remembered
 * in preferences.
 */
package jp.solvolin.blog.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kennyc.view.MultiStateView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import jp.solvolin.android.lib.image.Analytics;
import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.android.lib.util.IntentHelper;
import jp.solvolin.android.lib.util.WeakReferenceUtils;
import jp.solvolin.android.lib.view.UnderlineText;
import jp.solvolin.blog.R;
import jp.solvolin.blog.SolvolinBlogApplication;
import jp.solvolin.blog.activity.ArticleListActivity;
import jp.solvolin.blog.activity.BlogSettingsActivity;
import jp.solvolin.blog.activity.CommentListActivity;
import jp.solvolin.blog.activity.DraftListActivity;
import jp.solvolin.blog.activity.EditorActivity;
import jp.solvolin.blog.api.ApiUrls;
import jp.solvolin.blog.api.BlogListLoaderCallbacks;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.datasets.PreferenceHelper;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.state.BlogListStatusHolder;

/**
 * メインコンテンツ画面フラグメント.
 */
public class MainContentFragment
    extends Fragment implements View.OnClickListener {

    /** ログ用TAG. */
    private static final String TAG = "MainContentFragment";

    /**
     * These view fields are filled in onActivityCreated, not onCreateView, so they are null before
     * that callback runs.
     */
    MultiStateView stateView;
    LinearLayout blogInfoLayout;
    TextView titleView;
    TextView urlView;
    Button articleListButton;
    Button draftListButton;
    Button commentListButton;
    Button blogSettingButton;
    Button errorRetryButton;
    FloatingActionButton openEditorButton;
    TextView newArticleHint;
    /**
     * Obtained in onCreate with the application context rather than the activity.
     */
    private BlogManager blogManager;
    /**
     * Null until onCreateOptionsMenu runs; onEvent checks for that before touching the menu.
     */
    private RefreshItemHolder menuHolder;

    // ========================================================================
    // ライフサイクル系
    // ========================================================================
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // メニュー使用ON
        setHasOptionsMenu(true);

        // BlogManager生成
        this.blogManager = BlogManager.getInstance(
                getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_main_content, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the view made in onCreateView; the listener wiring below runs outside
        // this null check and needs the lookups to have happened.
        View root = getView();
        if (root != null) {
            // 子Fragmentを動的に追加 (a recreated view keeps the one it had)
            if (getChildFragmentManager().findFragmentById(R.id.fragment) == null) {
                // disallowAddToBackStack keeps the child fragment out of the back stack, so back
                // does not remove it.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragment, new InfoFragment())
                        .disallowAddToBackStack().commit();
            }

            // View取得
            this.stateView = (MultiStateView) root.findViewById(R.id.MainContentFragment_StateFrameLayout);
            this.blogInfoLayout= (LinearLayout) root.findViewById(R.id.MainContentFragment_LinearLayout_BlogInfo);
            this.titleView = (TextView) root.findViewById(R.id.MainContentFragment_TextView_Title);
            this.urlView = (TextView) root.findViewById(R.id.MainContentFragment_TextView_Url);
            this.articleListButton = (Button) root.findViewById(R.id.MainContentFragment_Button_ArticleList);
            this.draftListButton = (Button) root.findViewById(R.id.MainContentFragment_Button_DraftList);
            this.commentListButton = (Button) root.findViewById(R.id.MainContentFragment_Button_CommentList);
            this.blogSettingButton = (Button) root.findViewById(R.id.MainContentFragment_Button_BlogSetting);
            this.errorRetryButton = (Button) root.findViewById(R.id.StateFrame_Error_Button);
            this.openEditorButton = (FloatingActionButton) root.findViewById(R.id.MainContentFragment_Button_OpenEditor);
            this.newArticleHint = (TextView) root.findViewById(R.id.MainContentFragment_TextView_NewArticleHint);
        }
        this.articleListButton.setOnClickListener(this);
        this.draftListButton.setOnClickListener(this);
        this.commentListButton.setOnClickListener(this);
        this.blogSettingButton.setOnClickListener(this);
        this.openEditorButton.setOnClickListener(this);
        // This button belongs to the error state, which updateBlogInfo(true) shows when no blog is
        // selected; it opens the registration page through IntentHelper.viewUrl rather than
        // retrying the sync.
        this.errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.viewUrl(getActivity(), ApiUrls.REGISTER_URL);
            }
        });

        // 新規記事ヒントの表示切替
        boolean isClicked = getActivity()
                .getSharedPreferences("pref", Context.MODE_PRIVATE)
                .getBoolean("show_new_article_hint", false);
        // The key defaults to false, so the hint shows until the editor-opening click stores true.
        this.newArticleHint.setVisibility(isClicked ? View.GONE : View.VISIBLE);

        // 初回表示時はローディング表示
        if (savedInstanceState == null) {
            this.stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        }

        // With false, a missing blog gives the empty state, not the error state; since this call
        // sets a state in every case, the loading state above is replaced at once.
        updateBlogInfo(false);
    }

    @Override
    public void onResume() {
        // Events are received only between onResume and onPause, so sync status posted while
        // paused is not seen here; registering and unregistering must stay paired because EventBus
        // rejects a second registration of the same subscriber.
        super.onResume();
        // イベントリスナーとして登録
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // イベントリスナーから解除
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    // ========================================================================
    // オプションメニュー系
    // ========================================================================
    @Override
    public void onCreateOptionsMenu(
            final Menu menu, final MenuInflater inflater) {
        // The holder is rebuilt each time the menu is created, so it refers to the current menu's
        // refresh item.
        inflater.inflate(R.menu.mainmenu, menu);

        // プログレス生成
        this.menuHolder = new RefreshItemHolder(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.MainMenuFragment_Menu_Refresh) {
            SolvolinBlogApplication app =
                    (SolvolinBlogApplication) getActivity().getApplication();
            Analytics.getInstance(app).sendEvent("MainContent", "ReSync", null);

            // 同期開始フラグをONにしてからLoader開始
            BlogListLoaderCallbacks cb = new BlogListLoaderCallbacks(
                    getActivity());
            cb.forceLoad = true;
            // Returning true marks the refresh item as handled once the loader has been started.
            IntentHelper.initLoader(getActivity(), cb);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // ========================================================================
    // イベントリスナー系
    // ========================================================================
    @Subscribe
    public void onEvent(final BlogListStatusHolder state) {
        // PREPARED puts the state view into loading and swaps in the progress view; SUCCESS and
        // ERROR only restore the plain menu item and leave the state view for updateBlogInfo to
        // set; other states are ignored.
        switch (state.state) {
            case PREPARED:
                this.stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
                if (this.menuHolder != null) {
                    // メニュー項目のActionViewを設定
                    if (WeakReferenceUtils.isAlive(this.menuHolder.refreshItem)) {
                        android.support.v4.view.MenuItemCompat.setActionView(this.menuHolder.refreshItem.get(), this.menuHolder.progressLayout);
                    }
                }
                break;
        case SUCCESS:
        case ERROR:
            if (this.menuHolder != null) {
                // メニュー項目のActionViewを元に戻す
                if (WeakReferenceUtils.isAlive(this.menuHolder.refreshItem)) {
                    android.support.v4.view.MenuItemCompat.setActionView(this.menuHolder.refreshItem.get(), null);
                }
            }
            break;

        default:
            break;
        }
    }

    // ========================================================================
    // public系
    // ========================================================================
    // ------------------------------------------------------------------------
    // ブログ情報
    // ------------------------------------------------------------------------
    /**
     * ブログ情報更新.
     * @param isSyncErrorRequested
     * 選択ブログがないとき、trueならエラー表示、falseなら空表示
     */
    public final void updateBlogInfo(final boolean isSyncErrorRequested) {
        // Read fresh on each call; with no selection the flag chooses between error and empty, and
        // the title, URL and click listener from any earlier call stay in place.
        final BlogInfo blogInfo = this.blogManager.getSelectedBlog();
        if (blogInfo == null) {
            if (isSyncErrorRequested) {
                this.stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            } else {
                this.stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            }
            return;
        }

        // 選択ブログあり
        this.stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);

        this.titleView.setText(blogInfo.title);
        UnderlineText.setUnderlinedText(this.urlView, blogInfo.pageUrl);

        // The listener captures this blogInfo, so a click opens the page URL of the blog selected
        // at the last update, even if the selection has changed since.
        this.blogInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.viewUrl(getActivity(), blogInfo.pageUrl);
            }
        });
    }

    // ========================================================================
    // 内部リスナー系
    // ========================================================================
    @Override
    public void onClick(View v) {
        // Every button needs a selected blog that is not stopped; with none the click does
        // nothing, and a stopped blog only shows a toast.
        BlogInfo blogInfo = this.blogManager.getSelectedBlog();
        if (blogInfo == null) {
            return;
        }

        if (blogInfo.isStopped()) {
            ToastUtils.showToast(
                    getActivity(), getString(R.string.Main_Toast_Stop));
            return;
        }

        Intent intent;
        switch (v.getId()) {
        case R.id.MainContentFragment_Button_ArticleList: // 記事一覧
            intent = new Intent(getActivity(), ArticleListActivity.class);
            intent.putExtra(
                    "blog_id",
                    this.blogManager.getSelectedBlog().blogId);
            startActivity(intent);
            break;
        case R.id.MainContentFragment_Button_BlogSetting: // ブログ設定
            intent = BlogSettingsActivity.createIntent(
                    getActivity(), this.blogManager.getSelectedBlog().blogId);
            // Started from the activity, so request code 100 and its result go to the activity's
            // onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 100);
            break;
        case R.id.MainContentFragment_Button_CommentList: // コメント一覧
            startActivity(CommentListActivity.newIntent(getActivity(),
                    this.blogManager.getSelectedBlog().blogId,
                    "normal"));
            break;
        case R.id.MainContentFragment_Button_DraftList: // 下書き一覧
            intent = new Intent(getActivity(), DraftListActivity.class);
            intent.putExtra(
                    "blog_id",
                    this.blogManager.getSelectedBlog().blogId);
            startActivity(intent);
            break;
        case R.id.MainContentFragment_Button_OpenEditor: // 新規記事作成=エディタ起動
            // opened turns true only when the editor activity is started, and only then is the
            // hint dismissed and stored.
            boolean opened = false;
            final BlogInfo selected = this.blogManager.getSelectedBlog();
            if (selected != null) {
                if (selected.isStopped()) {
                    ToastUtils.showToast(
                            getActivity(), getString(R.string.Main_Toast_Stop));
                } else {
                    startActivity(new EditorActivity.IntentBuilder(selected.blogId).build(getActivity()));
                    opened = true;
                }
            }
            // The preference is written only while the hint is still visible, so later editor
            // launches skip the write.
            if (opened && this.newArticleHint.getVisibility() == View.VISIBLE) {
                PreferenceHelper.getEditor(getActivity())
                        .putBoolean("show_new_article_hint", true)
                        .apply();
                this.newArticleHint.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }
}
