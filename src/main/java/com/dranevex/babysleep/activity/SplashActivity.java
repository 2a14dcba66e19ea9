/*
 * Shows the splash logo and a channel logo for a fixed delay, then opens MainActivity and
 * finishes. The back key is swallowed in the meantime.
 */
package com.dranevex.babysleep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.base.BaseActivity;
import com.dranevex.babysleep.util.AppUtils;
import com.dranevex.babysleep.util.ChannelUtils;

public class SplashActivity extends BaseActivity {
	/**
	 * Milliseconds before MainActivity opens. The field is public and static, so other code can
	 * change it.
	 */
	public static long splashDelay = 3000;

	@BindView(R.id.splash_logo)
	ImageView mLogo;

	@BindView(R.id.splash_channel_logo)
	ImageView mChannelLogo;

	private Unbinder unbinder;
	private Runnable openMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.hideSystemUi(getWindow().getDecorView());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		unbinder = ButterKnife.bind(this);

		openMain = new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		};
		// Posted on the logo view so onDestroy can remove it from the same view.
		mLogo.postDelayed(openMain, splashDelay);

		// Looks up a drawable named ic_channel_ plus the channel, for example ic_channel_store for
		// a channel store. getIdentifier returns 0 when no such drawable exists, and the image is
		// then left as the layout set it.
		int channelLogoId = getResources().getIdentifier("ic_channel_" + ChannelUtils.getChannel(this), "drawable", getPackageName());
		if (channelLogoId > 0) {
			mChannelLogo.setImageResource(channelLogoId);
		}
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (unbinder != null) {
			// A splash destroyed before the delay, as on rotation, leaves opening to the next one.
			mLogo.removeCallbacks(openMain);
			unbinder.unbind();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the splash cannot be left before the delay.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
