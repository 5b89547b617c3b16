/*
 * Loads the script string as a URL in the clipper's WebView, on the thread of the handler it is
 * posted to.
 */
package com.evernote.food.recipes;

/** Runs a script in the clip page (on the clipper's handler). */
final class InjectScriptTask implements Runnable {

    private final BackgroundRecipeClipper clipper;
    private final String script;

    InjectScriptTask(BackgroundRecipeClipper clipper, String script) {
        this.clipper = clipper;
        this.script = script;
    }

    @Override
    public void run() {
        // With no WebView the script is dropped.
        if (clipper.webView != null)
            clipper.webView.loadUrl(script);
    }
}
