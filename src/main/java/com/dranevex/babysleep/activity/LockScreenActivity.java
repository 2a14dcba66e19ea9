/*
 * Shows a player above the lock screen: window flags let it appear over the keyguard, and the
 * layout shows the current track title and a rotating circular cover. It takes the shared player
 * binder from the application and registers a listener that keeps the play icon, title, cover and
 * rotation in step with playback events. On destroy it removes that listener and cancels the
 * animator. Clicks on play, previous and next go to the binder; the lock screen view is routed to
 * onClick too but falls into the default branch.
 */
package com.dranevex.babysleep.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.dranevex.babysleep.R;
import com.dranevex.babysleep.base.BSApplication;
import com.dranevex.babysleep.base.BaseActivity;
import com.dranevex.babysleep.service.MediaPlayService;
import com.dranevex.babysleep.util.AppUtils;

public class LockScreenActivity extends BaseActivity {

  @BindView(R.id.play)
  ImageView mPlayImg;
  @BindView(R.id.img_music)
  ImageView mMusicImg;
  @BindView(R.id.lock_screen)
  View mLockScreenView;
  @BindView(R.id.title)
  TextView mTitle;
  private Unbinder unbinder;
  /**
   * Shared binder from BSApplication; every click handler and listener callback calls it without a
   * null check.
   */
  private MediaPlayService.PlayerBinder playService;
  /**
   * Replaced on each startRotation. It is paused and resumed only on KitKat and later, since
   * Animator.pause and resume exist only from that level.
   */
  private ObjectAnimator rotateAnimator;

  @Override
  public String getPageName() {
    return null;
  }

  @OnClick({R.id.play, R.id.lock_screen, R.id.pre, R.id.next})
  public void onClick(View view) {
    // Play toggles on the binder's current state, and the icon changes only when onPlayingChanged
    // reports back.
    switch (view.getId()) {
      case R.id.play:
        if (playService.isPlaying()) {
          playService.pause();
        } else {
          playService.play();
        }
        break;
      case R.id.pre:
        playService.playPrevious();
        break;
      case R.id.next:
        playService.playNext();
        break;
      // R.id.lock_screen lands here, so tapping the background does nothing.
      default:
        break;
    }
  }

  /**
   * Empty callbacks are playback events this screen ignores.
   */
  MediaPlayService.PlaybackListener playListener = new MediaPlayService.PlaybackListener() {
    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRotationPaused() {
      if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
        rotateAnimator.pause();
      }
    }

    @Override
    public void onLoginRequired() {
      showToast(R.string.track_require_login);
    }

    @Override
    public void onNetworkUnavailable() {
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
      // The icon shows pause while playing and play while paused, so it always offers the opposite
      // action.
      if (isPlaying) {
        mPlayImg.setImageDrawable(ContextCompat.getDrawable(LockScreenActivity.this,
            R.drawable.ic_pause_blue));
      } else {
        mPlayImg.setImageDrawable(ContextCompat.getDrawable(LockScreenActivity.this,
            R.drawable.ic_play_blue));
      }
    }

    @Override
    public void onTrackChanged() {
      updateTitle();
    }

    @Override
    public void onCoverChanged() {
      loadBackground();
    }

    @Override
    public void onEvaluationChanged() {
    }

    @Override
    public void onReset() {
    }

    // Restarts the rotation from 0 degrees, then onRotationPaused pauses it on KitKat and later,
    // leaving the image at its start angle.
    @Override
    public void onRotationReset() {
      startRotation();
      onRotationPaused();
    }

    @Override
    public void onPlaybackError() {
      showToast(R.string.music_play_error_warning);
    }

    @Override
    public void onRotationResumed() {
      if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
        rotateAnimator.resume();
      }
    }

    @Override
    public void onTimerUpdated() {
    }
  };

  /**
   * Reads the name of whichever track the binder reports as current, so it must run after
   * playService is set.
   */
  private void updateTitle() {
    mTitle.setText(playService.getCurrentTrack().name);
  }

  private void applyImmersiveMode() {
    // On Lollipop and later the content is laid out under a transparent status bar, and
    // fitsSystemWindows pads the view so its children are not covered.
    if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
      mLockScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      getWindow().setStatusBarColor(Color.TRANSPARENT);
      mLockScreenView.setFitsSystemWindows(true);
    }
  }

  private void loadBackground() {
    // The cover is drawn as a circle with a blue stroke of width 20 and cached in memory and on
    // disk. It is decoded as RGB_565, two bytes per pixel instead of four, and a round placeholder
    // shows while it loads.
    ImageLoader.getInstance().displayImage(playService.getCurrentTrack().background, mMusicImg, new DisplayImageOptions.Builder()
        .displayer(new CircleBitmapDisplayer(ContextCompat.getColor(this, R.color.blue), 20))
        .showImageOnLoading(R.drawable.ic_round_place_holder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build());

  }

  /**
   * Any previous animator is ended first so two never drive the same view. One full turn takes
   * 30000 ms at constant speed, and it repeats forever.
   */
  private void startRotation() {
    if (rotateAnimator != null) {
      rotateAnimator.end();
    }
    rotateAnimator = ObjectAnimator.ofFloat(mMusicImg, "rotation", 0.0f, 360.0f);
    rotateAnimator.setInterpolator(new LinearInterpolator());
    rotateAnimator.setDuration(30000);
    rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    rotateAnimator.start();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The window flags let the activity show over the keyguard and dismiss a non-secure one.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_lock_screen);
    // Views are bound before the listener is added or any update runs, since the callbacks and
    // updates write to them.
    unbinder = ButterKnife.bind(this);
    // startRotation must run before any onRotationPaused or onRotationResumed callback, since those
    // use rotateAnimator without a null check.
    playService = BSApplication.getPlayService(this);
    playService.addPlaybackListener(playListener);
    applyImmersiveMode();
    updateTitle();
    loadBackground();
    startRotation();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (unbinder != null) {
      unbinder.unbind();
    }
    // Removing the listener stops the binder, which outlives this activity, from calling into
    // destroyed views.
    playService.removePlaybackListener(playListener);
    rotateAnimator.cancel();
  }
}
