/*
 * A bottom-anchored, full-width dialog that sets the playback service's sleep timer with hour and
 * minute pickers, or switches it to 'always' with no timer. It reads the service's current state
 * when built and tracks the choice in alwaysOn, with the opacity of the 'always' label as the
 * visible flag. On OK it passes either -1 or a duration in milliseconds to the service and closes.
 */
package com.dranevex.babysleep.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.base.BSApplication;
import com.dranevex.babysleep.service.MediaPlayService;

public class TimeSetDialog extends Dialog {
    @BindView(R.id.hour)
    NumberPicker mHour;
    @BindView(R.id.minute)
    NumberPicker mMinute;
    @BindView(R.id.always)
    TextView mTvAlways;
    private Unbinder unbinder;
    private MediaPlayService.PlayerBinder sleepTimer;
    private boolean alwaysOn;


    public TimeSetDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public TimeSetDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_set_time);
        // Binding must run before the pickers are configured below, because it is what assigns
        // mHour, mMinute and mTvAlways.
        unbinder = ButterKnife.bind(this);
        mHour.setMaxValue(24);
        // Blocks focus on the picker's inner text field, so values change only by scrolling and
        // not by typing.
        mHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mHour.setOnValueChangedListener(new PickerChangeListener());
        mMinute.setMaxValue(59);
        mMinute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMinute.setOnValueChangedListener(new PickerChangeListener());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        loadSleepState(context);
    }

    private void loadSleepState(Context context) {
        sleepTimer = BSApplication.getPlayService(context);
        // A stopped timer is shown as 'always' being selected, with the label at full opacity;
        // otherwise the label is dimmed to 0.2.
        if (sleepTimer.isSleepTimerStopped()) {
            mTvAlways.setAlpha(1.0f);
            alwaysOn = true;
        } else {
            mTvAlways.setAlpha(0.2f);
            alwaysOn = false;
        }
    }


    @OnClick({R.id.always, R.id.click_cancel, R.id.click_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_cancel:
                this.cancel();
                break;
            case R.id.click_ok:
                if (alwaysOn) {
                    sleepTimer.setSleepTimer(-1L);
                } else {
                    int hour = mHour.getValue();
                    int minute = mMinute.getValue();
                    // Converts minutes to milliseconds: 1 h 30 min gives (60 + 30) * 60 * 1000 =
                    // 5,400,000, and the largest choice, 24 h 59 min, gives 89,940,000, which fits
                    // in an int.
                    int setTime = (hour * 60 + minute) * 60 * 1000;
                    // A choice of 0 h 0 min leaves the timer unchanged, but the dialog still
                    // closes.
                    if (setTime > 0) {
                        sleepTimer.setSleepTimer(setTime);
                    }
                }
                this.cancel();
                break;
            case R.id.always:
                alwaysOn = !alwaysOn;
                mTvAlways.setAlpha(alwaysOn ? 1.0f : 0.2f);
                break;
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Scrolling either picker turns 'always' off, so a following OK applies the picked duration.
     */
    class PickerChangeListener implements NumberPicker.OnValueChangeListener {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            alwaysOn = false;
            mTvAlways.setAlpha(0.2f);
        }
    }
}
