/*
 * Maps a file name to a MIME type from its name. It falls back to application/octet-stream when
 * the name is null or the type is not recognised.
 */
package com.evernote.util;

import java.net.URLConnection;

/** MIME type from a file name. */
public final class MimeUtil {
  private MimeUtil() {}

  public static String guessMimeType(String fileName) {
    String mime = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
    return mime != null ? mime : "application/octet-stream";
  }
}
