/*
 * Builds the viewer intent in two steps. On a worker thread it asks the content resolver for the
 * URI's MIME type and makes a view intent that grants read access to that URI. Back on the UI
 * thread it hands the intent to the fragment to launch. Any failure shows dialog 405, unless the
 * fragment has lost its activity.
 */
package com.evernote.food.recipes;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

/** Opens a recipe's attachment (recipe provider resources/#/data) in an app for its MIME type. */
final class FetchDataUriTask extends AsyncTask<Uri, Void, Intent> {

    private final ViewRecipeFragment fragment;

    FetchDataUriTask(ViewRecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Intent doInBackground(Uri... uris) {
        try {
            // Only the first URI passed to execute is used.
            String mime = fragment.getActivity().getContentResolver().getType(uris[0]);
            return new Intent(Intent.ACTION_VIEW).setDataAndType(uris[0], mime)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            Log.e("ViewRecipeFragment", "Error reading " + uris[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Intent intent) {
        if (fragment.getActivity() == null)
            return;
        try {
            // A null intent means the lookup failed; throwing sends it to the same dialog as a
            // failed launch.
            if (intent == null)
                throw new IllegalStateException("no attachment");
            fragment.launchIntent(intent);
        } catch (Exception e) {
            fragment.showDialog(405);
        }
    }
}
