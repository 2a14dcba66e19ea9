/*
 * Runs the playback screen for the MediaPlayService. Playback, seek, mode and rating actions go to
 * the service through playerBinder, and the service reports changes back through playbackListener,
 * which redraws the views. A Timer fires ProgressTask every 300 ms, and ProgressTask hands
 * progressUpdater to the static handler so the seek bar is redrawn on that handler's thread.
 * remainUpdater reposts itself each second while a sleep timer runs. A track list passed in the
 * intent replaces the playlist before the page fills its views, and a local broadcast can close
 * the page with RESULT_OK.
 */
package com.dranevex.babysleep.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.dranevex.babysleep.R;
import com.dranevex.babysleep.base.BSApplication;
import com.dranevex.babysleep.base.BaseActivity;
import com.dranevex.babysleep.util.AppUtils;
import com.dranevex.babysleep.util.DialogUtils;
import com.dranevex.babysleep.util.JsonUtils;
import com.dranevex.babysleep.util.PreferenceUtils;
import com.dranevex.babysleep.util.TrackUtils;
import com.dranevex.babysleep.model.Track;
import com.dranevex.babysleep.retrofit2.ApiClient;
import com.dranevex.babysleep.retrofit2.JsonCallback;
import com.dranevex.babysleep.retrofit2.api.TrackApi;
import com.dranevex.babysleep.service.MediaPlayService;
import com.dranevex.babysleep.view.TimeSetDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlayMusicActivity extends BaseActivity {

	/**
	 * Handle to the playback service. It is fetched first in initPlayer, and every control, rating
	 * and progress read on this page goes through it.
	 */
	private MediaPlayService.PlayerBinder playerBinder;
	/**
	 * True while a rating request is in flight. It blocks a second submit and is cleared in
	 * updateEvaluationView or when the request fails.
	 */
	private boolean evaluating;
	/**
	 * Closes the page on local broadcasts. It is registered at the end of initPlayer and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver finishReceiver;

	@BindView(R.id.play)
	ImageView mPlayImg;

	@BindView(R.id.seek_bar)
	SeekBar mSeekBar;

	@BindView(R.id.seek_max)
	TextView mTvSeekMax;

	@BindView(R.id.seek_position)
	TextView mTvSeekPosition;

	@BindView(R.id.mode)
	ImageView mModeImg;

	@BindView(R.id.toolbar_common)
	Toolbar mToolbar;

	@BindView(R.id.img_music)
	ImageView mMusicImg;

	@BindView(R.id.sleep_positive)
	TextView mPositiveTv;

	@BindView(R.id.sleep_negative)
	TextView mNegativeTv;

	@BindView(R.id.sleep_positive_amount)
	TextView mPositiveAmountTv;

	@BindView(R.id.clock)
	ImageView mClockImg;

	@BindView(R.id.remain_time)
	TextView mRemainTime;

	@BindView(R.id.play_music)
	View mLayoutView;

	/**
	 * Spins the cover image. It is created in initPlayer, paused and resumed by service callbacks,
	 * and cancelled in onDestroy.
	 */
	private ObjectAnimator rotateAnimator;
	private Unbinder unbinder;

	/**
	 * True only between the start and end of a touch drag, so onProgressChanged can tell a user
	 * drag from the timer's setProgress calls.
	 */
	private boolean seeking = false;
	/**
	 * One Timer serves the whole life of the page. Tasks are cancelled and replaced on it, and the
	 * Timer itself is cancelled only in onDestroy.
	 */
	Timer progressTimer;
	ProgressTask progressTask;
	/**
	 * Milliseconds between progress redraws, about three per second.
	 */
	private static int progressPeriod = 300;

	/**
	 * Milliseconds between countdown redraws, so the remaining time label changes once per second.
	 */
	private static int remainRefreshDelay = 1000;

	/**
	 * Static and shared by every instance, so onDestroy removes this page's runnables by
	 * reference. Posts made from the Timer thread run on this handler's Looper.
	 */
	static Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_music);
		unbinder = ButterKnife.bind(this);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mToolbar.setBackgroundResource(android.R.color.transparent);

		initPlayer();
	}

	/**
	 * setCompoundDrawables draws with the bounds already on the drawable, so the bounds are set to
	 * a square of evaluation_img_size pixels. The drawable goes to the right of the text, and the
	 * other three sides are cleared.
	 */
	private void applyCompoundDrawable(TextView textView, int drawableId) {
		Drawable drawable = ContextCompat.getDrawable(this, drawableId);
		int size = getResources().getDimensionPixelSize(R.dimen.evaluation_img_size);
		drawable.setBounds(0, 0, size, size);
		textView.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public String getPageName() {
		return "play";
	}

	/**
	 * Sends useful=1 for a positive rating or 2 for a negative one, with the current track id.
	 * evaluating is set before the request, so onClick ignores further taps until it clears.
	 */
	private void submitEvaluation(final boolean positive) {
		evaluating = true;
		ApiClient.getRetrofit().create(TrackApi.class)
			.favorTrack(new ApiClient.ParamsBuilder().putParam("useful", positive ? 1 : 2)
				.putLongParam("id", playerBinder.getCurrentTrack().id).getParams())
			.enqueue(new JsonCallback() {
				@Override
				public void onRequestFailed() {
					evaluating = false;
					showToast(R.string.network_error);
				}

				@Override
				public void onData(JsonObject data) {
					// The page may have closed before the reply, leaving its views unbound.
					if (mPositiveAmountTv == null) {
						return;
					}
					// The reply's favor_num replaces the shown count.
					int favorAmount = data.get("favor_num").getAsInt();
					mPositiveAmountTv.setText(getString(R.string.favor_amount, favorAmount));

					// The choice not taken is greyed out. The service stores the rating as 1 or 2,
					// the same codes updateEvaluationView switches on.
					if (positive) {
						applyCompoundDrawable(mNegativeTv, R.drawable.ic_cry_face_grey);
						playerBinder.setUserEvaluation(1);
					} else {
						applyCompoundDrawable(mPositiveTv, R.drawable.ic_moon_grey);
						playerBinder.setUserEvaluation(2);
					}
				}

				@Override
				public void onError(String errCode, String errMsg) {
					evaluating = false;
					showToast(errMsg);
				}
			});
	}

	@OnClick({R.id.play, R.id.pre, R.id.next, R.id.sleep_positive, R.id.sleep_negative, R.id.mode, R.id.clock, R.id.remain_time})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.play:
				// One button toggles between play and pause, based on the service's current state.
				if (playerBinder.isPlaying()) {
					playerBinder.pause();
				} else {
					playerBinder.play();
				}
				break;
			case R.id.pre:
				playerBinder.playPrevious();
				break;
			case R.id.next:
				playerBinder.playNext();
				break;
			case R.id.sleep_positive:
				// Only a track that is still unrated (user_evaluation 0) can be rated, and not
				// while a rating request is pending.
				if (playerBinder.getCurrentTrack().user_evaluation == 0 && !evaluating) {
					submitEvaluation(true);
				}
				break;
			case R.id.sleep_negative:
				if (playerBinder.getCurrentTrack().user_evaluation == 0 && !evaluating) {
					submitEvaluation(false);
				}
				break;
			case R.id.mode:
				// Each tap moves the mode from ORDINAL to SINGLE to RANDOM and back to ORDINAL.
				// SINGLE turns looping on and the other two turn it off. Entering RANDOM also
				// shuffles the playlist once.
				if (playerBinder.getPlayMode() == MediaPlayService.PlayMode.ORDINAL) {
					playerBinder.setPlayMode(MediaPlayService.PlayMode.SINGLE);
					mModeImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mode_single));
					playerBinder.setLooping(true);

				} else if (playerBinder.getPlayMode() == MediaPlayService.PlayMode.SINGLE) {
					playerBinder.setPlayMode(MediaPlayService.PlayMode.RANDOM);
					mModeImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mode_random));
					playerBinder.shufflePlaylist();
					playerBinder.setLooping(false);
				} else if (playerBinder.getPlayMode() == MediaPlayService.PlayMode.RANDOM) {
					playerBinder.setPlayMode(MediaPlayService.PlayMode.ORDINAL);
					mModeImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mode_ordinal));
					playerBinder.setLooping(false);
				}
				break;
			case R.id.clock:
			case R.id.remain_time:
				// The clock icon and the countdown label open the same timer dialog.
				new TimeSetDialog(this).show();
				break;
			default:
				break;
		}
	}

	/**
	 * Order matters: the binder must exist before the listener, the timer and the icon reads use
	 * it, and the animator must exist before startRotation.
	 */
	private void initPlayer() {
		applyFullscreenLayout();

		playerBinder = BSApplication.getPlayService(this);
		// The listener is added before loadTracksFromIntent changes the playlist, so any callback
		// raised by that change can reach this page.
		playerBinder.addPlaybackListener(playbackListener);
		startProgressTimer();

		updatePlayModeIcon();

		updateRemainTime();

		initRotateAnimator();

		// When the intent brings no track list, the current track's title, seek bar, cover, rating
		// and rotation are set here directly.
		if (!loadTracksFromIntent()) {
			updateTitle();
			initSeekBar();
			loadCover();
			updateEvaluationView();
			startRotation();
		}

		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Either broadcast finishes the page with RESULT_OK. close_play_page does so
				// always, and login_status_changed only when the stored login flag is true.
				if ("close_play_page".equals(intent.getAction())) {
					PlayMusicActivity.this.setResult(RESULT_OK);
					finish();
				} else if ("login_status_changed".equals(intent.getAction()) && PreferenceUtils.getBoolean("login", false)) {
					PlayMusicActivity.this.setResult(RESULT_OK);
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("close_play_page");
		filter.addAction("login_status_changed");
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
	}

	private void applyFullscreenLayout() {
		// setStatusBarColor needs API 21. The layout is drawn under a transparent status bar, and
		// fitsSystemWindows pads its content clear of it.
		if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
			mLayoutView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			mLayoutView.setFitsSystemWindows(true);
		}
	}

	private void updateTitle() {
		// 标题显示当前曲目名称
		this.setTitle(playerBinder.getCurrentTrack().name);
	}

	/**
	 * The seek bar counts in the same units as getDuration and getCurrentPosition, cast to int.
	 */
	private void initSeekBar() {
		// 初始化总时长
		mSeekBar.setMax((int) playerBinder.getDuration());
		// 初始化开始即结束的时间
		mTvSeekMax.setText(TrackUtils.formatDuration(playerBinder.getDuration()));
		mTvSeekPosition.setText(TrackUtils.formatDuration(playerBinder.getCurrentPosition()));
		// 初始化播放进度
		mSeekBar.setProgress((int) playerBinder.getCurrentPosition());

		mSeekBar.setOnSeekBarChangeListener(seekListener);
	}

	private void startProgressTimer() {
		progressTask = new ProgressTask();
		progressTimer = new Timer();
		// The first run has no delay, so progress shows at once and then every progressPeriod.
		progressTimer.schedule(progressTask, 0, progressPeriod);
	}

	private void updatePlayModeIcon() {
		MediaPlayService.PlayMode playMode = playerBinder.getPlayMode();
		switch (playMode) {
			case SINGLE:
				mModeImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mode_single));
				break;

			case ORDINAL:
				mModeImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mode_ordinal));
				break;

			case RANDOM:
				mModeImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mode_random));
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the cover as a circle with a blue ring 20 pixels wide, shows a placeholder while
	 * loading, and turns both caches on. RGB_565 uses 2 bytes per pixel instead of 4, so a 500 by
	 * 500 cover takes 500,000 bytes instead of 1,000,000.
	 */
	private void loadCover() {
		ImageLoader.getInstance().displayImage(playerBinder.getCurrentTrack().background, mMusicImg,
			new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer(ContextCompat.getColor(this, R.color.blue), 20.0F))
				.showImageOnLoading(R.drawable.ic_round_place_holder).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build());
	}

	private void initRotateAnimator() {
		// One full turn of 360 degrees every 30,000 ms at constant speed, which is 12 degrees per
		// second, repeating without end.
		rotateAnimator = ObjectAnimator.ofFloat(mMusicImg, "rotation", 0.0f, 360.0f);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setDuration(30000);
		rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
	}

	private void startRotation() {
		if (rotateAnimator != null) {
			// Calling end() and then start() brings the cover back to 0 degrees before it spins
			// again.
			rotateAnimator.end();
		}
		rotateAnimator.start();
	}

	private void updateRemainTime() {
		// With the sleep timer stopped, only the clock icon shows and nothing is reposted, which
		// ends the once-per-second chain.
		if (playerBinder.isSleepTimerStopped()) {
			mClockImg.setVisibility(View.VISIBLE);
			mRemainTime.setVisibility(View.GONE);
		} else {
			mClockImg.setVisibility(View.GONE);
			mRemainTime.setVisibility(View.VISIBLE);

			long remainMs = playerBinder.getRemainingTimerMs();
			mRemainTime.setText(TrackUtils.formatDuration(remainMs));

			// Removing first keeps only one update pending, so a call from onTimerUpdated does not
			// start a second chain.
			handler.removeCallbacks(remainUpdater);
			handler.postDelayed(remainUpdater, remainRefreshDelay);
		}
	}

	private void updateEvaluationView() {
		// Clears evaluating and redraws from the service's track. user_evaluation 0 means unrated,
		// with both faces in colour; 1 greys the negative face, and 2 greys the positive one.
		evaluating = false;
		mPositiveAmountTv.setText(getString(R.string.favor_amount, playerBinder.getCurrentTrack().favor_num));
		switch (playerBinder.getCurrentTrack().user_evaluation) {
			case 0:
				applyCompoundDrawable(mPositiveTv, R.drawable.ic_moon);
				applyCompoundDrawable(mNegativeTv, R.drawable.ic_cry_face);
				break;

			case 1:
				applyCompoundDrawable(mPositiveTv, R.drawable.ic_moon);
				applyCompoundDrawable(mNegativeTv, R.drawable.ic_cry_face_grey);
				break;

			case 2:
				applyCompoundDrawable(mPositiveTv, R.drawable.ic_moon_grey);
				applyCompoundDrawable(mNegativeTv, R.drawable.ic_cry_face);
				break;
		}
	}


	/**
	 * 停止对播放进度的定时更新
	 */
	private void cancelProgressTimer() {
		// Cancels only the task; progressTimer stays alive for a later restart.
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	private void restartProgressTimer() {
		// A TimerTask cannot be scheduled twice, so each restart needs a fresh ProgressTask. A task
		// still scheduled is cancelled first, or it would run on unseen.
		cancelProgressTimer();
		progressTask = new ProgressTask();
		progressTimer.schedule(progressTask, 0, progressPeriod);
	}

	/**
	 * Returns true only when the extras hold a track_list whose parsed value is not a JsonNull; with no
	 * extras it returns false. track_index defaults to 0 when absent.
	 */
	private boolean loadTracksFromIntent() {
		Bundle bundle = getIntent().getExtras();
		boolean fromOutside = false;
		if (bundle != null) {
			String trackListJson = bundle.getString("track_list");
			// A track_list that parses to JSON null counts as absent.
			if (!(new JsonParser().parse(trackListJson) instanceof JsonNull)) {
				fromOutside = true;
				ArrayList<Track> tracks = JsonUtils.fromJsonArray(
					new JsonParser().parse(trackListJson).getAsJsonArray(), Track.class);
				// track_index defaults to 0 and picks the track to play from the parsed list.
				int playIndex = bundle.getInt("track_index");
				if (tracks != null) {
					playerBinder.setPlaylist(tracks, tracks.get(playIndex));
					// A list handed in while in RANDOM mode is shuffled at once, as a mode change
					// to RANDOM would do.
					if (playerBinder.getPlayMode() == MediaPlayService.PlayMode.RANDOM) {
						playerBinder.shufflePlaylist();
					}
				}
			}
		}
		return fromOutside;
	}


	/**
	 * 刷新进度条状态
	 */
	class ProgressTask extends TimerTask {
		@Override
		public void run() {
			// Dropping a queued update first keeps at most one waiting if the handler's thread
			// falls behind.
			handler.removeCallbacks(progressUpdater);
			handler.post(progressUpdater);
		}
	}

	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// The views are null once unbind has run in onDestroy.
			if (mSeekBar != null && mTvSeekPosition != null) {
				// Skips the redraw while the position is past the duration.
				if (playerBinder.getCurrentPosition() <= playerBinder.getDuration()) {
					mSeekBar.setMax((int) playerBinder.getDuration());
					mSeekBar.setProgress((int) playerBinder.getCurrentPosition());
					mTvSeekMax.setText(TrackUtils.formatDuration(playerBinder.getDuration()));
					mTvSeekPosition.setText(TrackUtils.formatDuration(playerBinder.getCurrentPosition()));
				}
			}
		}
	};

	Runnable remainUpdater = new Runnable() {
		@Override
		public void run() {
			updateRemainTime();
		}
	};

	/**
	 * onProgressChanged fires for the timer's setProgress as well as for drags. The seeking flag
	 * limits seekTo to drags, while the label follows every change.
	 */
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		// 拖动停止
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seeking = false;
		}

		// 拖动开始
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
		}

		// 拖动中
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mTvSeekPosition.setText(TrackUtils.formatDuration(progress));
			if (seeking) {
				playerBinder.seekTo(progress);
			}
		}
	};

	/**
	 * Service callbacks that keep the page in step with playback. The listener is removed in
	 * onDestroy.
	 */
	MediaPlayService.PlaybackListener playbackListener = new MediaPlayService.PlaybackListener() {
		@Override
		public void onReset() {
			// Progress updates stop on reset and restart only with onStart. Until then the bar is
			// drawn at zero.
			cancelProgressTimer();
			initSeekBar();
			mSeekBar.setProgress(0);
			mTvSeekPosition.setText(TrackUtils.formatDuration(0L));
		}

		@Override
		public void onPlayingChanged(boolean playing) {
			if (playing) {
				mPlayImg.setImageDrawable(ContextCompat.getDrawable(PlayMusicActivity.this, R.drawable.ic_pause_blue));
			} else {
				mPlayImg.setImageDrawable(ContextCompat.getDrawable(PlayMusicActivity.this, R.drawable.ic_play_blue));
			}
		}

		@Override
		public void onStart() {
			restartProgressTimer();
		}

		@Override
		public void onPause() {
			cancelProgressTimer();
		}

		@Override
		public void onTrackChanged() {
			updateTitle();
		}

		@Override
		public void onCoverChanged() {
			loadCover();
		}

		@Override
		public void onEvaluationChanged() {
			updateEvaluationView();
		}

		@Override
		public void onTimerUpdated() {
			updateRemainTime();
		}

		@Override
		public void onRotationReset() {
			// On API 19 and up, this leaves the cover still at 0 degrees until onRotationResumed.
			startRotation();
			onRotationPaused();
		}

		@Override
		public void onRotationResumed() {
			// Animator pause and resume need API 19; below that, the cover keeps turning.
			if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
				rotateAnimator.resume();
			}
		}

		@Override
		public void onRotationPaused() {
			if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
				rotateAnimator.pause();
			}
		}

		@Override
		public void onLoginRequired() {
			DialogUtils.showLoginDialog(PlayMusicActivity.this);
		}

		@Override
		public void onPlaybackError() {
			DialogUtils.sendAppStatus(true, true);

			// Back and outside touches cannot dismiss this dialog. Confirm skips to the next
			// track, and cancel just closes it.
			new AlertDialog.Builder(PlayMusicActivity.this).setMessage(R.string.music_play_error_warning)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						playerBinder.playNext();
					}
				}).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
		}

		@Override
		public void onNetworkUnavailable() {
			new AlertDialog.Builder(PlayMusicActivity.this).setMessage(R.string.network_unavailable)
				.setPositiveButton(R.string.confirm, null).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (unbinder != null) {
			unbinder.unbind();
		}
		cancelProgressTimer();
		progressTimer.cancel();
		handler.removeCallbacks(progressUpdater);
		handler.removeCallbacks(remainUpdater);
		playerBinder.removePlaybackListener(playbackListener);
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
	}
}
