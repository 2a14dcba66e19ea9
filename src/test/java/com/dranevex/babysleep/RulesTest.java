/*
 * Unit tests for helper rules: how JsonCallback routes a response to data, server error or
 * failure, how durations are formatted, when a track needs login, how track rows show durations,
 * how the channel is read from the APK file, and which URLs open the web screen. The outcome field
 * records the branch that the anonymous callback ran last.
 */
package com.dranevex.babysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranevex.babysleep.activity.WebViewActivity;
import com.dranevex.babysleep.adapter.TrackAdapter;
import com.dranevex.babysleep.model.Track;
import com.dranevex.babysleep.retrofit2.JsonCallback;
import com.dranevex.babysleep.util.AppUtils;
import com.dranevex.babysleep.util.ChannelUtils;
import com.dranevex.babysleep.util.PreferenceUtils;
import com.dranevex.babysleep.util.TrackUtils;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import retrofit2.Response;

public class RulesTest extends AppTest {

    /**
     * Written by the anonymous callback; cleared before the onFailure call so its assert proves
     * that call set it.
     */
    private String outcome;

    @Test
    public void jsonCallbackSplitsDataServerErrorAndFailure() {
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onData(JsonObject response) {
                outcome = "data " + response;
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                outcome = "error " + errorCode + " " + errorMsg;
            }

            @Override
            public void onRequestFailed() {
                outcome = "failed";
            }
        };
        // RetrofitResponse is an inner class, so it is created through the callback instance.
        JsonCallback.RetrofitResponse body = callback.new RetrofitResponse();
        body.return_code = "0";
        body.data = new JsonObject();
        // A return code of "0" goes to onData; the call argument is null because only the response
        // is read.
        callback.onResponse(null, Response.success(body));
        assertEquals("data {}", outcome);
        body.return_code = "1002";
        body.return_message = "No album";
        // Any other code goes to onError with the code and message, here "1002" and "No album".
        callback.onResponse(null, Response.success(body));
        assertEquals("error 1002 No album", outcome);
        body.return_code = null;
        // A null code is also treated as an error, and string concatenation prints it as "null".
        callback.onResponse(null, Response.success(body));
        assertEquals("error null No album", outcome);
        // An HTTP 500 response has no body to parse and goes to onRequestFailed, just as a thrown
        // IOException does below.
        callback.onResponse(null, Response.<JsonCallback.RetrofitResponse>error(500,
                ResponseBody.create(MediaType.parse("text/plain"), "")));
        assertEquals("failed", outcome);
        outcome = null;
        callback.onFailure(null, new IOException("offline"));
        assertEquals("failed", outcome);
    }

    @Test
    public void durationsFormatWithHoursOnlyFromOneHour() {
        // Takes milliseconds: under an hour it prints mm:ss, so 3_599_000 gives 59:59; from
        // 3_600_000 it adds hours, so 3_725_000, which is 1 h 2 min 5 s, gives 01:02:05.
        assertEquals("02:05", TrackUtils.formatDuration(125_000));
        assertEquals("59:59", TrackUtils.formatDuration(3_599_000));
        assertEquals("01:00:00", TrackUtils.formatDuration(3_600_000));
        assertEquals("01:02:05", TrackUtils.formatDuration(3_725_000));
    }

    @Test
    public void loginIsRequiredOnlyForFlaggedTracksWhileLoggedOutAndNotInReview() {
        Track track = new Track();
        // Only flagged tracks need login, and the flag is ignored when bottom_navigation_shown is
        // true or login is true.
        assertFalse(TrackUtils.requiresLogin(track));
        track.require_login = true;
        assertTrue(TrackUtils.requiresLogin(track));
        PreferenceUtils.putBoolean("bottom_navigation_shown", true);
        assertFalse(TrackUtils.requiresLogin(track));
        PreferenceUtils.putBoolean("bottom_navigation_shown", false);
        PreferenceUtils.putBoolean("login", true);
        assertFalse(TrackUtils.requiresLogin(track));
    }

    @Test
    public void trackRowsShowDurationInHoursMinutesAndSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        TrackAdapter adapter = new TrackAdapter(context);
        Track[] tracks = new Track[4];
        // Durations are in seconds: 3725 is 1 h 2 min 5 s; 3605 has no minutes, so that part is
        // dropped; 65 pads its minutes; 5 shows seconds only.
        long[] seconds = {3725, 65, 5, 3605};
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new Track();
            tracks[i].id = i + 1;
            tracks[i].duration = seconds[i];
        }
        adapter.setTracks(Arrays.asList(tracks));
        String[] expected = {"1时02分05秒", "01分05秒", "05秒", "1时05秒"};
        for (int i = 0; i < tracks.length; i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            TextView duration = adapter.getView(i, null, new FrameLayout(context)).findViewById(R.id.track_list_item_duration);
            assertEquals(string(R.string.track_duration_formatter, expected[i]), duration.getText().toString());
        }
    }

    @Test
    public void channelComesFromTheApkEntryAndItsKeyValueLines() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // With no channel entry in the APK, the default channel is returned and the key/value map
        // is empty.
        assertEquals("dranevex", ChannelUtils.getChannel(app));
        assertTrue(ChannelUtils.getChannelMap(app).isEmpty());

        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            // The channel is the entry's name after "channel_", here "store", and its body is read
            // as key=value lines.
            zip.putNextEntry(new ZipEntry("META-INF/channel_store"));
            // Of these lines only promo and shop count: "no line" has no equals sign, "a=" has an
            // empty value, and "x=y=z" has more than one equals sign, so the map holds 2 entries.
            zip.write("promo=spring\nno line\na=\nx=y=z\nshop=market\n".getBytes("UTF-8"));
        }
        // Pointing sourceDir at the temporary file makes ChannelUtils read it in place of the
        // app's real APK.
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("store", ChannelUtils.getChannel(app));
        Map<String, String> map = ChannelUtils.getChannelMap(app);
        assertEquals(2, map.size());
        assertEquals("spring", map.get("promo"));
        assertEquals("market", map.get("shop"));
    }

    @Test
    public void onlyHttpUrlsOpenTheWebScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.openWebUrl(app, "");
        AppUtils.openWebUrl(app, null);
        AppUtils.openWebUrl(app, "ftp://example.org/file");
        // Empty, null and non-http URLs start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppUtils.openWebUrl(app, "http://example.org/page");
        // An http URL starts WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
