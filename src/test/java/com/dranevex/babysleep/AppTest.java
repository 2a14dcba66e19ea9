/*
 * Base class for the Robolectric tests, which run each case on a fresh application against the
 * shared test server. Before every test it restarts the server with the default catalog, clears
 * the static preference and proxy cache holders, and connects the playback service. Helpers then
 * start screens as the app does, follow started intents, send local broadcasts, and read dialogs
 * and strings.
 */
package com.dranevex.babysleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.babysleep.activity.MainActivity;
import com.dranevex.babysleep.activity.TrackListActivity;
import com.dranevex.babysleep.cache.ProxyCacheManager;
import com.dranevex.babysleep.model.Album;
import com.dranevex.babysleep.server.AppServer;
import com.dranevex.babysleep.service.MediaPlayService;
import com.dranevex.babysleep.util.PreferenceUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Base of the tests: each runs against the stubs/ server with the playback service bound, as the
 * app runs on a device. Values the app keeps in static fields are cleared, since each test has a
 * new application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;
    protected MediaPlayService.PlayerBinder player;

    @Before
    public void startHost() throws Exception {
        // Restarting brings back the default catalog, since an earlier test may have served
        // another one through serveCatalog.
        server = AppHost.restartServer(AppServer.catalogFile());
        clearStatic(PreferenceUtils.class, "prefs");
        clearStatic(ProxyCacheManager.class, "proxyCache");
        // Binding comes last, once the application has registered the connections that receive the
        // binder.
        player = AppHost.bindPlayService();
    }

    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Serves another catalog (from src/test/resources) on the app's server address. */
    protected void serveCatalog(String resource) throws IOException {
        // getResource returns null for an unknown name, so a missing resource fails here with a
        // NullPointerException.
        server = AppHost.restartServer(new File(getClass().getResource(resource).getFile()));
    }

    protected MainActivity startMain(Intent intent) throws InterruptedException {
        // As on a device, the screen is laid out before the server answers.
        server.hold(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHost.idleFor(100);
        server.hold(false);
        // The config preference is written once MainActivity's config request has answered, even
        // on failure, so this wait ends either way. idleFor(0) then runs any callbacks that were
        // posted.
        AppHost.idleUntil(() -> PreferenceUtils.getString("config", null) != null);
        AppHost.idleFor(0);
        return controller.get();
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call follows the next
        // started activity only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The track list of an album, as the album page opens it, once it shows that many rows. */
    protected static TrackListActivity openTrackList(long albumId, int rows) throws InterruptedException {
        // Only the id is set, so the activity's title is null. A rows value of 0 makes the wait
        // end at once.
        Album album = new Album();
        album.id = albumId;
        TrackListActivity trackList = Robolectric.buildActivity(TrackListActivity.class,
                new Intent().putExtra("album", album)).setup().get();
        ListView list = trackList.findViewById(R.id.track_list);
        AppHost.idleUntil(() -> list.getChildCount() >= rows);
        return trackList;
    }

    protected static void broadcast(String action) {
        broadcast(new Intent(action));
    }

    protected static void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        // LocalBroadcastManager delivers on the main looper, so idling the looper runs the
        // receivers before the caller asserts.
        AppHost.idleFor(0);
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or when the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
