/*
 * Writes upload iterator debug messages under the tag NbUploadIter only while logLevel is at most
 * 3.
 */
package com.evernote.client.dao2;

import android.util.Log;

public final class UploadIteratorLog
{
    protected static volatile int logLevel = 3;

    static void logDebug(String format, Object... args)
    {
        if (logLevel <= 3)
            Log.d("NbUploadIter", String.format(format, args));
    }
}
