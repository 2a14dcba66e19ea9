/*
 * Fills RowInfoViewHolder's six public view fields from the row's root view and clears them in
 * unbind. Each lookup is required, so a row layout without one of these ids fails during binding
 * rather than at first use. findRequiredViewAsType also checks the found view's class against the
 * field's type.
 */
package com.dranevex.babysleep.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;

public class RowInfoViewHolder_ViewBinding implements Unbinder {
  private RowInfoViewHolder target;

  public RowInfoViewHolder_ViewBinding(RowInfoViewHolder target, View source) {
    this.target = target;

    target.arrow = Utils.findRequiredViewAsType(source, R.id.row_info_arrow_right, "field 'arrow'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.row_info_title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.row_info_desc, "field 'desc'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.row_info_msg, "field 'message'", TextView.class);
    // The two dividers are typed as plain View, so their lookups check only that the id exists.
    target.topDivider = Utils.findRequiredView(source, R.id.row_info_divider_top, "field 'topDivider'");
    target.bottomDivider = Utils.findRequiredView(source, R.id.row_info_divider_bottom, "field 'bottomDivider'");
  }

  @Override
  public void unbind() {
    RowInfoViewHolder target = this.target;
    // Unbinding twice throws, since the first call nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arrow = null;
    target.title = null;
    target.desc = null;
    target.message = null;
    target.topDivider = null;
    target.bottomDivider = null;
  }
}
