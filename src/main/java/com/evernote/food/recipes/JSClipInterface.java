/*
 * Receives callbacks from scripts running in the clipper's WebView and drives the clip forward.
 * domReady starts a clip thread and articleReady passes on an article host. clipDone or clipFailed
 * settle clipStatus and wake the worker waiting on clipLock in clipPage. getResource hands fetches
 * to the shared ResourceFetcher, and results come back through a ResourceCallback.
 */
package com.evernote.food.recipes;

import android.net.Uri;
import android.util.Log;

import com.evernote.food.dao.ClipDao;
import com.evernote.food.dao.ClipState;
import com.evernote.util.SyncUtils;

/**
 * Class for clip javascript interface
 */
class JSClipInterface extends JSInterfaceBase {

    // delimiters for javascript callback
    String responsePrefix = "javascript:(function() { " + "JSBridge.log(\"response javascript running\");"
            + "Browser.handleResourceResponse({" + "href: \"";

    String responseMiddle = "\", " + "responseText: \"";

    String responseSuffix = "\"" + "});" + "JSBridge.log(\"response javascript running end\");})();";

    /**
     * The combined length of the three fixed pieces, which is the overhead a resource response
     * adds around the href and the response text.
     */
    private int responseLength = responsePrefix.length() + responseMiddle.length() + responseSuffix.length();
    final BackgroundRecipeClipper clipper;

    JSClipInterface(BackgroundRecipeClipper clipper) {
        this.clipper = clipper;
    }

    @android.webkit.JavascriptInterface
    public void domReady(String url, String title) {
        Log.d("BackgroundRecipeClipper", "domReady================");
        clipper.startClipThread();
    }

    @android.webkit.JavascriptInterface
    public void articleReady(String articleHost) {
        // The host is passed on only while clipStatus is 1, so callbacks arriving after clipPage
        // has reset the status are ignored.
        Log.d("BackgroundRecipeClipper", "articleReady url=" + articleHost + "================ ");

        // if a clip is in progress
        if (clipper.clipStatus == 1) {
            // parse out the host
            clipper.loadArticleHost(Uri.parse(articleHost).getHost());
        }
    }

    @android.webkit.JavascriptInterface
    public void clipFailed() {
        Log.e("BackgroundRecipeClipper", "clipFailed() =================================");

        // The status is set before clipLock is taken, so clipPage reads -1 when it wakes and marks
        // the clip as failed.
        clipper.clipStatus = -1;

        synchronized (clipper.clipLock) {
            clipper.clipLock.notify();
        }
    }

    @android.webkit.JavascriptInterface
    public void clipDone(String html) {
        Log.d("BackgroundRecipeClipper", "clipDone() in === " + (System.currentTimeMillis() - clipper.clipStartTime) + "ms ==== "
                + clipper.currentClip.getLabel());

        // if a clip is in progress
        if (clipper.clipStatus == 1) {
            // If saving throws, clipStatus stays 1 and clipPage treats the clip as failed, but the
            // worker is still notified below.
            try {
                final ClipDao dao = clipper.getRecipeDao().getClipDao();
                dao.saveClipContent(clipper.currentClip.getId(), html);

                clipper.currentClip.setState(ClipState.CLIP_COMPLETE);
                dao.updateClip(clipper.currentClip);
                // update status
                clipper.clipStatus = 2;

                SyncUtils.requestSync(clipper.appContext);
            } catch (Exception e) {
                Log.e("BackgroundRecipeClipper", "Error while trying to save clip content id=" + clipper.currentClip.getId()
                        + " - " + String.valueOf(clipper.currentClip));
            }

            synchronized (clipper.clipLock) {
                // The notification happens only while the status was 1, so a clipDone arriving
                // after a timeout neither saves nor wakes anything.
                clipper.clipLock.notifyAll();
            }
        }
    }

    /**
     * If javascript requests a resource (script or image), it will pass in the resource url to this
     * method. Then the resource will be fetched, and the string representing it will be passed back
     * using a javascript callback.
     *
     * @param resourceUrl to fetch
     */
    @android.webkit.JavascriptInterface
    public void getResource(String resourceUrl) {
        Log.d("BackgroundRecipeClipper", "getResource=" + resourceUrl);

        // Each request gets a new ResourceCallback bound to this interface.
        clipper.resourceFetcher.fetch(resourceUrl, new ResourceCallback(this));
    }
}
