/*
 * Helpers for playing tracks. They route track URLs through the shared proxy cache, format
 * millisecond durations as clock text, shuffle a track list into a new list, and decide from
 * stored flags whether a track needs login.
 */
package com.dranevex.babysleep.util;

import android.content.Context;
import android.net.Uri;

import com.dranevex.babysleep.cache.ProxyCacheManager;
import com.dranevex.babysleep.model.Track;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class TrackUtils {
    public static Uri getTrackUri(Context context, Track track) {
        // getProxyUrl returns an address served by the proxy, which fills the shared cache as the
        // track streams.
        String path = ProxyCacheManager.getProxyCache(context).getProxyUrl(track.url);
        return Uri.parse(path);
    }

    public static String formatDuration(long duration) {
        SimpleDateFormat dateFormat;
        // One hour or more uses HH:mm:ss, so 3,725,000 ms prints 01:02:05, while 125,000 ms prints
        // 02:05.
        if (duration >= 60 * 60 * 1000) {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("mm:ss");
        }
        // durations are formatted as UTC so the local offset is not added
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(duration));
    }

    public static ArrayList<Track> shuffleTracks(ArrayList<Track> originalTracks) {
        ArrayList<Track> tracks = new ArrayList<>();

        int[] seqArray = new int[originalTracks.size()];
        for (int i = 0; i < originalTracks.size(); ++i) {
            seqArray[i] = i;
        }
        int[] randArray = new int[originalTracks.size()];
        int n = originalTracks.size();
        int index = 0;
        // Each pass picks one of the first n unused indices, so every index lands in randArray
        // exactly once. Example: with three tracks and random picks 1, 0, 0, randArray becomes 1,
        // 0, 2.
        while (n != 0) {
            Random rand = new Random();
            int num = rand.nextInt(n);
            // Save value to position
            randArray[index] = seqArray[num];
            // Remove selected number from set: move value at n-1 to num position
            seqArray[num] = seqArray[n - 1];
            --n;
            ++index;
        }

        for (int i = 0; i < originalTracks.size(); ++i) {
            Track track = originalTracks.get(randArray[i]);
            tracks.add(track);
        }

        return tracks;
    }

    public static boolean requiresLogin(Track track) {
        // Login is needed only for a track flagged require_login while neither the
        // bottom_navigation_shown nor the login preference is true. Both preferences default to
        // false.
        return track.require_login
                && !PreferenceUtils.getBoolean("bottom_navigation_shown", false)
                && !PreferenceUtils.getBoolean("login", false);
    }

    public static boolean isTrackCached(Context context, Track track) {
        return ProxyCacheManager.getProxyCache(context).isCached(track.url);
    }
}
