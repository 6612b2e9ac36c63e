/*
 * Runs sign-in in a WebView: it loads the authorize URL with cleared cookies, watches page
 * navigations for the callback URL, pulls a token from that URL through AccessTokenStore and
 * passes it to the hosting activity through LoginListener. A failed load of the main page swaps
 * the WebView for an error view whose retry button reloads the authorize page. The isError flag,
 * changed only by showError, is shared by the error handling and the back menu item so that back
 * navigation is ignored while the error view is up. onAttach must accept the activity, and
 * onCreateView must have run before showError or setFormEnabled are used, since both touch the
 * views it looks up.
 */
package jp.solvolin.blog.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import jp.solvolin.android.lib.request.FragmentParams;
import jp.solvolin.blog.R;
import jp.solvolin.blog.api.ApiUrls;
import jp.solvolin.blog.apiwrapper.AccessTokenStore;

/**
 * ログインフラグメント.
 */
public final class LoginFragment extends Fragment {

    // 認証時のページ遷移プロトコル
    private static final String SCHEME_LOGIN = "jp.solvolin.blog://callback/login";

    /**
     * 結果通知リスナー.
     */
    public interface LoginListener {
        /**
         * ログイン結果通知.
         * @param result ログイン結果.アクセストークンの値
         */
        public void onLoginResult(final String result);
    }

    /**
     * Filled in by onCreateView; showError and setFormEnabled assume these are non-null.
     */
    private ProgressBar progressBar;
    private View errorView;
    private Button retryButton;
    /**
     * Set in onCreateView; the retry listener, the back menu item and showError all act on it.
     */
    WebView webView;
    /**
     * Set in onAttach from the hosting activity; while it is null a found token is stored but not
     * reported.
     */
    private LoginListener listener;
    /**
     * True while the error view replaces the WebView; only showError changes it, and the back menu
     * item does nothing while it is true.
     */
    private boolean isError = false;

    /**
     * コンストラクタ.
     */
    public LoginFragment() {
        // 空のコンストラクタが必要
    }
    /**
     * インスタンス生成.
     * @return インスタンス.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }


    // ========================================================================
    // ライフサイクル系
    // ========================================================================
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement LoginListener, so any other host fails here at attach
        // time rather than later when a token arrives.
        if (activity instanceof LoginListener) {
            this.listener = (LoginListener) activity;
        } else {
            throw new ClassCastException(
                    activity + "must implement LoginFragment.IListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // メニュー使用ON
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_login, container, false);

        this.progressBar = (ProgressBar) root.findViewById(
                R.id.progressBar_loading);
        this.errorView = root.findViewById(R.id.linearLayout_error);
        this.retryButton = (Button) root.findViewById(R.id.button_retry);
        this.retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the error first makes the WebView visible again and re-enables back
                // navigation before the reload starts.
                showError(false);
                // The blank page replaces the failed page so its error content is not left showing
                // while the authorize page loads.
                webView.loadUrl("about:blank");
                webView.loadUrl(ApiUrls.AUTHORIZE_URL);
            }
        });

        this.webView = (WebView) root.findViewById(R.id.webView_contents);
        this.webView.setWebViewClient(new LoginWebViewClient());
        this.webView.setWebChromeClient(new ProgressChromeClient());

        // Scripts are turned on for the authorize page; the no-cache mode and the cookie wipe
        // below make each creation of this view start without a stored session, and password
        // saving is off so credentials typed here are not kept by the WebView.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setSavePassword(false);
        // CookieSyncManager has to exist before CookieManager is used on older platform versions;
        // removeAllCookie clears every WebView cookie of the app, not only those of the login
        // site.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();
        this.webView.loadUrl(ApiUrls.AUTHORIZE_URL);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // ========================================================================
    // オプションメニュー系
    // ========================================================================
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.login, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            // Back is ignored while the error view is shown or when the WebView has no history;
            // the item is reported as handled either way.
            if (!this.isError && this.webView != null) {
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ========================================================================
    // public系
    // ========================================================================
    /**
     * エラー表示.
     * @param flag 表示フラグ.
     */
    public void showError(final boolean flag) {
        // INVISIBLE rather than GONE keeps both views laid out, so toggling does not shift the
        // layout; the two views are set opposite each other.
        this.isError = flag;
        this.errorView.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        this.webView.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * フォームの有効/無効切り替え.
     * After the callback URL the page is gone, so the form is the retry button: enabled shows it
     * and lets the authorize page be loaded again.
     * @param enabled 有効フラグ.
     */
    public void setFormEnabled(final boolean enabled) {
        // Disabling hides the error view with GONE, unlike showError, which uses INVISIBLE.
        this.retryButton.setEnabled(enabled);
        this.errorView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    // ------------------------------------------------------------------------
    // WebViewClient
    // ------------------------------------------------------------------------
    /**
     * WebViewClient.
     */
    final class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The prefix test also matches the callback with anything after it, for example
            // SCHEME_LOGIN followed by a fragment such as #access_token=abc.
            if (url.startsWith(SCHEME_LOGIN)) {
                // URLからAccessToken情報を抜き取り
                String token = AccessTokenStore.saveAccessToken(getActivity(),
                        url);
                // An empty or null result means no token came back, so the error view and retry
                // button come up instead of a result being reported.
                if (TextUtils.isEmpty(token)) {
                    showError(true);
                } else {
                    if (listener != null) {
                        listener.onLoginResult(token);
                    }
                }
            }
            // The default returns false, so the WebView still tries to load the callback URL. Its
            // custom scheme then fails in onReceivedError; hideErrorForUrl hides that error only
            // when the URL carried a token, so a callback without one keeps the error and retry.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(
                WebView view, WebResourceRequest request, WebResourceError weberror) {
            super.onReceivedError(view, request, weberror);
            // An image or script of the page that fails leaves the page shown.
            if (request.isForMainFrame()) {
                showError(true);
                hideErrorForUrl(request.getUrl().toString()); // Lollipop以降の分岐
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This overload gives no main-frame flag, so every error it reports shows the error
            // view.
            showError(true);
            hideErrorForUrl(failingUrl);
        }

        /**
         * Only errorView is hidden, for a callback URL with a token. isError stays true and the
         * WebView stays invisible, so back navigation remains blocked.
         */
        private void hideErrorForUrl(String failingUrl) {
            // A null URL leaves the error view as it is. For a URL starting with SCHEME_LOGIN the
            // fragment parameters are parsed, and only a non-empty access_token value hides the
            // view; a callback whose access_token is missing or empty keeps it.
            if (failingUrl != null) {
                // トークン付きのログインのコールバックURLではエラー表示を隠す
                if (failingUrl.startsWith(SCHEME_LOGIN)
                        && !TextUtils.isEmpty(FragmentParams.parseFragmentParams(failingUrl).get("access_token"))) {
                    errorView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedSslError(
                final WebView view, final SslErrorHandler handler,
                final SslError error) {
            // 証明書エラー時は読み込みを中止
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Mirrors the WebView's load progress, 0 to 100, in the progress bar.
     */
    final class ProgressChromeClient extends WebChromeClient {
        /**
         * 進捗更新 .
         * @param progress 進捗値.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // A value such as 40 shows the bar at 40; reaching 100 removes it with GONE, and a
            // later load that reports lower values shows it again.
            if (progress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
