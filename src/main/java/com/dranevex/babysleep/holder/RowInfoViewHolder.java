/*
 * Wraps one info row view so callers can set its title, message and top divider and attach a click
 * handler to the whole row; the constructor binds all six child views by id through ButterKnife.
 */
package com.dranevex.babysleep.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranevex.babysleep.R;

public class RowInfoViewHolder {
    private View rootView;
    @BindView(R.id.row_info_arrow_right)
    public ImageView arrow;
    @BindView(R.id.row_info_title)
    public TextView title;
    @BindView(R.id.row_info_desc)
    public TextView desc;
    @BindView(R.id.row_info_msg)
    public TextView message;
    @BindView(R.id.row_info_divider_top)
    public View topDivider;

    @BindView(R.id.row_info_divider_bottom)
    public View bottomDivider;

    public RowInfoViewHolder(View view){
        this.rootView = view;
        // The returned Unbinder is not kept, so these fields stay set for as long as the holder
        // lives.
        ButterKnife.bind(this, rootView);
    }

    public void setTopDividerVisibility(int visibility){
        topDivider.setVisibility(visibility);
    }

    public void setOnClickListener(View.OnClickListener listener){
        rootView.setOnClickListener(listener);
    }
}
