// Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served by the registry): instead of a
// local proxy it keeps a small disk cache under the app's cache dir. A URL is answered with the
// cached file once that file is whole; until then the original URL is answered while the file is
// fetched in the background.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String TEMP_SUFFIX = ".download";

    private final File cacheDir;
    private final long maxCacheSize;
    private final Set<String> downloading = new HashSet<>();

    private HttpProxyCacheServer(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * The cached file's URI when it is whole, else the URL itself (and the file starts caching).
     */
    public String getProxyUrl(String url) {
        if (!isHttp(url)) {
            return url;
        }
        File file = cacheFile(url);
        if (file.isFile()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        startDownload(url, file);
        return url;
    }

    public boolean isCached(String url) {
        return isHttp(url) && cacheFile(url).isFile();
    }

    private static boolean isHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private File cacheFile(String url) {
        String path = Uri.parse(url).getPath();
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot);
        if (!ext.matches("\\.[A-Za-z0-9]{1,5}")) {
            ext = "";
        }
        return new File(cacheDir, md5(url) + ext);
    }

    private void startDownload(final String url, final File file) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file);
                    trim();
                } catch (IOException e) {
                    Log.w(TAG, "caching failed: " + url, e);
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        }, "video-cache");
        thread.setDaemon(true);
        thread.start();
    }

    private void download(String url, File file) throws IOException {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        File temp = new File(file.getPath() + TEMP_SUFFIX);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        boolean done = false;
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long expected = connection.getContentLength();
            long copied = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    copied += n;
                }
            } finally {
                out.close();
                in.close();
            }
            if (expected >= 0 && copied != expected) {
                throw new IOException("incomplete: " + copied + " of " + expected + " bytes");
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp);
            }
            done = true;
        } finally {
            connection.disconnect();
            if (!done) {
                temp.delete();
            }
        }
    }

    /**
     * Removes the least recently used whole files until the cache fits its size.
     */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxCacheSize) {
                break;
            }
            if (!f.getName().endsWith(TEMP_SUFFIX)) {
                long length = f.length();
                if (f.delete()) {
                    total -= length;
                }
            }
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final File cacheDir;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            // The folder is always under the app's internal cache dir in this stub, while the
            // library's own Builder puts its video-cache folder under the external cache dir when
            // it can get one and only otherwise falls back to the internal cache dir.
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, maxCacheSize);
        }
    }
}
