/*
 * Shows a full-screen, non-cancelable dialog on a translucent dark background that holds one
 * tappable image and a close button. Callers construct it, chain setImage, setUrl, setActionUrl
 * and setListener, then show it. A tap on the image reports the stored urls to the listener, a tap
 * on close reports onClose, and both taps dismiss the dialog. Views are bound inside the
 * constructor, so setImage works before show.
 */
package com.dranevex.babysleep.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranevex.babysleep.R;

public class DarkTransparentDialog extends AppCompatDialog implements View.OnClickListener {

    private String url;
    private String actionUrl;
    private ClickListener listener;

    @BindView(R.id.dark_transparent_close)
    ImageView mClose;
    @BindView(R.id.dark_transparent_image)
    ImageView mImage;

    public DarkTransparentDialog(Context context) {
        // Uses the platform full-screen theme without an action bar unless a caller passes its own
        // theme.
        this(context, android.R.style.Theme_Material_NoActionBar_Fullscreen);
    }

    public DarkTransparentDialog(Context context, int themeResId) {
        super(context, themeResId);

        setupViews();
    }

    private void setupViews() {
        // Back press and outside touches can't close it, so the close button and the image are the
        // only exits, and each notifies the listener before dismissing.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(R.color.dark_transparent);

        // The content must be set before binding, because binding looks up mClose and mImage in
        // this layout and the listener wiring below needs them non-null.
        setContentView(R.layout.dialog_layout_dark_transparent);
        ButterKnife.bind(this);

        mClose.setOnClickListener(this);
        mImage.setOnClickListener(this);
    }

    public DarkTransparentDialog setImage(Bitmap bitmap) {
        mImage.setImageBitmap(bitmap);
        return this;
    }

    public DarkTransparentDialog setListener(ClickListener listener) {
        this.listener = listener;
        return this;
    }

    public DarkTransparentDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    public DarkTransparentDialog setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dark_transparent_close:
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
                break;
            case R.id.dark_transparent_image:
                if (listener != null) {
                    // actionUrl is reported first with isActionUrl true, then url with false; each
                    // is skipped when null or empty, so the listener gets zero, one or two onOpen
                    // calls before the dismiss.
                    if (!TextUtils.isEmpty(actionUrl)) {
                        listener.onOpen(actionUrl, true);
                    }
                    if (!TextUtils.isEmpty(url)) {
                        listener.onOpen(url, false);
                    }
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    public interface ClickListener {
        void onOpen(String url, boolean isActionUrl);
        void onClose();
    }
}
