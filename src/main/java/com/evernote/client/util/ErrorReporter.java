/*
 * Logs the throwable at error level under the tag ErrorReporter, with its stack trace.
 */
package com.evernote.client.util;

import android.util.Log;

/** Reports a handled fault; there is no crash service behind it, so it goes to the log. */
public final class ErrorReporter {
  private ErrorReporter() {}

  public static void report(Throwable t) {
    Log.e("ErrorReporter", "reported: " + t, t);
  }
}
