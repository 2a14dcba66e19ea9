/*
 * Static helpers that stand in for the device around the app. They keep one test server shared by
 * all tests, with its address fixed once in a system property, and create and connect the playback
 * service by hand. They also give every media source a fixed length and step the looper. Tests
 * call server() or restartServer before the app builds its API client, bindPlayService after the
 * application has bound its connection, and idleUntil whenever an answer comes from another
 * thread.
 */
package com.dranevex.babysleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranevex.babysleep.retrofit2.ApiClient;
import com.dranevex.babysleep.server.AppServer;
import com.dranevex.babysleep.service.MediaPlayService;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the part that Android and the app's server do for the app under Robolectric: the stubs/
 * server on this machine, the bound playback service, media the player knows, and time passing.
 */
public final class AppHost {
    /** How long each placeholder track plays. */
    public static final int TRACK_MS = 180_000;

    /**
     * Shared across tests in the same JVM, so later tests reuse the first server's port.
     */
    private static AppServer server;

    /** Starts the app server once (the app's API client is built once) and points the app at it. */
    public static AppServer server() throws IOException {
        if (server == null) {
            server = AppServer.start(0, AppServer.catalogFile());
            System.setProperty("babysleep.api.url", server.baseUrl());
        }
        return server;
    }

    /** Serves a catalog afresh on the same address, which the app's API client keeps. */
    public static AppServer restartServer(File catalog) throws IOException {
        // server() starts the server first if needed, so the port exists. On a first call the
        // server starts on an ephemeral port and is then restarted on that same port with the new
        // catalog.
        int port = URI.create(server().baseUrl()).getPort();
        server.stop();
        server = AppServer.start(port, catalog);
        return server;
    }

    /** Creates MediaPlayService and hands its binder to the connection that BSApplication bound. */
    public static MediaPlayService.PlayerBinder bindPlayService() {
        // Every data source reports TRACK_MS of duration and a 100 ms preparation delay, so
        // playback starts after 100 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 100));
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayService service = Robolectric.buildService(MediaPlayService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, MediaPlayService.class));
        // Every connection the application bound receives the same binder, as onServiceConnected
        // would deliver it on a device.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, MediaPlayService.class), binder);
        }
        return (MediaPlayService.PlayerBinder) binder;
    }

    /** Runs the main looper until the condition holds, while answers arrive on other threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds, each a 25 ms real sleep plus 25 ms of looper time, so about 5
        // seconds in all. If the condition never holds, it returns quietly and the caller's next
        // assertion reports the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idleFor(25);
        }
    }

    /** Runs the main looper until the app's API calls have answered and their callbacks ran. */
    public static void idleUntilAnswered() throws InterruptedException {
        Dispatcher dispatcher = ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher();
        idleUntil(() -> dispatcher.runningCallsCount() == 0);
        idleFor(0);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
