/*
 * Fills FinanceFragment's four view fields, the refresh layout, WebView, error panel and its
 * reload text, from the inflated layout and nulls them on unbind. Each lookup requires the id to
 * exist with the given view type and fails otherwise. unbind drops its target first, so a second
 * call throws IllegalStateException. The fragment's null checks on these fields depend on them
 * being cleared after onDestroyView.
 */
package com.dranevex.babysleep.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;

public class FinanceFragment_ViewBinding implements Unbinder {
  private FinanceFragment target;

  public FinanceFragment_ViewBinding(FinanceFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.finance_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    target.mWeb404Layout = Utils.findRequiredViewAsType(source, R.id.web_404_layout, "field 'mWeb404Layout'", LinearLayout.class);
    target.mReload = Utils.findRequiredViewAsType(source, R.id.web_404_reload, "field 'mReload'", TextView.class);
  }

  @Override
  public void unbind() {
    FinanceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mWebView = null;
    target.mWeb404Layout = null;
    target.mReload = null;
  }
}
