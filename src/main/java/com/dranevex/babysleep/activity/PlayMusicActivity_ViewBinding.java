/*
 * Binds PlayMusicActivity's views for ButterKnife. The constructor looks up each id in source,
 * casts the view to its field's type and stores it on the activity. Clickable views get a
 * DebouncingOnClickListener that forwards to target.onClick. Every id must exist in the layout
 * with a matching type, or binding fails. unbind undoes all of this by nulling the fields and
 * detaching the listeners, and it may run only once.
 */
package com.dranevex.babysleep.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;

public class PlayMusicActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind finds it null and throws.
   */
  private PlayMusicActivity target;

  /**
   * The clickable views are kept here only so unbind can detach their listeners; next and pre have
   * no field on the activity.
   */
  private View playView;
  private View modeView;
  private View positiveView;
  private View negativeView;
  private View clockView;
  private View remainView;
  private View nextView;
  private View preView;

  public PlayMusicActivity_ViewBinding(final PlayMusicActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears in the error Utils raises when the id is missing or the view
    // has another type.
    view = Utils.findRequiredView(source, R.id.play, "field 'mPlayImg' and method 'onClick'");
    target.mPlayImg = Utils.castView(view, R.id.play, "field 'mPlayImg'", ImageView.class);
    playView = view;
    // Each listener forwards the clicked view, so onClick can switch on its id. The debouncing
    // base ignores a click that arrives before the re-enable it posts after each click has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no click method are only looked up and cast.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mTvSeekMax = Utils.findRequiredViewAsType(source, R.id.seek_max, "field 'mTvSeekMax'", TextView.class);
    target.mTvSeekPosition = Utils.findRequiredViewAsType(source, R.id.seek_position, "field 'mTvSeekPosition'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mode, "field 'mModeImg' and method 'onClick'");
    target.mModeImg = Utils.castView(view, R.id.mode, "field 'mModeImg'", ImageView.class);
    modeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'mToolbar'", Toolbar.class);
    target.mMusicImg = Utils.findRequiredViewAsType(source, R.id.img_music, "field 'mMusicImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.sleep_positive, "field 'mPositiveTv' and method 'onClick'");
    target.mPositiveTv = Utils.castView(view, R.id.sleep_positive, "field 'mPositiveTv'", TextView.class);
    positiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sleep_negative, "field 'mNegativeTv' and method 'onClick'");
    target.mNegativeTv = Utils.castView(view, R.id.sleep_negative, "field 'mNegativeTv'", TextView.class);
    negativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mPositiveAmountTv = Utils.findRequiredViewAsType(source, R.id.sleep_positive_amount, "field 'mPositiveAmountTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clock, "field 'mClockImg' and method 'onClick'");
    target.mClockImg = Utils.castView(view, R.id.clock, "field 'mClockImg'", ImageView.class);
    clockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.remain_time, "field 'mRemainTime' and method 'onClick'");
    target.mRemainTime = Utils.castView(view, R.id.remain_time, "field 'mRemainTime'", TextView.class);
    remainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a plain View, since only its system UI settings are changed.
    target.mLayoutView = Utils.findRequiredView(source, R.id.play_music, "field 'mLayoutView'");
    // next and pre are bound for clicks only, so the layout must still contain them.
    view = Utils.findRequiredView(source, R.id.next, "method 'onClick'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pre, "method 'onClick'");
    preView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PlayMusicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayImg = null;
    target.mSeekBar = null;
    target.mTvSeekMax = null;
    target.mTvSeekPosition = null;
    target.mModeImg = null;
    target.mToolbar = null;
    target.mMusicImg = null;
    target.mPositiveTv = null;
    target.mNegativeTv = null;
    target.mPositiveAmountTv = null;
    target.mClockImg = null;
    target.mRemainTime = null;
    target.mLayoutView = null;

    playView.setOnClickListener(null);
    playView = null;
    modeView.setOnClickListener(null);
    modeView = null;
    positiveView.setOnClickListener(null);
    positiveView = null;
    negativeView.setOnClickListener(null);
    negativeView = null;
    clockView.setOnClickListener(null);
    clockView = null;
    remainView.setOnClickListener(null);
    remainView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    preView.setOnClickListener(null);
    preView = null;
  }
}
