/*
 * Connects TimeSetDialog's fields and click handler to the views of its inflated layout, and
 * undoes that in unbind. The constructor looks up each required view and assigns the three fields.
 * It gives the 'always', cancel and OK views debouncing listeners that forward to the dialog's
 * onClick, and keeps those views so unbind can clear their listeners.
 */
package com.dranevex.babysleep.view;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;

public class TimeSetDialog_ViewBinding implements Unbinder {
  private TimeSetDialog target;

  private View alwaysView;
  private View cancelView;
  private View okView;

  public TimeSetDialog_ViewBinding(TimeSetDialog target, View source) {
    this.target = target;

    target.mHour = Utils.findRequiredViewAsType(source, R.id.hour, "field 'mHour'", NumberPicker.class);
    target.mMinute = Utils.findRequiredViewAsType(source, R.id.minute, "field 'mMinute'", NumberPicker.class);
    View view;
    // This one view both fills mTvAlways and is wired to onClick, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.always, "field 'mTvAlways' and method 'onClick'");
    target.mTvAlways = Utils.castView(view, R.id.always, "field 'mTvAlways'", TextView.class);
    alwaysView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.click_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.click_ok, "method 'onClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    TimeSetDialog target = this.target;
    // target is nulled right after this check, so a second unbind call fails here instead of
    // touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHour = null;
    target.mMinute = null;
    target.mTvAlways = null;

    alwaysView.setOnClickListener(null);
    alwaysView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
