/*
 * Binds and releases MoreFragment's three row views: the constructor looks each one up by id in
 * the inflated root and stores it in the fragment, and unbind sets them back to null.
 */
package com.dranevex.babysleep.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevex.babysleep.R;

public class MoreFragment_ViewBinding implements Unbinder {
    private MoreFragment target;

    public MoreFragment_ViewBinding(MoreFragment target, View source) {
        this.target = target;

        target.mVersionViewGroup = Utils.findRequiredView(source, R.id.more_version, "field 'mVersionViewGroup'");
        target.mFeedbackViewGroup = Utils.findRequiredView(source, R.id.more_feedback, "field 'mFeedbackViewGroup'");
        target.mWelfareViewGroup = Utils.findRequiredView(source, R.id.more_welfare, "field 'mWelfareViewGroup'");
    }

    @Override
    public void unbind() {
        MoreFragment target = this.target;
        // A second unbind call throws here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVersionViewGroup = null;
        target.mFeedbackViewGroup = null;
        target.mWelfareViewGroup = null;
    }
}
