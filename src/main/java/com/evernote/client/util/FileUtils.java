/*
 * Deletes files or whole trees and copies one file to another. A failed copy is reported by the
 * return value and a log line, not by an exception.
 */
package com.evernote.client.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the client library. */
public final class FileUtils {
  private FileUtils() {}

  /** Deletes the file, or the directory with its contents when recursive. */
  public static void delete(File file, boolean recursive) throws FileNotFoundException {
    // A missing path throws FileNotFoundException, and that includes a child that vanishes between
    // the listing and its own delete call.
    if (!file.exists()) throw new FileNotFoundException(file.getPath());
    // listFiles returns null for a plain file, so only directories recurse; each child is removed
    // before its parent.
    File[] children = recursive ? file.listFiles() : null;
    if (children != null) {
      for (File child : children) delete(child, true);
    }
    file.delete();
  }

  /** Copies from to to; false (and a log line) when it fails. */
  public static boolean copy(File from, File to) {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(from);
      out = new FileOutputStream(to);
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
      return true;
    } catch (IOException e) {
      Log.w("FileUtils", "copy " + from + " -> " + to + " failed", e);
      return false;
    } finally {
      // Each stream is closed in its own try, so a failing close on one still lets the other
      // close.
      try { if (in != null) in.close(); } catch (IOException ignore) {}
      try { if (out != null) out.close(); } catch (IOException ignore) {}
    }
  }
}
