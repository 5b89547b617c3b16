/*
 * Runnable that builds the clipper's single WebView on its first run, with JavaScript and two
 * bridge objects, then sets its user agent to either the platform default or a fixed desktop
 * string. It creates and configures a WebView, which Android requires on the thread that owns the
 * view.
 */
package com.evernote.food.recipes;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Creates the clipper's hidden WebView (first time) with its JS interfaces, and sets its user agent. */
final class UserAgentUpdate implements Runnable {

    private final BackgroundRecipeClipper clipper;
    private final boolean mobileAgent;

    UserAgentUpdate(BackgroundRecipeClipper clipper, boolean mobileAgent) {
        this.clipper = clipper;
        this.mobileAgent = mobileAgent;
    }

    @Override
    public void run() {
        // The view is created only once. Later runs reuse the stored view and settings and only
        // change the user agent.
        if (clipper.webView == null) {
            WebView view = new WebView(clipper.appContext);
            clipper.webSettings = view.getSettings();
            clipper.webSettings.setJavaScriptEnabled(true);
            view.addJavascriptInterface(new JSBridge(clipper), "JSBridge");
            view.addJavascriptInterface(new JSClipInterface(clipper), "JSClipInterface");
            view.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView v, String url) {
                    // Only a finished load of clipper.lastUrl is passed on; any other finished
                    // page is ignored.
                    if (url != null && url.equals(clipper.lastUrl))
                        BackgroundRecipeClipper.access$2500(v);
                }
            });
            clipper.webView = view;
        }
        // A null string restores the WebView's default agent; a false flag selects the fixed
        // desktop string.
        clipper.webSettings.setUserAgentString(mobileAgent ? null
                : "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
    }
}
