/*
 * Computes MD5 digests of strings as lowercase hex, optionally feeding a salt after the content.
 */
package com.dranevex.babysleep.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String content) {
        return md5WithSalt(content, null);
    }

    public static String md5WithSalt(String content, String salt) {
        MessageDigest md5;
        StringBuffer buffer = new StringBuffer("");
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(content.getBytes());
            if (salt != null) {
                md5.update(salt.getBytes());
            }
            byte[] b = md5.digest();
            for (int i = 0; i < b.length; i++) {
                // Bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a leading
                // zero, so 0x0a prints "0a" and each byte yields two characters.
                int n = b[i];
                if (n < 0) {
                    n += 256;
                }
                if (n < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(n));
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the buffer stays empty and "" is returned.
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
