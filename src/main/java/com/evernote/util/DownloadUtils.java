/*
 * Streams an HTTP response body into a file and reports failure by returning the exception instead
 * of throwing it. The connection is disconnected on every path.
 */
package com.evernote.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a URL into a file. */
public final class DownloadUtils {
  private DownloadUtils() {}

  /** @return null on success, else the failure */
  public static Exception downloadFile(String url, File file) {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      // Any status other than 200 returns before the output file is opened, so the file is left
      // untouched.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return new IOException("HTTP " + conn.getResponseCode() + " for " + url);
      }
      InputStream in = conn.getInputStream();
      // Opening the stream creates or truncates the file, so a failure partway through the copy
      // leaves a partial file.
      OutputStream out = new FileOutputStream(file);
      try {
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
      } finally {
        out.close();
        in.close();
      }
      return null;
    } catch (Exception e) {
      return e;
    } finally {
      if (conn != null) conn.disconnect();
    }
  }
}
