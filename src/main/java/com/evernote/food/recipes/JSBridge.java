/*
 * Exposes a log method to JavaScript running in the clipper's WebView, so injected scripts can
 * write debug messages to the Android log.
 */
package com.evernote.food.recipes;

import android.util.Log;

/**
 * Used for communicating from injected javascript to the clipper.
 */
class JSBridge extends JSInterfaceBase {

    final BackgroundRecipeClipper clipper;

    /**
     * @param clipper the owning clipper
     */
    JSBridge(BackgroundRecipeClipper clipper) {
        this.clipper = clipper;
    }

    /**
     * Used for debugging. Logs a message from javascript.
     * 
     * @param script message to log.
     */
    @android.webkit.JavascriptInterface
    public void log(String script) {
        // Uses the same tag as the clipper's own log lines.
        Log.d("BackgroundRecipeClipper", script);
    }
}
