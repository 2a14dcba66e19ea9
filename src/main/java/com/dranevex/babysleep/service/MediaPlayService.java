/*
 * Bound service that plays tracks through a cloud media player and reports each state change to
 * registered PlaybackListeners. Clients bind, pass a playlist and a start track to
 * PlayerBinder.setPlaylist, and then drive playback through the binder. playTrack resumes, refuses
 * for lack of network or login, re-prepares, or loads a new source; once the player is ready,
 * onPrepared starts playback. When a track completes, the next one is chosen by the play mode,
 * which is also kept in preferences. A handler-posted runnable implements the sleep timer, and a
 * receiver opens the lock screen on screen-off and lifts login gates after login.
 */
package com.dranevex.babysleep.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.cloud.media.player.BDCloudMediaPlayer;
import com.baidu.cloud.media.player.IMediaPlayer;
import com.dranevex.babysleep.R;
import com.dranevex.babysleep.activity.LockScreenActivity;
import com.dranevex.babysleep.model.Track;
import com.dranevex.babysleep.util.AnalyticsUtils;
import com.dranevex.babysleep.util.AppUtils;
import com.dranevex.babysleep.util.PreferenceUtils;
import com.dranevex.babysleep.util.TrackUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayService extends Service implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {

    /**
     * Created in onBind and released in onUnbind, so binder calls that touch it work only while a
     * client is bound.
     */
    private BDCloudMediaPlayer player;
    private PlayerBinder binder;
    /**
     * playlist keeps the order given to setPlaylist; shuffledPlaylist is built from it by
     * shufflePlaylist and walked in RANDOM mode. Both are searched by url through indexOfTrack.
     */
    private ArrayList<Track> playlist;
    private ArrayList<Track> shuffledPlaylist;
    private Track currentTrack;
    /**
     * The url of the track last handed to the player. An offline or login-gated pick becomes
     * currentTrack without loading, so the two can differ.
     */
    private String dataSourceUrl;
    private PlayMode playMode;
    /**
     * Set by onPrepared or by the same-track branch of playTrack; play uses it to choose between
     * starting the player and loading currentTrack again.
     */
    private boolean prepared;
    /**
     * Each event goes to every listener in registration order; only the binder's add and remove
     * methods change this list.
     */
    private ArrayList<PlaybackListener> listeners = new ArrayList<>();
    private Handler handler = new Handler();
    private SleepTimerState sleepTimerState;
    /**
     * Posted by setSleepTimer. When it fires, it pauses through the binder, marks the timer
     * stopped and tells listeners so they can redraw the timer.
     */
    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            binder.pause(); //When setTimer ended, auto pause player.
            sleepTimerState.stopped = true; //stopped when sleep timer out
            for (PlaybackListener listener : listeners) {
                listener.onTimerUpdated();
            }
        }
    };
    /**
     * Registered in onBind for screen-off and the login_status_changed action, and unregistered in
     * onUnbind.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (binder.isPlaying()) { //如果正在播放，则打开锁屏页面
                    Intent lockIntent = new Intent(MediaPlayService.this, LockScreenActivity.class);
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lockIntent);
                }
            } else if ("login_status_changed".equals(action)) {
                //已登录时解除曲目的登录限制
                if (playlist != null) {
                    for (Track track : playlist) {
                        // A gated track is unlocked only when the stored login flag is true, so a
                        // broadcast sent on logout changes nothing.
                        if (track.require_login && PreferenceUtils.getBoolean("login", false)) {
                            track.require_login = false;
                        }
                    }
                }

                if (shuffledPlaylist != null) {
                    for (Track track : shuffledPlaylist) {
                        if (track.require_login && PreferenceUtils.getBoolean("login", false)) {
                            track.require_login = false;
                        }
                    }
                }
            }

        }
    };

    /**
     * Matches by url, not identity, so a different object with the same url is found. Returns -1
     * when the track is absent, and the neighbour lookups turn that into the last or first track.
     */
    private int indexOfTrack(List<Track> trackList, Track track) {
        for (int i = 0; i < trackList.size(); i++) {
            if (trackList.get(i).url.equals(track.url)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Order matters: the binder and play mode must exist before any track plays, and
        // sleepTimerState before any timer call.
        binder = new PlayerBinder();
        loadPlayMode();
        sleepTimerState = new SleepTimerState();
        initPlayer();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("login_status_changed");
        registerReceiver(actionReceiver, filter);
        return binder;
    }

    private void loadPlayMode() {
        // Stored codes 0, 1 and 2 map to ORDINAL, SINGLE and RANDOM, the same codes setPlayMode
        // writes, and the default 1 gives SINGLE. Any other stored number leaves the field
        // unchanged.
        int playMode = PreferenceUtils.getInt("play_mode", 1);
        if (playMode == 0) {
            this.playMode = PlayMode.ORDINAL;
        } else if (playMode == 1) {
            this.playMode = PlayMode.SINGLE;
        } else if (playMode == 2) {
            this.playMode = PlayMode.RANDOM;
        }
    }

    private void playTrack(final Track track) {
        // Choosing the track that is already playing only refreshes listeners: the player keeps
        // running, prepared stays true, and the passed object replaces currentTrack.
        if (binder.isPlaying() && currentTrack != null && currentTrack.url.equals(track.url)) {
            currentTrack = track;
            prepared = true;
            for (PlaybackListener listener : listeners) {
                listener.onTrackChanged();
                listener.onEvaluationChanged();
                listener.onCoverChanged();
                listener.onRotationReset();
                listener.onRotationResumed();
                listener.onReset();
                listener.onStart();
                listener.onPlayingChanged(true);
            }
            return;
        }

        // Stopping comes before the other branches so the old track never keeps playing under a
        // new currentTrack; prepared stays false until onPrepared. Offline, only a track that
        // TrackUtils reports as cached goes on to load.
        player.stop();
        prepared = false;
        //当网络断开并且歌曲未缓存
        if (!AppUtils.isNetworkConnected() && !TrackUtils.isTrackCached(this, track)) {
            currentTrack = track;
            if (listeners != null) {
                for (PlaybackListener listener : listeners) {
                    listener.onTrackChanged();
                    listener.onEvaluationChanged();
                    listener.onCoverChanged();
                    listener.onRotationReset();
                    listener.onReset();
                    listener.onPlayingChanged(false);
                    listener.onNetworkUnavailable();
                }
            }
            return;
        }

        // A gated track becomes current but is not loaded. Listeners get onLoginRequired so they can
        // ask the user to log in.
        if (TrackUtils.requiresLogin(track)) {
            currentTrack = track;
            for (PlaybackListener listener : listeners) {
                listener.onTrackChanged();
                listener.onEvaluationChanged();
                listener.onCoverChanged();
                listener.onRotationReset();
                listener.onReset();
                listener.onPlayingChanged(false);
                listener.onLoginRequired();//需要登录,广播播放下一首的事件
            }
            return;
        }

        // Same url, not playing and still the player's data source: only a new prepare is needed
        // after the stop above.
        if (currentTrack != null && currentTrack.url.equals(track.url) && track.url.equals(dataSourceUrl)) {
            player.prepareAsync();
            return;
        }
        // From here a new source is loaded: reset clears the old one, looping follows SINGLE mode,
        // and dataSourceUrl is recorded only after setDataSource and prepareAsync return without
        // throwing.
        currentTrack = track;
        try {
            player.reset();
            player.setLooping(playMode == PlayMode.SINGLE);
            player.setDataSource(MediaPlayService.this, TrackUtils.getTrackUri(MediaPlayService.this, currentTrack));
            player.prepareAsync();
            dataSourceUrl = currentTrack.url;
        } catch (IOException | IllegalStateException e) {
            // Any failure while loading is routed through onError, which only sends
            // onPlaybackError to listeners, so playback stays stopped.
            onError(player, 0, 0);
        } catch (Exception e) {
            onError(player, 0, 0);
        }
    }

    private void broadcastAction(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void initPlayer() {
        player = new BDCloudMediaPlayer(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
    }

    /**
     * Steps back one track in the list for the current mode and wraps to the end. With 3 tracks
     * and currentTrack at index 0, index becomes -1, and the last track (index 2) is chosen. A
     * currentTrack not in the list gives -1 - 1 = -2, which also wraps to the last track.
     */
    private Track getPreviousTrack() {
        Track previousTrack = null;
        int index;
        switch (playMode) {
            case ORDINAL:
            case SINGLE:
                index = indexOfTrack(playlist, currentTrack) - 1;
                if (index < 0) {
                    index = playlist.size() - 1;
                }
                previousTrack = playlist.get(index);
                break;
            case RANDOM:
                index = indexOfTrack(shuffledPlaylist, currentTrack) - 1;
                if (index < 0) {
                    index = shuffledPlaylist.size() - 1;
                }
                previousTrack = shuffledPlaylist.get(index);
                break;
            default:
                previousTrack = playlist.get(0);
                break;
        }
        return previousTrack;
    }

    /**
     * Steps forward one track and wraps to the start. In a 3-track list, index 2 gives 3, which is
     * out of range, so track 0 comes next. A currentTrack missing from the list gives index 0, the
     * first track. SINGLE also follows playlist order here; repeating one track comes from the
     * player's looping flag.
     */
    private Track getNextTrack() {
        Track nextTrack = null;
        int index;
        switch (playMode) {
            case ORDINAL:
            case SINGLE:
                index = indexOfTrack(playlist, currentTrack) + 1;
                if (index < playlist.size()) {
                    nextTrack = playlist.get(index);
                } else {
                    nextTrack = playlist.get(0);
                }
                break;
            case RANDOM:
                index = indexOfTrack(shuffledPlaylist, currentTrack) + 1;
                if (index < shuffledPlaylist.size()) {
                    nextTrack = shuffledPlaylist.get(index);
                } else {
                    nextTrack = shuffledPlaylist.get(0);
                }
                break;
            default:
                nextTrack = playlist.get(0);
                break;
        }
        return nextTrack;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // The end of a track sends the local STOP broadcast, records analytics events with the
        // track name, then moves on according to the play mode.
        broadcastAction("com.dranevex.babysleep.STOP");
        MobclickAgent.onEvent(this, getString(R.string.tracking_music_track), currentTrack.name);

        AnalyticsUtils.recordPageEvent(this, "click", currentTrack.name, this.getString(R.string.tracking_music_track));
        binder.playNext();
    }

    /**
     * Called by the player and also directly from playTrack with zeros for what and extra;
     * returning true marks the error as handled.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onPlaybackError();
            }
        }
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Listeners first see the new track with playing false; then binder.play starts it and
        // reports playing true, so each listener gets both states in that order.
        for (PlaybackListener listener : listeners) {
            listener.onTrackChanged();
            listener.onEvaluationChanged();
            listener.onCoverChanged();
            listener.onRotationReset();
            listener.onReset();
            listener.onPlayingChanged(false);
        }
        prepared = true;
        // prepared must be set before play, or play would call playTrack again instead of starting
        // the player.
        binder.play();

        //播报声音广播
        broadcastAction("com.dranevex.babysleep.START");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the player when clients unbind; the next onBind creates a new one, registers the
        // receiver again and starts with no sleep timer.
        if (player != null) {
            player.release();
            player = null;
        }
        // Unregistering pairs with the registration in onBind. Removing stopRunnable stops a
        // pending sleep timer from firing after the player is gone.
        unregisterReceiver(actionReceiver);
        handler.removeCallbacks(stopRunnable);
        return super.onUnbind(intent);
    }

    public enum PlayMode {
        ORDINAL, SINGLE, RANDOM
    }

    /**
     * Each playTrack branch sends its own subset of these callbacks; onLoginRequired and
     * onNetworkUnavailable come only from playTrack, when a track cannot be loaded.
     */
    public interface PlaybackListener {
        void onTrackChanged();

        void onRotationResumed();

        void onStart();

        void onPause();

        void onReset();

        void onRotationPaused();

        void onCoverChanged();

        void onEvaluationChanged();

        void onRotationReset();

        void onPlayingChanged(boolean isPlaying);

        void onTimerUpdated();

        void onPlaybackError();

        void onLoginRequired();

        void onNetworkUnavailable();
    }

    /**
     * durationMs and startedAt are set only when a positive timer starts; stopped starts as true.
     */
    class SleepTimerState {
        long durationMs;
        long startedAt;
        boolean stopped = true;
    }

    public class PlayerBinder extends Binder {
        public void playPrevious() {
            playTrack(getPreviousTrack());
        }

        public void playNext() {
            playTrack(getNextTrack());
        }

        /**
         * When not prepared, play loads currentTrack through playTrack; its onPrepared later calls
         * play again with prepared set.
         */
        public void play() {
            if (prepared) {
                player.start();
                for (PlaybackListener listener : listeners) {
                    listener.onPlayingChanged(true);
                    listener.onStart();
                    listener.onRotationResumed();
                }
            } else {
                playTrack(currentTrack);
            }
        }

        public void pause() {
            player.pause();
            for (PlaybackListener listener : listeners) {
                listener.onPlayingChanged(false);
                listener.onPause();
                listener.onRotationPaused();
            }
            broadcastAction("com.dranevex.babysleep.STOP");
        }

        public boolean isPlaying() {
            return player.isPlaying();
        }

        public long getDuration() {
            return player.getDuration();
        }

        public long getCurrentPosition() {
            return player.getCurrentPosition();
        }

        public void seekTo(int msec) {
            player.seekTo(msec);
        }

        /**
         * Replaces the list and plays track; shuffledPlaylist is rebuilt only by shufflePlaylist.
         */
        public void setPlaylist(ArrayList<Track> playlist, Track track) {
            MediaPlayService.this.playlist = playlist;
            playTrack(track);
        }

        public void shufflePlaylist() {
            MediaPlayService.this.shuffledPlaylist = TrackUtils.shuffleTracks(MediaPlayService.this.playlist);
        }

        public Track getCurrentTrack() {
            return currentTrack;
        }

        public PlayMode getPlayMode() {
            return playMode;
        }

        /**
         * Changes how the next and previous tracks are chosen and the stored code. The player's
         * looping flag is set only when playTrack loads a source or through setLooping.
         */
        public void setPlayMode(PlayMode mode) {
            playMode = mode;
            if (mode == PlayMode.ORDINAL) {
                PreferenceUtils.putInt("play_mode", 0);
            } else if (mode == PlayMode.SINGLE) {
                PreferenceUtils.putInt("play_mode", 1);
            } else if (mode == PlayMode.RANDOM) {
                PreferenceUtils.putInt("play_mode", 2);
            }
        }

        public void setLooping(boolean looping) {
            player.setLooping(looping);
        }

        public void addPlaybackListener(PlaybackListener listener) {
            listeners.add(listener);
        }

        public void removePlaybackListener(PlaybackListener listener) {
            listeners.remove(listener);
        }

        /**
         * A negative value cancels the timer. Zero marks it running without posting anything or
         * changing the stored times. A positive value reposts stopRunnable: 1,800,000 ms at time T
         * fires after 30 minutes and sets durationMs to 1,800,000 and startedAt to T.
         */
        public void setSleepTimer(long millisUntilFinished) {
            if (millisUntilFinished < 0) {
                sleepTimerState.stopped = true;
                handler.removeCallbacks(stopRunnable);
            } else {
                sleepTimerState.stopped = false;
                if (millisUntilFinished > 0) {
                    handler.removeCallbacks(stopRunnable);
                    handler.postDelayed(stopRunnable, millisUntilFinished);

                    sleepTimerState.durationMs = millisUntilFinished;
                    sleepTimerState.startedAt = System.currentTimeMillis();
                }
            }
            for (PlaybackListener listener : listeners) {
                listener.onTimerUpdated();
            }
        }

        /**
         * Start plus duration minus now: 1,800,000 ms started 600,000 ms ago gives 1,200,000. The
         * result is not clamped, so it goes negative once that time has passed.
         */
        public long getRemainingTimerMs() {
            return sleepTimerState.startedAt + sleepTimerState.durationMs - System.currentTimeMillis();
        }

        public boolean isSleepTimerStopped() {
            return sleepTimerState.stopped;
        }

        /**
         * A rating of 1 also adds one to favor_num locally, while other values only store the
         * rating; nothing is sent to the server here.
         */
        public void setUserEvaluation(int userEvaluation){
            currentTrack.user_evaluation = userEvaluation;
            if(userEvaluation == 1){
                currentTrack.favor_num++;
            }
        }
    }
}
