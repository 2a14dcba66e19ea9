/*
 * Robolectric tests that drive playback through the player screen, the lock screen and the play
 * service, checking titles, icons, stored preferences and the parameters the server received.
 * openPlayer walks the user's path: it opens an album's track list, clicks a row, follows the
 * started PlayMusicActivity and idles until the inherited player reports playing. It leaves the
 * list screen in trackList, so later steps can pick another row or follow activities started from
 * it. Tests that change track lengths or inject errors install a ShadowMediaPlayer info provider
 * before opening the player, because the shadow looks up that info when a data source is set. The
 * last tests call the player and binder directly with tracks built by tracks().
 */
package com.dranevex.babysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.dranevex.babysleep.activity.LockScreenActivity;
import com.dranevex.babysleep.activity.PlayMusicActivity;
import com.dranevex.babysleep.activity.TrackListActivity;
import com.dranevex.babysleep.model.Track;
import com.dranevex.babysleep.service.MediaPlayService;
import com.dranevex.babysleep.util.PreferenceUtils;
import com.dranevex.babysleep.view.TimeSetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PlayerTest extends AppTest {

    /**
     * Set by openPlayer, or directly in the rating test, and null until then; later steps click
     * other rows in it and follow activities started from it.
     */
    private TrackListActivity trackList;

    /** Opens the album's tracks and clicks a row, as the user does. */
    private PlayMusicActivity openPlayer(long albumId, int row) throws InterruptedException {
        // Passes row + 1, one past the zero-based row clicked next; getChildAt gives null for a
        // row the list has not laid out, so that click would throw.
        trackList = openTrackList(albumId, row + 1);
        ((ListView) trackList.findViewById(R.id.track_list)).getChildAt(row).performClick();
        PlayMusicActivity play = follow(trackList, PlayMusicActivity.class);
        // Preparation runs on the shadow's schedule, so callers would otherwise assert on a player
        // that has not started yet.
        AppHost.idleUntil(player::isPlaying);
        return play;
    }

    private static void click(View view) {
        view.performClick();
        // Idling 200 ms lets work posted by the click run before the caller asserts.
        AppHost.idleFor(200);
    }

    private static int imageRes(View view) {
        // ShadowDrawable records the resource id a drawable was loaded from, so icons are compared
        // by R.drawable id instead of by pixels.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String text(PlayMusicActivity play, int id) {
        // Searches the whole decor view, so ids outside the content layout are found too.
        return AppHost.text(play.getWindow().getDecorView(), id);
    }

    /**
     * Opens the first track of album 1, then checks pause, next and previous through the screen's
     * buttons.
     */
    @Test
    public void playPauseNextPreviousAndRotatingCover() throws Exception {
        PlayMusicActivity play = openPlayer(1, 0);
        assertEquals("月亮船", play.getTitle().toString());
        assertEquals("03:00", text(play, R.id.seek_max));
        assertEquals(R.drawable.ic_pause_blue, imageRes(play.findViewById(R.id.play)));
        View cover = play.findViewById(R.id.img_music);
        // Three seconds of idle time let the cover animation advance; a rotation above zero shows
        // it turns while playing.
        AppHost.idleFor(3000);
        assertTrue(cover.getRotation() > 0);

        click(play.findViewById(R.id.play));
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_blue, imageRes(play.findViewById(R.id.play)));

        // Pressing next while paused starts playback again, so isPlaying is true even after the
        // pause above.
        click(play.findViewById(R.id.next));
        assertTrue(player.isPlaying());
        assertEquals("小星星", play.getTitle().toString());
        // Previous from the second track returns to the first one.
        click(play.findViewById(R.id.pre));
        assertEquals("月亮船", play.getTitle().toString());
    }

    @Test
    public void playbackErrorOffersTheNextTrack() throws Exception {
        // The provider covers every data source set afterwards: playback fails 1000 ms in, and the
        // second MediaInfo argument is the 100 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(AppHost.TRACK_MS, 100);
            info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        PlayMusicActivity play = openPlayer(1, 0);
        // Idling exactly 1000 ms reaches the scheduled error offset.
        AppHost.idleFor(1000);
        assertEquals(string(R.string.music_play_error_warning), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(200);
        assertEquals("小星星", play.getTitle().toString());
    }

    @Test
    public void offlinePickShowsTheNetworkDialogAndPlaysOnceOnline() throws Exception {
        // The server's media URL is derived by swapping "api/" in baseUrl for the media path; this
        // track alone gets 60 000 ms, so its seek maximum reads 01:00 and marks it apart from the
        // track played first.
        DataSource rain = DataSource.toDataSource(server.baseUrl().replace("api/", "media/track201.wav"));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
                new ShadowMediaPlayer.MediaInfo(dataSource.equals(rain) ? 60_000 : AppHost.TRACK_MS, 100));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A track from album 2 is already playing before the network goes away.
        openPlayer(2, 1);
        // Kept so the same network info can be restored after the offline pick.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the shadow reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((ListView) trackList.findViewById(R.id.track_list)).getChildAt(0).performClick();
        // The offline pick still opens the player screen, but it shows the network dialog and
        // nothing plays.
        PlayMusicActivity play = follow(trackList, PlayMusicActivity.class);
        assertEquals(string(R.string.network_unavailable), dialogMessage());
        assertFalse(player.isPlaying());

        // Back online, play starts the picked track, not the one played before.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is dismissed online, the play button starts the track picked while
        // offline.
        click(play.findViewById(R.id.play));
        AppHost.idleUntil(player::isPlaying);
        assertEquals("细雨", play.getTitle().toString());
        // Both the title and the 01:00 length show that the offline pick played, not the earlier
        // row.
        assertEquals("01:00", text(play, R.id.seek_max));
    }

    @Test
    public void playModeCyclesAndIsKeptAcrossStarts() throws Exception {
        // The stored codes checked below are 2 for random, 0 for ordinal and 1 for single; the
        // cycle starts at single.
        PlayMusicActivity play = openPlayer(1, 0);
        View mode = play.findViewById(R.id.mode);
        assertEquals(R.drawable.ic_mode_single, imageRes(mode));
        click(mode);
        assertEquals(R.drawable.ic_mode_random, imageRes(mode));
        assertEquals(2, PreferenceUtils.getInt("play_mode", -1));
        click(mode);
        assertEquals(R.drawable.ic_mode_ordinal, imageRes(mode));
        assertEquals(0, PreferenceUtils.getInt("play_mode", -1));
        // The bound service reports the same mode as the preference, so the click updates both.
        assertEquals(MediaPlayService.PlayMode.ORDINAL, AppHost.bindPlayService().getPlayMode());
        click(mode);
        assertEquals(R.drawable.ic_mode_single, imageRes(mode));
        assertEquals(1, PreferenceUtils.getInt("play_mode", -1));
    }

    @Test
    public void ratingPostsOnceAndShowsTheNewCount() throws Exception {
        PlayMusicActivity play = openPlayer(1, 0);
        // The server starts this track at 128 positive ratings.
        assertEquals(string(R.string.favor_amount, 128), text(play, R.id.sleep_positive_amount));
        click(play.findViewById(R.id.sleep_positive));
        // The rating answer arrives asynchronously, so this polls until the count reads 129.
        AppHost.idleUntil(() -> text(play, R.id.sleep_positive_amount).equals(string(R.string.favor_amount, 129)));
        assertEquals(string(R.string.favor_amount, 129), text(play, R.id.sleep_positive_amount));
        // The favor request carries the track id, 101 for the first track of album 1.
        assertEquals("101", server.lastParams("track/favor").get("id"));

        click(play.findViewById(R.id.sleep_negative));
        // Here a fixed idle is used instead of polling, since no visible text is awaited.
        AppHost.idleFor(500);
        assertEquals("1", server.lastParams("track/favor").get("useful"));
        assertEquals(1, player.getCurrentTrack().user_evaluation);
    }

    @Test
    public void leavingBeforeTheRatingAnswersIsSafe() throws Exception {
        // The player is built through an ActivityController so the test can pause, stop and
        // destroy it while a request is pending.
        trackList = openTrackList(1, 1);
        ((ListView) trackList.findViewById(R.id.track_list)).getChildAt(0).performClick();
        ActivityController<PlayMusicActivity> play = Robolectric.buildActivity(PlayMusicActivity.class,
                shadowOf(trackList).getNextStartedActivity()).setup();
        AppHost.idleUntil(player::isPlaying);
        // Holding answers keeps the rating request pending until after the screen is destroyed.
        server.hold(true);
        click(play.get().findViewById(R.id.sleep_positive));
        play.pause().stop().destroy();
        server.hold(false);
        // The test passes if the late answer is delivered and handled without throwing.
        AppHost.idleUntilAnswered();
    }

    @Test
    public void sleepTimerCountsDownAndPauses() throws Exception {
        PlayMusicActivity play = openPlayer(1, 0);
        click(play.findViewById(R.id.clock));
        TimeSetDialog dialog = (TimeSetDialog) ShadowDialog.getLatestDialog();
        // The always view is clicked and the minute picker set to 1, so confirming starts a
        // one-minute timer.
        click(dialog.findViewById(R.id.always));
        ((NumberPicker) dialog.findViewById(R.id.minute)).setValue(1);
        click(dialog.findViewById(R.id.click_ok));
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, play.findViewById(R.id.remain_time).getVisibility());
        // Either text is accepted because a second may tick between starting the countdown and
        // reading it.
        assertTrue(text(play, R.id.remain_time).matches("01:00|00:59"));

        // After the full minute the timer has paused playback and the clock button shows again.
        AppHost.idleFor(60_000);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, play.findViewById(R.id.clock).getVisibility());
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockScreen() throws Exception {
        openPlayer(1, 0);
        // The screen-off broadcast arrives while a track plays; idleFor(0) delivers it and the
        // lock screen starts from the list screen's task.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idleFor(0);
        LockScreenActivity lock = follow(trackList, LockScreenActivity.class);
        assertEquals("月亮船", AppHost.text(lock.findViewById(R.id.lock_screen), R.id.title));
        assertEquals(R.drawable.ic_pause_blue, imageRes(lock.findViewById(R.id.play)));
        // The lock screen's buttons act on the same player, so next changes its title and play
        // pauses.
        click(lock.findViewById(R.id.next));
        assertEquals("小星星", AppHost.text(lock.findViewById(R.id.lock_screen), R.id.title));
        click(lock.findViewById(R.id.play));
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_blue, imageRes(lock.findViewById(R.id.play)));
    }

    @Test
    public void unboundServiceIgnoresLoginChangeTimerAndScreenOff() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MediaPlayService.class);
        MediaPlayService service = Robolectric.buildService(MediaPlayService.class).create().get();
        MediaPlayService.PlayerBinder binder = (MediaPlayService.PlayerBinder) service.onBind(bind);
        // Before any playlist is set.
        app.sendBroadcast(new Intent("login_status_changed"));
        AppHost.idleFor(0);
        binder.setSleepTimer(60_000);
        service.onUnbind(bind);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling past the 60 s timer checks that its expiry also starts nothing.
        AppHost.idleFor(60_000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds count tracks with ids from 0, names t0, t1 and so on, and matching localhost URLs;
     * tracks(3) gives t0, t1 and t2.
     */
    private static ArrayList<Track> tracks(int count) {
        ArrayList<Track> tracks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Track track = new Track();
            track.id = i;
            track.name = "t" + i;
            track.url = "http://localhost/t" + i + ".wav";
            tracks.add(track);
        }
        return tracks;
    }

    @Test
    public void nextAndPreviousWrapAroundInEachMode() {
        ArrayList<Track> tracks = tracks(3);
        // In both ordinal and single mode, next from the last track t2 wraps to t0 and previous
        // from t0 wraps back to t2, so single mode still moves on explicit next.
        for (MediaPlayService.PlayMode mode : new MediaPlayService.PlayMode[]{
                MediaPlayService.PlayMode.ORDINAL, MediaPlayService.PlayMode.SINGLE}) {
            player.setPlayMode(mode);
            player.setPlaylist(tracks, tracks.get(2));
            player.playNext();
            assertEquals("t0", player.getCurrentTrack().name);
            player.playPrevious();
            assertEquals("t2", player.getCurrentTrack().name);
        }

        player.setPlayMode(MediaPlayService.PlayMode.RANDOM);
        // After shuffling, three nexts visit all three tracks and land back on the start, so the
        // shuffled order forms one cycle over the list.
        player.shufflePlaylist();
        Track start = player.getCurrentTrack();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            player.playNext();
            seen.add(player.getCurrentTrack().name);
        }
        assertEquals(3, seen.size());
        assertEquals(start, player.getCurrentTrack());
        // Previous leaves the start for another track, and next returns to it.
        player.playPrevious();
        Track previous = player.getCurrentTrack();
        assertNotEquals(start, previous);
        player.playNext();
        assertEquals(start, player.getCurrentTrack());
    }

    @Test
    public void sleepTimerArithmetic() throws InterruptedException {
        // The countdown runs on the wall clock.
        player.setSleepTimer(1_800_000);
        Thread.sleep(50);
        long remaining = player.getRemainingTimerMs();
        // The timer takes milliseconds; after 50 ms of sleep the remaining time is at most
        // 1_799_950, and it must stay above 1_790_000, which allows 10 s of slack.
        assertTrue(remaining <= 1_800_000 - 50 && remaining > 1_790_000);
        // A zero value leaves the timer running without raising the remaining time, while -1 stops
        // it.
        player.setSleepTimer(0);
        assertFalse(player.isSleepTimerStopped());
        assertTrue(player.getRemainingTimerMs() <= remaining);
        player.setSleepTimer(-1);
        assertTrue(player.isSleepTimerStopped());
    }
}
