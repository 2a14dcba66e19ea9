/*
 * Builds the "more" screen from three reusable rows: the app version, a feedback entry and a
 * welfare link. onCreateView inflates the layout, lets ButterKnife fill the three row views, wraps
 * each in a RowInfoViewHolder and sets its texts and click handlers. Each onResume asks the
 * feedback SDK for the unread reply count and writes it into the feedback row's message text.
 * onDestroyView releases the bindings.
 */
package com.dranevex.babysleep.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.dranevex.babysleep.R;
import com.dranevex.babysleep.base.BaseFragment;
import com.dranevex.babysleep.holder.RowInfoViewHolder;
import com.dranevex.babysleep.util.AppUtils;

import java.util.concurrent.Callable;

public class MoreFragment extends BaseFragment {

    /**
     * Root views of the three rows, filled by the generated binding in onCreateView and set back
     * to null by unbind in onDestroyView.
     */
    @BindView(R.id.more_version)
    View mVersionViewGroup;
    @BindView(R.id.more_feedback)
    View mFeedbackViewGroup;
    @BindView(R.id.more_welfare)
    View mWelfareViewGroup;
    private Unbinder unbinder;
    private RowInfoViewHolder versionRow;
    private RowInfoViewHolder feedbackRow;
    private RowInfoViewHolder welfareRow;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_more, container, false);
        // Must run before the holders below are built, since their constructors read the three row
        // views this call fills.
        unbinder = ButterKnife.bind(this, root);
        versionRow = new RowInfoViewHolder(mVersionViewGroup);
        feedbackRow = new RowInfoViewHolder(mFeedbackViewGroup);
        welfareRow= new RowInfoViewHolder(mWelfareViewGroup);
        versionRow.title.setText(R.string.more_info_version);
        // A fixed version text, the same one ApiClient sends as app_version.
        versionRow.message.setText("1.2.2");
        feedbackRow.title.setText(R.string.more_info_feedback);
        feedbackRow.setTopDividerVisibility(View.VISIBLE);
        // This row's message slot holds the unread count set in onResume, drawn in red.
        feedbackRow.message.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
        feedbackRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes two callbacks to the feedback SDK: the first returns without any effect,
                // the second only shows a toast.
                FeedbackAPI.openFeedbackActivity(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        return null;
                    }
                }, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        MoreFragment.this.showToast("\u610f\u89c1\u53cd\u9988\u6682\u4e0d\u53ef\u7528!");
                        return null;
                    }
                });
            }
        });

        welfareRow.title.setText(R.string.welfare);
        welfareRow.message.setText(R.string.welfare_desc);
        welfareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL from the welfare_url string resource through AppUtils, using the
                // host activity.
                AppUtils.openWebUrl(MoreFragment.this.getActivity(), MoreFragment.this.getString(R.string.welfare_url));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        //阿里云移动服务未读数量赋值
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int unreadCount) {
                // This runs on every resume, so the count is refreshed after coming back from the
                // feedback screen. A reply after the fragment has left its activity is dropped.
                if (isAdded()) {
                    feedbackRow.message.setText(getString(R.string.unread_count, unreadCount));
                }
            }

            @Override
            public void onError(int code, String message) {
                // Clears any earlier count, so a failed lookup leaves the message empty.
                feedbackRow.message.setText("");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skips unbinding when onCreateView never bound the views.
        if(unbinder != null){
            unbinder.unbind();
        }
    }
}
