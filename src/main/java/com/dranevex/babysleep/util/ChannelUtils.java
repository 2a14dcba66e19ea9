/*
 * Reads channel information from META-INF entries of the installed APK, opened as a zip from the
 * application's source directory. getChannelOrDefault returns the name suffix of the first
 * matching entry, and getChannelMap parses that entry's contents as key=value lines. Both print
 * any exception and fall back to the default value or an empty map.
 */
package com.dranevex.babysleep.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    /**
     * Returns "dranevex" when the APK has no channel entry.
     */
    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "dranevex");
    }

    // The channel name follows the "META-INF/channel_" prefix of an entry in the APK
    public static String getChannelOrDefault(Context context, String defaultValue) {
        // Starts as the default, so the default survives when no entry matches or the zip cannot
        // be opened.
        String channel = defaultValue;
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            ZipFile zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                String prefix = "META-INF/channel_";
                if (name.startsWith(prefix)) {
                    // Example: an entry named META-INF/channel_store yields "store". The first
                    // match in zip order wins and the scan stops.
                    channel = name.substring(prefix.length());
                    break;
                }
            }
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    // Reads key=value lines from the first channel entry of the APK
    public static Map<String, String> getChannelMap(Context context) {
        Map<String, String> channelMap = new HashMap<>();
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            ZipFile zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only the first matching entry is read. The break stops the scan there even if
                // that entry holds no valid lines.
                if (name.startsWith("META-INF/channel_")) {
                    InputStream inputStream = zipFile.getInputStream(entry);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String buffer;
                    while ((buffer = bufferedReader.readLine()) != null) {
                        // A line must split into exactly two parts, so "a=b" maps a to b. "a=b=c",
                        // "a" and "a=" are all skipped, the last because split drops trailing
                        // empty strings.
                        String[] split = buffer.split("=");
                        if (split.length == 2) {
                            channelMap.put(split[0], split[1]);
                        }
                    }
                    bufferedReader.close();
                    break;
                }
            }
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through discards pairs already read, so callers get either every
            // pair or none.
            channelMap = new HashMap<>();
        }
        return channelMap;
    }
}
