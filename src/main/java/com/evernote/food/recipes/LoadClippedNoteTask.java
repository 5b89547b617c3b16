/*
 * A worker thread that can show progress dialog 404, then reads the clip and, for an existing
 * clip, its stored HTML file. It posts the result to the fragment's handler. That step removes the
 * dialog, records the clip, marks the fragment loaded and updates the title. It then loads the
 * first source available: the clip's note from the recipe provider, the stored HTML file, or the
 * original page URL. A missing clip or any load error calls showLoadFailed instead.
 */
package com.evernote.food.recipes;

import android.net.Uri;
import android.util.Log;

import com.evernote.food.dao.DaoSession;
import com.evernote.ui.FoodSherlockFragmentActivity;

import java.io.File;

/**
 * For the recipe view: loads a pending clip; shows its recipe note once there is one, else the
 * clipped HTML, else the page itself.
 */
final class LoadClippedNoteTask extends Thread {

    private final ViewRecipeFragment fragment;
    private final long clipId;
    private final boolean showProgress;

    LoadClippedNoteTask(ViewRecipeFragment fragment, long clipId, boolean showProgress) {
        this.fragment = fragment;
        this.clipId = clipId;
        this.showProgress = showProgress;
    }

    @Override
    public void run() {
        // Captured once here, so the posted step removes the dialog from the same activity that
        // showed it.
        final FoodSherlockFragmentActivity host = (FoodSherlockFragmentActivity) fragment.getActivity();
        if (showProgress)
            host.showErrorDialog(404);
        PendingClip loaded = null;
        File html = null;
        try {
            DaoSession session = fragment.getDaoSession();
            loaded = session.getClipDao().getClip(clipId);
            // The HTML file is looked up only for a clip that exists.
            if (loaded != null)
                html = session.getClipStorage().getFile(clipId);
        } catch (Exception e) {
            Log.e("ViewRecipeFragment", "Error loading clip " + clipId, e);
        }
        final PendingClip clip = loaded;
        final File clipped = html;
        fragment.handler.post(new Runnable() {
            public void run() {
                // Runs whether or not showProgress showed the dialog.
                host.removeErrorDialog(404);
                if (clip == null) {
                    fragment.showLoadFailed();
                    return;
                }
                fragment.pendingClip = clip;
                fragment.loaded = true;
                fragment.updateTitle();
                // Without a WebView the clip and loaded state are still kept; only the page load
                // is skipped.
                if (fragment.webView == null)
                    return;
                // A noteId of -1, the PendingClip default, skips this branch; noteId 42 loads
                // notesUri/42/content/html.
                if (clip.getNoteId() >= 0)
                    fragment.webView.loadUrl(Uri.withAppendedPath(RecipeProvider.notesUri, clip.getNoteId() + "/content/html").toString());
                else if (clipped != null && clipped.exists())
                    fragment.webView.loadUrl(Uri.fromFile(clipped).toString());
                else
                    fragment.webView.loadUrl(clip.getUrl());
            }
        });
    }
}
