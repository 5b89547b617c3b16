/*
 * Loads a note on a worker thread, turns its tag ids into names, then posts the result to the
 * owner's handler. The constructor picks the owner, and exactly one of activity and fragment is
 * non-null. The activity stores the note, fills its screen and flushes pending actions, or shows
 * error dialog 12 on failure. The fragment can show progress dialog 404, then stores the note,
 * clears any pending clip, gives the note to its web client and loads the note's page. On failure
 * it calls showLoadFailed.
 */
package com.evernote.food.recipes;

import android.net.Uri;
import android.util.Log;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.food.dao.DaoSession;
import com.evernote.ui.FoodSherlockFragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Loads a recipe note (with its tag names) off the UI thread and hands it to the clip details screen. */
final class LoadNoteTask extends Thread {

    /**
     * Null when the fragment constructor was used, and the other way round for fragment.
     */
    private final ClipDetailsActivity activity;
    private final ViewRecipeFragment fragment;
    private final long noteId;
    private final boolean showProgress;

    LoadNoteTask(ClipDetailsActivity activity, long noteId) {
        this.activity = activity;
        this.fragment = null;
        this.noteId = noteId;
        this.showProgress = false;
    }

    /** For the recipe view: loads the note, then shows its page from the recipe provider. */
    LoadNoteTask(ViewRecipeFragment fragment, long noteId, boolean showProgress) {
        this.activity = null;
        this.fragment = fragment;
        this.noteId = noteId;
        this.showProgress = showProgress;
    }

    /**
     * Shared by both owners. Returns null for a note that does not exist; otherwise returns that
     * same note with its tag names set, in the order the tag iterator yields ids. Any exception,
     * including one from a tag lookup, reaches the caller, which treats the note as not loaded.
     */
    static ClientNote load(DaoSession session, long noteId) throws Exception {
        ClientNote note = session.getNoteDao().getNote(noteId);
        if (note == null)
            return null;
        AndroidClientDao dao = session.getDatabase();
        List<String> names = new ArrayList<String>();
        // The iterator yields boxed Numbers, which are unwrapped to long for findById.
        for (Iterator it = note.getTagIterator(); it.hasNext();)
            names.add(dao.getUserDao().findById(((Number) it.next()).longValue()).getName());
        note.setTagNames(names);
        return note;
    }

    /**
     * Fragment owner: the same load as the activity path, framed by progress dialog 404, with
     * failure reported through showLoadFailed.
     */
    private void runForFragment() {
        final FoodSherlockFragmentActivity host = (FoodSherlockFragmentActivity) fragment.getActivity();
        if (showProgress)
            host.showErrorDialog(404);
        ClientNote loaded = null;
        try {
            loaded = load(fragment.getDaoSession(), noteId);
        } catch (Exception e) {
            Log.e("ViewRecipeFragment", "Error loading note " + noteId, e);
        }
        final ClientNote note = loaded;
        fragment.handler.post(new Runnable() {
            public void run() {
                host.removeErrorDialog(404);
                if (note == null) {
                    fragment.showLoadFailed();
                    return;
                }
                fragment.note = note;
                // Any clip set earlier by LoadClippedNoteTask is dropped now that a note is shown.
                fragment.pendingClip = null;
                fragment.loaded = true;
                fragment.webClient.setNote(note);
                fragment.updateTitle();
                // desktopView picks the page variant: note 7 loads notesUri/7/content/html when
                // true and notesUri/7/content/scale otherwise.
                if (fragment.webView != null)
                    fragment.webView.loadUrl(Uri.withAppendedPath(RecipeProvider.notesUri,
                            noteId + (fragment.desktopView ? "/content/html" : "/content/scale")).toString());
            }
        });
    }

    @Override
    public void run() {
        // Only the fragment constructor sets fragment, so a non-null fragment means that owner.
        if (fragment != null) {
            runForFragment();
            return;
        }
        ClientNote loaded = null;
        try {
            loaded = load(activity.getDataManager(), noteId);
        } catch (Exception e) {
            Log.e("ClipActivity", "Error loading note " + noteId, e);
        }
        final ClientNote note = loaded;
        activity.handler.post(new Runnable() {
            public void run() {
                if (note == null) {
                    activity.showErrorDialog(12);
                    return;
                }
                activity.note = note;
                activity.loadFromNote(note);
                activity.flushPendingActions();
            }
        });
    }
}
