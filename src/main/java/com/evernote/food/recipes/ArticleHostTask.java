/*
 * Builds a javascript: URL that calls EN.clipArticle with the host and loads it into the clipper's
 * web view.
 */
package com.evernote.food.recipes;

/** Asks the clip page's scripts to clip the article found on the given host. */
final class ArticleHostTask implements Runnable {

    private final BackgroundRecipeClipper clipper;
    private final String host;

    ArticleHostTask(BackgroundRecipeClipper clipper, String host) {
        this.clipper = clipper;
        this.host = host;
    }

    @Override
    public void run() {
        // Double quotes are removed so the host cannot end the JavaScript string literal. A null
        // host becomes the text "null" through String.valueOf.
        clipper.webView.loadUrl("javascript:(function(){EN.clipArticle(\"" + String.valueOf(host).replace("\"", "") + "\");})();");
    }
}
