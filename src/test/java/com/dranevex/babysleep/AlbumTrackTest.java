/*
 * Tests the album and track flow against the test server: album rows and their refresh, the
 * failure toast, opening a track list, playing a row, passing the player's result back to the main
 * screen, the login prompt for locked rows, and the server's error text. Each test starts the main
 * screen or a track list and steps the main looper until rows or toasts appear. It then follows
 * each started intent by building the next activity from it.
 */
package com.dranevex.babysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dranevex.babysleep.AppHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dranevex.babysleep.activity.MainActivity;
import com.dranevex.babysleep.activity.PlayMusicActivity;
import com.dranevex.babysleep.activity.TrackListActivity;
import com.dranevex.babysleep.activity.WebViewActivity;
import com.dranevex.babysleep.fragment.AlbumListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlbumTrackTest extends AppTest {

    /**
     * Waits until the recycler view has laid out at least one row, since the album list arrives
     * from the server after layout.
     */
    private RecyclerView albums(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.album_list_recycler_view);
        AppHost.idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Finds the album page among the main screen's fragments. If the page is missing, the test
     * fails instead of getting null.
     */
    private static AlbumListFragment albumPage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlbumListFragment) {
                return (AlbumListFragment) fragment;
            }
        }
        throw new AssertionError("no album page");
    }

    @Test
    public void albumsShownAndPullToRefreshReloads() throws Exception {
        MainActivity main = startMain(new Intent());
        RecyclerView list = albums(main);
        assertEquals(2, list.getChildCount());
        assertEquals("摇篮曲", text(list.getChildAt(0), R.id.album_list_item_title));
        assertEquals("雨声、海浪和风扇声，帮助宝宝延长睡眠", text(list.getChildAt(1), R.id.album_list_item_desc));

        // Serving the review catalog on the same address makes the refresh fetch an album list
        // that lays out no rows, so the list empties.
        serveCatalog("/review-catalog.json");
        albumPage(main).onRefresh();
        AppHost.idleUntil(() -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void albumListNetworkFailureToasts() throws Exception {
        MainActivity main = startMain(new Intent());
        // With the server stopped, the refresh request cannot connect, and that leads to the
        // network_error toast.
        server.stop();
        albumPage(main).onRefresh();
        AppHost.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(string(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumOpensTracksAndRowPlaysFromItsPosition() throws Exception {
        MainActivity main = startMain(new Intent());
        // The second album row opens the track list. Robolectric only records a started activity,
        // so the test takes the intent from the shadow and builds the activity itself.
        albums(main).getChildAt(1).performClick();
        Intent albumIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<TrackListActivity> controller = Robolectric.buildActivity(TrackListActivity.class, albumIntent).setup();
        TrackListActivity trackList = controller.get();
        ListView list = trackList.findViewById(R.id.track_list);
        AppHost.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("白噪音", trackList.getTitle().toString());
        // The third row of this album is locked, so its lock icon is visible.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.track_list_item_lock).getVisibility());

        list.getChildAt(1).performClick();
        Intent playIntent = shadowOf(trackList).getNextStartedActivity();
        assertEquals(1, playIntent.getIntExtra("track_index", -1));
        PlayMusicActivity play = Robolectric.buildActivity(PlayMusicActivity.class, playIntent).setup().get();
        AppHost.idleUntil(player::isPlaying);
        assertEquals("海浪", play.getTitle().toString());
        // Pausing and resuming the track list reruns onResume. That reads the now playing track
        // from the bound service and marks its row.
        controller.pause().resume();
        AppHost.idleFor(100);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.playing_view).getVisibility());

        // The player closes with RESULT_OK; the track list passes it on and the album page turns to
        // the finance tab.
        broadcast("close_play_page");
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        shadowOf(trackList).receiveResult(playIntent, Activity.RESULT_OK, null);
        assertTrue(trackList.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trackList).getResultCode());
        shadowOf(main).receiveResult(albumIntent, Activity.RESULT_OK, null);
        // idleFor(0) runs the result handling; the further 500 ms of looper time lets any delayed
        // tab switch run before the pager is checked.
        AppHost.idleFor(0);
        AppHost.idleFor(500);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void lockedRowAsksToLogInAndConfirmOpensLoginUrl() throws Exception {
        startMain(new Intent());
        // Opens album 1 and waits until four rows show; the fourth row is locked.
        TrackListActivity trackList = openTrackList(1, 4);
        ((ListView) trackList.findViewById(R.id.track_list)).getChildAt(3).performClick();
        assertEquals(string(R.string.enjoy_after_login), dialogMessage());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(0);
        Intent web = shadowOf(trackList).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl().replace("api/", "media/login.html"), web.getStringExtra("url"));
    }

    @Test
    public void unknownAlbumShowsServerMessage() throws Exception {
        // Asking for zero rows makes openTrackList return at once. The server answers album 99
        // with an error, and the activity toasts its message.
        openTrackList(99, 0);
        AppHost.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("No album with id 99", ShadowToast.getTextOfLatestToast());
    }
}
