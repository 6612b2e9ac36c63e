/*
 * Builds the main menu: a column of action buttons plus two blog lists, primary and secondary,
 * both read from BlogManager. Tapping a list row makes that blog the selected one. The host
 * activity must implement MainMenuCallbacks, which receives blog selections and a refresh request
 * after each menu change. The lists are rebuilt when a BlogListStatusHolder event arrives over
 * EventBus (registered only between onResume and onPause) and again on recreation. Logout is
 * confirmed in a child AlertDialogFragment, whose button presses come back to onButtonClick.
 */
package jp.solvolin.blog.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import jp.solvolin.blog.R;
import jp.solvolin.blog.SolvolinBlogApplication;
import jp.solvolin.blog.activity.MainActivity;
import jp.solvolin.blog.activity.RouteActivity;
import jp.solvolin.blog.api.ApiUrls;
import jp.solvolin.blog.api.BlogListLoaderCallbacks;
import jp.solvolin.blog.apiwrapper.AccessTokenStore;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.fragment.dialog.AlertDialogFragment;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.services.UnregistrationIntentService;
import jp.solvolin.blog.state.BlogListStatusHolder;
import jp.solvolin.blog.view.BlogInfoItemView;
import jp.solvolin.android.lib.image.Analytics;
import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.android.lib.util.IntentHelper;

/**
 * メインメニュー
 */
public class MainMenuFragment extends Fragment implements
        AlertDialogFragment.ButtonListener {

    private static final String TAG = MainMenuFragment.class.getSimpleName();

    public interface MainMenuCallbacks {

        void onBlogSelected(String blogId);

        void onMenuRefresh();
    }

    /**
     * Set in onAttach by casting the host activity, so a host that does not implement
     * MainMenuCallbacks fails there with a ClassCastException.
     */
    MainMenuCallbacks callbacks;
    /**
     * The outer layouts wrap a whole section and are hidden when its list is empty. The inner list
     * layouts below hold one BlogInfoItemView per blog.
     */
    LinearLayout normalBlogLayout, sharedBlogLayout;
    LinearLayout normalBlogListLayout, sharedBlogListLayout;
    /**
     * Looked up from the inflated view in onActivityCreated, not in onCreateView.
     */
    Button createBlogButton, accountButton, notificationButton, helpButton, aboutButton, logoutButton;

    /**
     * Shared source of the primary, secondary and selected blogs. It is read again on every
     * refresh and every selection.
     */
    private BlogManager blogDataManager;
    /**
     * Set when the user leaves for the registration page and consumed on the next onResume, which
     * then reloads the blog list.
     */
    boolean newBlogPending = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (MainMenuCallbacks) getActivity();
        // Obtained with the application context rather than the activity itself.
        blogDataManager = BlogManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view != null) {
            createBlogButton = (Button) view.findViewById(R.id.MainMenuFragment_Button_CreateNewBlog);
            accountButton = (Button) view.findViewById(R.id.MainMenuFragment_Button_Account);
            notificationButton = (Button) view.findViewById(R.id.MainMenuFragment_Button_Notification);
            helpButton = (Button) view.findViewById(R.id.MainMenuFragment_Button_Help);
            aboutButton = (Button) view.findViewById(R.id.MainMenuFragment_Button_About);
            logoutButton = (Button) view.findViewById(R.id.MainMenuFragment_Button_Logout);
            sharedBlogLayout = (LinearLayout) view.findViewById(R.id.MainMenuFragment_LinearLayout_SharedBlog);
            normalBlogLayout = (LinearLayout) view.findViewById(R.id.MainMenuFragment_LinearLayout_NormalBlog);
            normalBlogListLayout = (LinearLayout) view.findViewById(R.id.MainMenuFragment_LinearLayout_NormalBlogList);
            sharedBlogListLayout = (LinearLayout) view.findViewById(R.id.MainMenuFragment_LinearLayout_SharedBlogList);
        }

        // Each button handler first sends an analytics event under the MainMenu category, then
        // performs its action.
        createBlogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Analytics.getInstance((SolvolinBlogApplication) getActivity().getApplication())
                        .sendEvent("MainMenu", "CreateNewBlog", null);

                // Set before leaving the app, so that returning to this fragment reloads the blog
                // list and a newly created blog appears.
                newBlogPending = true;
                IntentHelper.viewUrl(getActivity(), ApiUrls.REGISTER_URL);
            }
        });
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Analytics.getInstance((SolvolinBlogApplication) getActivity().getApplication())
                        .sendEvent("MainMenu", "MyAccount", null);

                IntentHelper.viewUrl(getActivity(), "https://account.example/pages/my/home/");
            }
        });
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Analytics.getInstance((SolvolinBlogApplication) getActivity().getApplication())
                        .sendEvent("MainMenu", "PushNotification", null);

                // Pushes the notification settings screen through addFragment, which skips the
                // push if that screen is already on top. The host is then asked to refresh its
                // menu.
                addFragment(new NotificationSettingsFragment());
                callbacks.onMenuRefresh();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Analytics.getInstance((SolvolinBlogApplication) getActivity().getApplication())
                        .sendEvent("MainMenu", "Help", null);

                IntentHelper.viewUrl(getActivity(), "http://help.example/");
            }
        });
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Analytics.getInstance((SolvolinBlogApplication) getActivity().getApplication())
                        .sendEvent("MainMenu", "AboutThisApp", null);

                addFragment(new AboutFragment());
                callbacks.onMenuRefresh();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Analytics.getInstance((SolvolinBlogApplication) getActivity().getApplication())
                        .sendEvent("MainMenu", "LogoutDialog", null);

                // Logout only happens after the user confirms in the dialog.
                showLogoutDialog();
            }
        });

        // 画面復帰時データを復元
        if (savedInstanceState != null) {
            // Only on recreation. Otherwise this class fills the lists only on BlogListStatusHolder
            // events or when another caller calls refreshBlogLists.
            refreshBlogLists();
        }
    }

    /*
     * イベント
     */
    @Override
    public void onResume() {
        super.onResume();

        // イベント受信の開始
        EventBus.getDefault().register(this);

        // ブログ登録から戻ってきた場合はブログ情報を再取得
        if (newBlogPending) {
            // The flag is cleared after the loader starts, so later resumes do not reload again
            // unless another registration is started.
            IntentHelper.initLoader(getActivity(), new BlogListLoaderCallbacks(getActivity()));

            newBlogPending = false;
        }
    }

    @Override
    public void onPause() {

        // イベント受信の停止
        EventBus.getDefault().unregister(this);

        // Unregistering here mirrors the register in onResume. A list update posted while the
        // fragment is paused is never delivered, so the lists stay stale until the next event or
        // recreation.
        super.onPause();
    }

    /**
     * The default thread mode delivers on the posting thread. refreshBlogLists changes views, so
     * BlogListStatusHolder must be posted from the main thread. States not listed are ignored.
     */
    @Subscribe
    public void onEvent(BlogListStatusHolder stateHolder) {
        // PREPARED is ignored. ERROR refreshes just like SUCCESS, so after a failed load the lists
        // still show whatever BlogManager currently holds.
        switch (stateHolder.state) {
            case PREPARED:
                // do nothing
                break;
            case ERROR:
            case SUCCESS:
                // ブログ情報更新
                refreshBlogLists();
                break;
        }
    }

    /**
     * ブログリストの更新
     */
    public final void refreshBlogLists() {
        // 通常ブログ
        List<BlogInfo> normal = blogDataManager.getPrimaryBlogs();

        // Primary blogs are drawn first, then secondary ones. Each section is hidden or rebuilt on
        // its own.
        showNormalBlogs(normal);

        // 共有ブログ
        List<BlogInfo> shared = blogDataManager.getSecondaryBlogs();

        showSharedBlogs(shared);
    }

    /**
     * 登録済みブログ表示
     */
    private void showNormalBlogs(List<BlogInfo> blogs) {
        // An empty list hides the whole section and returns early. Any old rows stay in the hidden
        // layout until the next non-empty populate clears them.
        if (blogs.size() == 0) {
            normalBlogLayout.setVisibility(View.GONE);
            return;
        }

        normalBlogLayout.setVisibility(View.VISIBLE);
        populateBlogList(normalBlogListLayout, blogs);
    }

    /**
     * 共有ブログ表示
     */
    private void showSharedBlogs(List<BlogInfo> blogs) {
        if (blogs.size() == 0) {
            sharedBlogLayout.setVisibility(View.GONE);
            return;
        }

        sharedBlogLayout.setVisibility(View.VISIBLE);
        populateBlogList(sharedBlogListLayout, blogs);
    }

    private void populateBlogList(LinearLayout layout, List<BlogInfo> blogs) {
        int index = 0;
        // Removes earlier rows so that repeated refreshes do not add duplicates.
        layout.removeAllViews();

        for (BlogInfo blog : blogs) {
            // Each row is inflated without a parent and added to the layout at the end of the
            // loop.
            BlogInfoItemView view = (BlogInfoItemView) View.inflate(getActivity(),
                    R.layout.listitem_bloginfo, null);
            // Indexes run 0 to n-1 in list order, which matches the child positions that
            // updateSelection reads.
            view.setIndex(index++);
            view.setInfo(blog);
            view.setListener(new BlogInfoItemView.OnItemClickListener() {
                @Override
                public final void onItemClick(String blogId, BlogInfo info) {
                    // 停止中の場合は切替不可
                    if (info.isStopped()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.Main_Toast_Stop));
                        return;
                    }

                    // 選択ブログ切替を通知
                    callbacks.onBlogSelected(blogId);

                    // 選択中のブログ情報表示更新
                    updateSelection(normalBlogListLayout, blogDataManager.getPrimaryBlogs());
                    updateSelection(sharedBlogListLayout, blogDataManager.getSecondaryBlogs());

                    // メニュー側へ通知
                    callbacks.onMenuRefresh();
                }
            });
            layout.addView(view);
        }

        // 初期状態で設定されている選択ブログを選択済みにする
        updateSelection(layout, blogs);
    }

    private void updateSelection(LinearLayout layout, List<BlogInfo> blogs) {
        BlogInfo selectedBlog = blogDataManager.getSelectedBlog();
        // Child i is treated as showing blogs.get(i), and a match is found with BlogInfo.equals.
        // For example, with three blogs and the selected one at position 1, child 1 is selected
        // and children 0 and 2 are deselected.
        for (int index = 0; index < blogs.size(); index++) {
            BlogInfoItemView view = (BlogInfoItemView) layout.getChildAt(index);
            if (selectedBlog.equals(blogs.get(index))) {
                view.select();
            } else {
                view.deselect();
            }
        }
    }

    /*
     * ログアウトダイアログ
     */
    @Override
    public final void onButtonClick(int requestCode, int which) {
        // Only the positive button acts, and the order of steps matters. The access token is read
        // into the unregistration intent before clearAccessToken removes it. Then RouteActivity is
        // started and this activity finished.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // プッシュ配信を解除
                Intent intent = UnregistrationIntentService.createIntent(getActivity(),
                        AccessTokenStore.getAccessToken(getActivity()));
                getActivity().startService(intent);

                // ログアウト実行
                AccessTokenStore.clearAccessToken(getContext());
                startActivity(RouteActivity.createIntent(getActivity()));
                getActivity().finish();
                break;
            // Cancel simply dismisses the dialog and keeps the session.
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }

    /*
     * 内部共通メソッド
     */

    private void addFragment(Fragment fragment) {
        // The fragment's class name serves both as the back-stack entry name and as the key
        // compared against the current top entry.
        final String bsName = fragment.getClass().getName();
        final String bgTag = fragment.getClass().getName();

        FragmentManager fragman = getActivity().getSupportFragmentManager();
        int count = fragman.getBackStackEntryCount();

        String.format("bsName %s / stackCount %d", bgTag, count);

        boolean isDuplicated = false;
        // Only the top back-stack entry is checked. For example, tapping About while
        // AboutFragment's entry is on top sets isDuplicated and leaves the stack as it is. An
        // older entry of the same class further down does not stop a new push.
        if (count > 0) {
            int fgIndex = fragman.getBackStackEntryCount() - 1;
            String fgTag = fragman.getBackStackEntryAt(fgIndex).getName();

            String.format("FG: %s / BG: %s", fgTag, bgTag);
            if (bgTag.equals(fgTag)) {
                isDuplicated = true;
            }
        }

        // 既に前面に表示中の場合は追加しない
        if (!isDuplicated) {
            // The replace is recorded under bsName, so a later addFragment can recognise this
            // screen on top of the stack.
            MainActivity.replaceFragment(getActivity().getSupportFragmentManager(), fragment, bsName, true);
        }
    }

    private void showLogoutDialog() {
        // useParentFragment, together with showing the dialog through the child fragment manager,
        // sends its button presses to this fragment's onButtonClick.
        AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                .setTitle(getString(R.string.Main_LogoutDialog_Title))
                .setMessage(getString(R.string.Main_LogoutDialog_Message))
                .setPositiveText(getString(R.string.Main_LogoutDialog_Ok))
                .setNegativeText(getString(R.string.article_list_progress_cancel))
                .useParentFragment()
                .build();
        dialog.show(getChildFragmentManager(), "dialog");
    }
}
