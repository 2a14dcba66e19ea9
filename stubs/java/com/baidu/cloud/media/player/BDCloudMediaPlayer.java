// Stand-in for the Baidu cloud player SDK's BDCloudMediaPlayer: it hands playback on to one
// android.media.MediaPlayer and keeps a little state so that calls made in the wrong state
// (stop with nothing loaded, position before prepared) are ignored instead of breaking the player.
package com.baidu.cloud.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class BDCloudMediaPlayer implements IMediaPlayer {
    private static String accessKey;

    private final MediaPlayer player = new MediaPlayer();
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private Context sourceContext;
    private Uri sourceUri;
    private boolean hasSource;
    private boolean preparing;
    private boolean prepared;
    private boolean failed;
    private boolean released;
    private boolean looping;

    public BDCloudMediaPlayer(Context context) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                prepared = true;
                player.setLooping(looping);
                if (preparedListener != null) {
                    preparedListener.onPrepared(BDCloudMediaPlayer.this);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(BDCloudMediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                preparing = false;
                prepared = false;
                failed = true;
                return errorListener != null && errorListener.onError(BDCloudMediaPlayer.this, what, extra);
            }
        });
    }

    public static void setAK(String ak) {
        accessKey = ak;
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        if (released) {
            throw new IllegalStateException("player released");
        }
        if (hasSource || failed) {
            reset();
        }
        player.setDataSource(context, uri);
        sourceContext = context;
        sourceUri = uri;
        hasSource = true;
    }

    public void prepareAsync() {
        if (released || !hasSource || preparing || prepared) {
            return;
        }
        if (failed && !reload()) {
            return;
        }
        preparing = true;
        player.prepareAsync();
    }

    public void start() {
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Keeps the data source, so prepareAsync may follow.
     */
    public void stop() {
        if (prepared) {
            player.stop();
        } else if (preparing) {
            reload();
        }
        preparing = false;
        prepared = false;
    }

    public void reset() {
        if (released) {
            return;
        }
        player.reset();
        hasSource = false;
        preparing = false;
        prepared = false;
        failed = false;
    }

    public void release() {
        if (!released) {
            player.release();
            released = true;
            hasSource = false;
            preparing = false;
            prepared = false;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (!released && !preparing && !failed) {
            player.setLooping(looping);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getDuration() {
        return prepared ? Math.max(0, player.getDuration()) : 0;
    }

    public long getCurrentPosition() {
        return prepared ? Math.max(0, player.getCurrentPosition()) : 0;
    }

    public void seekTo(long msec) {
        if (prepared) {
            player.seekTo((int) msec);
        }
    }

    /**
     * Returns the player to the state after setDataSource with the same source.
     */
    private boolean reload() {
        Context context = sourceContext;
        Uri uri = sourceUri;
        reset();
        try {
            player.setDataSource(context, uri);
            hasSource = true;
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
