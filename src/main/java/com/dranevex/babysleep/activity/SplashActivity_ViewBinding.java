/*
 * Looks up SplashActivity's two logo images by id for ButterKnife, failing if either is missing or
 * not an ImageView, and nulls them in unbind.
 */
package com.dranevex.babysleep.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mLogo = Utils.findRequiredViewAsType(source, R.id.splash_logo, "field 'mLogo'", ImageView.class);
    target.mChannelLogo = Utils.findRequiredViewAsType(source, R.id.splash_channel_logo, "field 'mChannelLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogo = null;
    target.mChannelLogo = null;
  }
}
