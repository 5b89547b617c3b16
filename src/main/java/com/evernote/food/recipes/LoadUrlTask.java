/*
 * Posted to the clipper's handler: records the URL in lastUrl, then loads it into the hidden
 * WebView.
 */
package com.evernote.food.recipes;

/** Loads the page to clip in the clipper's hidden WebView. */
final class LoadUrlTask implements Runnable {

    private final BackgroundRecipeClipper clipper;
    private final String url;

    LoadUrlTask(BackgroundRecipeClipper clipper, String url) {
        this.clipper = clipper;
        this.url = url;
    }

    @Override
    public void run() {
        // Set before loading, so ReportFailureTask logs this URL if the load fails.
        clipper.lastUrl = url;
        clipper.webView.loadUrl(url);
    }
}
