/*
 * Wires TrackListActivity's toolbar and list fields to the views with those ids under the given
 * source; Utils.findRequiredViewAsType throws if a view is missing or has another type. unbind
 * nulls the fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.dranevex.babysleep.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;

public class TrackListActivity_ViewBinding implements Unbinder {
  private TrackListActivity target;

  public TrackListActivity_ViewBinding(TrackListActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'mToolbar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.track_list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    TrackListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
  }
}
