/*
 * Builds a device guid by hashing with MD5 either the IMEI or, when no IMEI is readable, a random
 * UUID, together with ANDROID_ID and a digit string from Build fields. getGuid reports the guid
 * and its source through AnalyticsUtils, then overwrites the installation file that readGuid reads
 * back. Because getGuid always builds a fresh value, calls without an IMEI give a different guid
 * each time.
 */
package com.dranevex.babysleep.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GuidUtils {
    private static String buildDeviceSignature() {
        // The digit string is the fixed prefix "35" plus one digit per Build field, that field's
        // length mod 10, for thirteen digits in all. For example, a 12-character MODEL contributes
        // 2.
        StringBuilder signature = new StringBuilder();
        signature.append("35");
        signature.append(Build.BOARD.length() % 10);
        signature.append(Build.BRAND.length() % 10);
        signature.append(Build.CPU_ABI.length() % 10);
        signature.append(Build.DEVICE.length() % 10);
        signature.append(Build.DISPLAY.length() % 10);
        signature.append(Build.HOST.length() % 10);
        signature.append(Build.ID.length() % 10);
        signature.append(Build.MANUFACTURER.length() % 10);
        signature.append(Build.MODEL.length() % 10);
        signature.append(Build.PRODUCT.length() % 10);
        signature.append(Build.TAGS.length() % 10);
        signature.append(Build.TYPE.length() % 10);
        signature.append(Build.USER.length() % 10);
        return signature.toString();
    }

    public static String getGuid(Context context) {
        Map<String, String> params = new HashMap<>();
        String id = getImei(context);
        StringBuilder stringBuilder = new StringBuilder();
        String guidType;
        // getImei returns "" instead of null on every path, so this check covers missing
        // permission and unusable ids alike.
        if (TextUtils.isEmpty(id)) {
            guidType = "UUID";
            id = UUID.randomUUID().toString();
        } else {
            guidType = "IMEI";
        }
        params.put("ruletype", guidType);
        // The id, ANDROID_ID and signature are joined with no separator, and md5 turns the result
        // into 32 lowercase hex characters.
        stringBuilder.append(id).append(getAndroidId(context)).append(buildDeviceSignature());
        String guid = Md5Utils.md5(stringBuilder.toString());
        // with a 15-digit IMEI the guid is the IMEI followed by the first 17 hash characters
        if (id.length() == 15) {
            // 15 + 17 gives a 32-character guid, the same length as the plain hash kept by UUIDs
            // and by IMEIs of any other length.
            guid = id + guid.substring(0, 17);
        }
        params.put("guid", guid);
        // Sends an empty event id and page with the label guidcreate. The params carry ruletype
        // and guid, and the common version and channel keys are added on top.
        AnalyticsUtils.recordPageEventWithParams(context, "", "guidcreate", "", params);
        saveGuid(context, guid);
        return guid;
    }

    /**
     * Saves guid information to the "installation" file.
     */
    private static void saveGuid(Context context, String installationId) {
        // Replaces any earlier file. The bytes use the platform default charset, and a write
        // failure is only printed, so getGuid still returns the guid.
        File installation = new File(context.getFilesDir(), "installation");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(installation);
            out.write(installationId.getBytes());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads guid information from the "installation" file.
     */
    public static String readGuid(Context context) {
        // Returns "" when the file is missing or unreadable, so callers treat empty as no stored
        // guid.
        String guid = "";
        File installation = new File(context.getFilesDir(), "installation");
        if (installation.exists()) {
            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) randomAccessFile.length()];
                randomAccessFile.readFully(bytes);
                randomAccessFile.close();
                guid = new String(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return guid;
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            // Fifteen zeros, any id containing '*', and null all become "". Exceptions such as a
            // missing phone-state permission also return "".
            if ("000000000000000".equals(imei)) {
                imei = "";
            } else if (imei != null && imei.indexOf('*') >= 0) {
                imei = "";
            } else if (imei == null) {
                imei = "";
            }
            return imei;
        } catch (Exception e) {
            return imei;
        }
    }

    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Normalised to "" so the builder in getGuid never appends the text "null".
            if (androidId == null) {
                androidId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }
}
