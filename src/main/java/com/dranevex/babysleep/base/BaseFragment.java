/*
 * Gives fragments the same toast helpers as BaseActivity, using the hosting activity as the
 * context.
 */
package com.dranevex.babysleep.base;

import android.support.v4.app.Fragment;

import com.dranevex.babysleep.util.ToastUtils;

public class BaseFragment extends Fragment {

    protected void showToast(CharSequence text){
        ToastUtils.showToastText(getActivity(), text);
    }

    protected void showToast(int id){
        ToastUtils.showToast(getActivity(), id);
    }
}
