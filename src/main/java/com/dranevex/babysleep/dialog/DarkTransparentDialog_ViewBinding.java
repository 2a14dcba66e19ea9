/*
 * Fills the dialog's two ImageView fields from its content view and clears them on unbind. Each
 * lookup requires the id to exist with the ImageView type and fails otherwise. unbind drops its
 * target first, so a second call throws IllegalStateException.
 */
package com.dranevex.babysleep.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;

public class DarkTransparentDialog_ViewBinding implements Unbinder {
  private DarkTransparentDialog target;

  public DarkTransparentDialog_ViewBinding(DarkTransparentDialog target, View source) {
    this.target = target;

    target.mClose = Utils.findRequiredViewAsType(source, R.id.dark_transparent_close, "field 'mClose'", ImageView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.dark_transparent_image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    DarkTransparentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClose = null;
    target.mImage = null;
  }
}
