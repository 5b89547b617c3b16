/*
 * Writes debug messages under the TagDao tag, gated by TagDao.logLevel4.
 */
package com.evernote.client.dao2;

import android.util.Log;

final class TagLogger {
    static void debug(String format, Object... args) {
        if (TagDao.logLevel4 <= Log.DEBUG) {
            Log.d("TagDao", String.format(format, args));
        }
    }
}
