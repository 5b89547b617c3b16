/*
 * Resolves the clicked media URL's MIME type on a worker thread. On the UI thread it stores that
 * type in the fragment, selects the media click menu and opens it as the WebView's context menu. A
 * failed lookup gives a null type, and the menu still opens.
 */
package com.evernote.food.recipes;

import android.net.Uri;
import android.os.AsyncTask;

import com.evernote.food.R;

/** For a media click in the recipe view: finds the media's MIME type, then opens the media context menu. */
final class FetchUrlTask extends AsyncTask<String, Void, String> {

    private final ViewRecipeFragment fragment;

    FetchUrlTask(ViewRecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            return fragment.getActivity().getContentResolver().getType(Uri.parse(urls[0]));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String mime) {
        // The menu needs both the WebView and the activity, so a cancelled task or a detached
        // fragment does nothing.
        if (isCancelled() || fragment.webView == null || fragment.getActivity() == null)
            return;
        fragment.mimeType = mime;
        fragment.contextMenuId = R.menu.note_media_click_context;
        fragment.registerForContextMenu(fragment.webView);
        fragment.getActivity().openContextMenu(fragment.webView);
    }
}
