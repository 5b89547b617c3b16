/*
 * Each fetch starts a new thread that requests the URL with 10-second connect and read timeouts.
 * It reads the whole body into memory and decodes it as UTF-8. The callback runs on that same
 * thread with null text after any failure, including an HTTP error status, for which
 * getInputStream throws.
 */
package com.evernote.food.recipes;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches what a clip page's script asks for (JSClipInterface.getResource), off the page's thread. */
final class ResourceFetcher {

    void fetch(final String url, final ResourceCallback callback) {
        new Thread("ResourceFetcher") {
            @Override
            public void run() {
                String text = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    InputStream in = conn.getInputStream();
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        // Copies 8 KB chunks until read stops returning data; read gives -1 at the
                        // end of the stream.
                        for (int n; (n = in.read(buf)) > 0;)
                            out.write(buf, 0, n);
                        // Decoded as UTF-8 whatever charset the response declares.
                        text = out.toString("UTF-8");
                    } finally {
                        in.close();
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    Log.e("ResourceFetcher", "Error fetching " + url, e);
                }
                // Outside the try, so the page gets an answer even when the fetch failed.
                callback.onFetched(url, text);
            }
        }.start();
    }
}
