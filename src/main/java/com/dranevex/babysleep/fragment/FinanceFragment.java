/*
 * Hosts a pull-to-refresh WebView page with an error panel, driven by local broadcasts and a
 * ten-second load timeout. A LocalBroadcastManager receiver loads urls with cookies, runs
 * javascript callbacks, pushes an appStatus call into the page, or reloads. PageClient tracks each
 * load: onPageStarted arms the timeout and clears the error flag, error callbacks set the flag,
 * and onPageFinished shows either the page or the error panel, flushes cookies and stops the
 * spinner. Http links that differ from the url saved under the "url" preference open elsewhere
 * through AppUtils. Before Lollipop, CookieSyncManager is created, started and stopped alongside
 * the fragment lifecycle.
 */
package com.dranevex.babysleep.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.base.BaseFragment;
import com.dranevex.babysleep.util.AppUtils;
import com.dranevex.babysleep.util.ChannelUtils;
import com.dranevex.babysleep.util.DialogUtils;
import com.dranevex.babysleep.util.PreferenceUtils;
import com.dranevex.babysleep.util.SwipeRefreshUtils;
import com.dranevex.babysleep.web.WebViewHelper;

public class FinanceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private Unbinder unbinder;
    /**
     * False from onPageStarted until onPageFinished or a handed-off link; the timeout handler
     * reads it to decide whether the load stalled.
     */
    private boolean pageLoaded = false;
    /**
     * Keeps DialogUtils.sendAppStatus to the first finished page of this fragment instance.
     */
    private boolean sentAppStatus = false;
    private BroadcastReceiver receiver;

    public static FinanceFragment newInstance() {
        return new FinanceFragment();
    }

    @BindView(R.id.finance_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.web_view)
    WebView mWebView;
    @BindView(R.id.web_404_layout)
    LinearLayout mWeb404Layout;
    @BindView(R.id.web_404_reload)
    TextView mReload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_finance, container, false);
        unbinder = ButterKnife.bind(this, v);

        SwipeRefreshUtils.styleSwipeRefresh(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mReload.setOnClickListener(this);

        // configure web view
        WebViewHelper.configure(mWebView);
        mWebView.setWebViewClient(new PageClient());

        // register broadcast receivers
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String url = intent.getStringExtra("url");
                // A non-empty url is saved as the base url that isNewUrl compares against, then
                // loaded; an empty one clears the base and shows the error panel, after which no
                // http link counts as new.
                if ("web_load_url".equals(action)) {
                    if (!TextUtils.isEmpty(url)) {
                        PreferenceUtils.putString("url", url);
                        WebViewHelper.loadUrlWithCookies(mWebView, url);
                    } else {
                        PreferenceUtils.putString("url", "");
                        setErrorVisible(true);
                    }

                } else if ("js_call_back".equals(action)) {
                    String script = intent.getStringExtra("js_call_back");
                    if (!TextUtils.isEmpty(script)) {
                        // The script extra runs in the current page as a javascript: url.
                        mWebView.loadUrl("javascript:" + script);
                    }

                } else if ("js_app_status".equals(action)) {
                    String pageName = intent.getStringExtra("page_name");
                    boolean alertOn = intent.getBooleanExtra("alert_on", false);
                    boolean appActive = intent.getBooleanExtra("app_active", false);
                    boolean closeBonusAlert =
                            intent.getBooleanExtra("close_bonus_alert", false);

                    // Builds a call such as appStatus('babysleep-<channel>', ..., 'Android',
                    // 'home', true, false, false); pageName goes between single quotes exactly as
                    // given and the booleans print as true or false.
                    String script = "javascript:appStatus("
                            + "'babysleep-" + ChannelUtils.getChannel(getActivity()) + "', "
                            + "'1.2.2', 'Android', "
                            + "'" + pageName + "', "
                            + alertOn + ", "
                            + appActive + ", "
                            + closeBonusAlert + ")";
                    mWebView.loadUrl(script);

                } else if ("reload".equals(action)) {
                    // reload is also sent by JsBridge.loginStatus whenever the stored login flag
                    // flips.
                    onRefresh();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("web_load_url");
        filter.addAction("js_call_back");
        filter.addAction("js_app_status");
        filter.addAction("reload");
        // A new receiver is made and registered on each view creation and unregistered in
        // onDestroyView, so it only receives while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result for request code 4096 reloads the page; other codes and non-OK results are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4096:
                    mWebView.reload();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloading re-enters onPageStarted, which re-arms the timeout; the spinner stops in
        // onPageFinished or when the timeout fires.
        mWebView.reload();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Before Lollipop, CookieSyncManager.getInstance throws unless createInstance ran, and
        // onResume, onPause and onPageFinished all rely on this call.
        if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            CookieSyncManager.createInstance(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_404_reload:
                onRefresh();
                break;
            default:
                break;
        }
    }

    private void setErrorVisible(boolean error) {
        // Every outcome, error or not, cancels the pending timeout so it can't override the state
        // set here; the null checks cover calls after the views were unbound.
        timeoutHandler.removeMessages(0);
        if (error) {
            if (mWeb404Layout != null) {
                mWeb404Layout.setVisibility(View.VISIBLE);
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
            }
        } else {
            if (mWeb404Layout != null) {
                mWeb404Layout.setVisibility(View.GONE);
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class PageClient extends WebViewClient {

        /**
         * Reset in onPageStarted so an error from an earlier load doesn't mark the next one
         * failed.
         */
        private boolean errorOccurred = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            pageLoaded = true;
            // Shows the error panel if this load hit a network or SSL error and the page
            // otherwise; via setErrorVisible it also cancels the timeout.
            setErrorVisible(errorOccurred);
            if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }

            if (!sentAppStatus) {
                DialogUtils.sendAppStatus(false, true);
                sentAppStatus = true;
            }

            // The first load and broadcast-driven loads never start the spinner, so it is only
            // stopped when a pull started it.
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // a different url is opened on its own page and this one goes back
            if (isNewUrl(url)) {
                AppUtils.openWebUrlInFragment(FinanceFragment.this, url);
                mWebView.goBack();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            errorOccurred = false;

            pageLoaded = false;
            // Queues the ten-second timeout; redirects start more pages and queue more messages,
            // and setErrorVisible removes all of them at once.
            timeoutHandler.sendEmptyMessageDelayed(0, 10000);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            errorOccurred = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only flags the error; how the load proceeds is left to the superclass.
            errorOccurred = true;
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Telephone and messaging links are handed to another app instead of loading here.
            if (url.startsWith("tel:")
                    || url.startsWith("sms:")
                    || url.startsWith("smsto:")
                    || url.startsWith("mms:")
                    || url.startsWith("mmsto:")) {
                // Only tel: has a dialer; message links go to a messaging app.
                Intent intent = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
            } else if (isNewUrl(url)) {
                // A hand-off counts as loaded so the pending timeout can't put the error panel
                // over this view.
                pageLoaded = true;
                timeoutHandler.removeMessages(0);
                AppUtils.openWebUrlInFragment(FinanceFragment.this, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Returning true keeps the WebView from loading the url itself.
            return true;
        }
    }

    private boolean isNewUrl(String url) {
        if (TextUtils.isEmpty(url)
                || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            return false;
        }
        String preUrl = PreferenceUtils.getString("url", "");
        return !TextUtils.isEmpty(preUrl) && !preUrl.equals(url);
    }

    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Runs ten seconds after a page start; if the load hasn't finished or been
                    // handed off by then, the spinner stops and the error panel shows.
                    if (!pageLoaded) {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        setErrorVisible(true);
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning true marks the message as handled.
            return true;
        }
    });
}
