package com.dranevex.babysleep.base;

import android.support.v4.b.l;

import com.dranevex.babysleep.util.ToastUtils;

/**
 * Toast helpers for fragments, matching those in BaseActivity.
 */
public class BaseFragment extends l {

    protected void showToast(CharSequence text){
        ToastUtils.showToastText(c(), text);
    }

    protected void showToast(int id){
        ToastUtils.showToast(c(), id);
    }
}
