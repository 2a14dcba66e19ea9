/*
 * Fills MainActivity's toolbar, view pager and bottom navigation fields for ButterKnife by finding
 * each id in source. Binding fails if any id is missing or has another type, and unbind sets the
 * fields back to null.
 */
package com.dranevex.babysleep.activity;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.view.ExtViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'mToolbar'", Toolbar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.main_view_pager, "field 'mViewPager'", ExtViewPager.class);
    target.mBtmNavView = Utils.findRequiredViewAsType(source, R.id.main_btm_nav, "field 'mBtmNavView'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // unbind works only once: the target is read and then cleared, so a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mViewPager = null;
    target.mBtmNavView = null;
  }
}
