/*
 * Decides each navigation in the recipe view. Returning false lets the WebView load the URL;
 * returning true means this client took it. Provider pages load in place unless their last path
 * segment is data. Any other scheme besides http, https and content goes to onExternalUrlFound
 * when no activity can view it. Every other URL goes to handleUri, including data URIs and http,
 * https and content links.
 */
package com.evernote.food.recipes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.client.dao.local.ClientNote;

/**
 * The recipe view's links: the recipe provider's own pages load in place; links no installed app
 * can open (market://, intent://) are offered to the market; everything else goes to the handler.
 */
public class RecipeWebViewClient extends WebViewClient {

    public interface UriHandler {
        void onExternalUrlFound(String url);

        void handleUri(Uri uri);
    }

    private final Activity activity;
    private final UriHandler handler;
    private ClientNote note;

    public RecipeWebViewClient(Activity activity, UriHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void setNote(ClientNote note) {
        this.note = note;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // notes/5/content/html under the provider loads in place, while resources/3/data goes on
        // to the handler.
        if ("com.evernote.food.recipe".equals(uri.getAuthority()) && !"data".equals(uri.getLastPathSegment()))
            return false;
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme) && !"content".equals(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // MATCH_DEFAULT_ONLY counts only activities that accept implicit ACTION_VIEW intents.
            if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                handler.onExternalUrlFound(url);
                return true;
            }
        }
        handler.handleUri(uri);
        return true;
    }
}
