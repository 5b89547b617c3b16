/*
 * Posted after a failure: logs lastUrl as set by LoadUrlTask, then stops the WebView and replaces
 * the failed page with about:blank.
 */
package com.evernote.food.recipes;

import android.util.Log;

/** After a failed clip: stops the page and leaves the WebView blank for the next clip. */
final class ReportFailureTask implements Runnable {

    private final BackgroundRecipeClipper clipper;

    ReportFailureTask(BackgroundRecipeClipper clipper) {
        this.clipper = clipper;
    }

    @Override
    public void run() {
        Log.w("BackgroundRecipeClipper", "clip failed: " + clipper.lastUrl);
        if (clipper.webView != null) {
            clipper.webView.stopLoading();
            clipper.webView.loadUrl("about:blank");
        }
    }
}
