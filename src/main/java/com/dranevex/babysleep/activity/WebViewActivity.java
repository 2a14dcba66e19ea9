/*
 * Binds the toolbar and WebView, applies WebViewHelper's configuration and a plain WebViewClient,
 * then loads the url extra through the helper. finish is overridden so that the result is set on
 * every close.
 */
package com.dranevex.babysleep.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.base.BaseActivity;
import com.dranevex.babysleep.web.WebViewHelper;

/**
 * Shows the web page given as extra "url". Closing it returns RESULT_OK, so the page that opened it
 * reloads.
 */
public class WebViewActivity extends BaseActivity {

    @BindView(R.id.toolbar_common)
    Toolbar mToolbar;
    @BindView(R.id.web_view)
    WebView mWebView;
    private Unbinder unbinder;

    @Override
    public String getPageName() {
        return "web";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Configuration comes before the client and the load, so the settings already apply to the
        // first page.
        WebViewHelper.configure(mWebView);
        // Links open inside this page rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        WebViewHelper.loadUrlWithCookies(mWebView, getIntent().getStringExtra("url"));
    }

    @Override
    public void finish() {
        // setResult has to come before super.finish to be delivered. The back key's default
        // handling also calls finish, so that exit reports RESULT_OK as well.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
