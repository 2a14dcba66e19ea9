/*
 * Binds LockScreenActivity's views and clicks. The constructor looks up each required view in the
 * source tree, stores it in the activity's fields, and attaches debouncing click listeners that
 * forward to target.onClick. It keeps its own references to the four clickable views so unbind can
 * detach their listeners. unbind clears the activity fields and those listeners, and it may run
 * only once.
 */
package com.dranevex.babysleep.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;

public class LockScreenActivity_ViewBinding implements Unbinder {
  private LockScreenActivity target;

  private View playView;
  private View lockScreenView;
  private View preView;
  private View nextView;

  public LockScreenActivity_ViewBinding(LockScreenActivity target, View source) {
    this.target = target;


    // findRequiredView throws if the id is absent, quoting the field and method that needed it in
    // the message.
    playView = Utils.findRequiredView(source, R.id.play, "field 'mPlayImg' and method 'onClick'");
    target.mPlayImg = Utils.castView(playView,
        R.id.play, "field 'mPlayImg'", ImageView.class);
    playView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The cover and title only get field binding, so no listener or stored reference is kept for
    // them.
    target.mMusicImg = Utils.findRequiredViewAsType(source, R.id.img_music, "field 'mMusicImg'", ImageView.class);

    lockScreenView = Utils.findRequiredView(source, R.id.lock_screen, "field 'mLockScreenView' and method 'onClick'");
    target.mLockScreenView = lockScreenView;
    lockScreenView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // pre and next have no field in the activity; they are bound only to route clicks.
    preView = Utils.findRequiredView(source, R.id.pre, "method 'onClick'");
    preView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    nextView = Utils.findRequiredView(source, R.id.next, "method 'onClick'");
    nextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LockScreenActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of touching null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayImg = null;
    target.mMusicImg = null;
    target.mLockScreenView = null;
    target.mTitle = null;

    playView.setOnClickListener(null);
    playView = null;

    lockScreenView.setOnClickListener(null);
    lockScreenView = null;

    preView.setOnClickListener(null);
    preView = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
