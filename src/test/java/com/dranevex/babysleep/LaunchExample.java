/*
 * A single test that walks the app from splash to player and prints each screen. It starts the
 * shared server and the playback service, lets the splash delay pass, and starts the main screen
 * from the splash's intent. It then opens the first album and that album's first track. Between
 * steps it steps the looper until rows or playback appear, and it reads values from views without
 * asserting them.
 */
package com.dranevex.babysleep;

import static com.dranevex.babysleep.AppHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dranevex.babysleep.activity.MainActivity;
import com.dranevex.babysleep.activity.PlayMusicActivity;
import com.dranevex.babysleep.activity.SplashActivity;
import com.dranevex.babysleep.activity.TrackListActivity;
import com.dranevex.babysleep.server.AppServer;
import com.dranevex.babysleep.service.MediaPlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app from its launcher activity under Robolectric, against the stubs/
 * server, and prints what each screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        // Calling server() first sets the API address property before any activity runs.
        System.out.println("App server: " + AppHost.server().baseUrl() + " (catalog " + AppServer.catalogFile() + ")");
        MediaPlayService.PlayerBinder player = AppHost.bindPlayService();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the looper by the splash delay lets the splash start MainActivity, whose
        // intent is taken next.
        AppHost.idleFor(SplashActivity.splashDelay);
        // As on a device, the screen is laid out before the server answers.
        AppServer server = AppHost.server();
        server.hold(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        AppHost.idleFor(100);
        server.hold(false);
        RecyclerView albums = main.findViewById(R.id.album_list_recycler_view);
        // Album rows appear only after the held answer is released and processed.
        AppHost.idleUntil(() -> albums.getChildCount() > 0);

        System.out.println("== Main screen: " + main.getTitle());
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.main_btm_nav)).getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            System.out.println("tab: " + tabs.getItem(i).getTitle() + (tabs.getItem(i).isChecked() ? " (selected)" : ""));
        }
        // Prints the URL that the finance page's WebView last loaded, as recorded by its shadow.
        System.out.println("finance page: " + shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
        for (int i = 0; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            System.out.println("album: " + text(row, R.id.album_list_item_title) + " - " + text(row, R.id.album_list_item_desc));
        }

        albums.getChildAt(0).performClick();
        Intent trackIntent = shadowOf(main).getNextStartedActivity();
        // The track list is built from the intent the album row started, since the shadow only
        // records that intent.
        TrackListActivity trackList = Robolectric.buildActivity(TrackListActivity.class, trackIntent).setup().get();
        ListView tracks = trackList.findViewById(R.id.track_list);
        AppHost.idleUntil(() -> tracks.getChildCount() > 0);
        System.out.println("== Track list: " + trackList.getTitle());
        for (int i = 0; i < tracks.getChildCount(); i++) {
            View row = tracks.getChildAt(i);
            // A visible lock icon marks a row that needs login. Clicking such a row would open the
            // login dialog instead of the player.
            boolean locked = row.findViewById(R.id.track_list_item_lock).getVisibility() == View.VISIBLE;
            System.out.println("track: " + text(row, R.id.track_list_item_title) + ", " + text(row, R.id.track_list_item_duration)
                    + ", favour " + text(row, R.id.track_list_item_favor_count) + (locked ? ", needs login" : ""));
        }

        tracks.getChildAt(0).performClick();
        PlayMusicActivity play = Robolectric.buildActivity(PlayMusicActivity.class,
                shadowOf(trackList).getNextStartedActivity()).setup().get();
        // The player is prepared after the shadow's 100 ms delay, so this waits until the bound
        // service reports playing.
        AppHost.idleUntil(player::isPlaying);
        System.out.println("== Player: " + play.getTitle() + ", " + (player.isPlaying() ? "playing" : "not playing")
                + ", length " + text(play.getWindow().getDecorView(), R.id.seek_max)
                + ", mode " + player.getPlayMode() + ", " + text(play.getWindow().getDecorView(), R.id.sleep_positive_amount));
    }
}
