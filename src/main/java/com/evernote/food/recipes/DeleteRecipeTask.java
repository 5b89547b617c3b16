/*
 * Deletes what the recipe screen shows, a note or a pending clip, through the owner's DaoSession.
 * delete marks a note inactive with a deletion time in milliseconds and saves it. save picks the
 * owner path and reports whether an upload follows.
 */
package com.evernote.food.recipes;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.food.dao.DaoSession;

/** Deletes the recipe: a note goes to the trash (uploaded by the next sync), a pending clip is dropped. */
final class DeleteRecipeTask extends ClipDetailsTask {

    DeleteRecipeTask(ClipDetailsActivity activity) {
        // Failures show dialog 12.
        super(activity, 12);
    }

    DeleteRecipeTask(ViewRecipeFragment fragment) {
        super(fragment, com.evernote.food.R.string.delete_failure);
    }

    static void delete(DaoSession session, ClientNote note) throws Exception {
        note.setActive(false);
        // A nonzero deleted value is what RecipeDao.getRecipes filters out, so the note leaves the
        // recipe list at once.
        note.setDeleted(System.currentTimeMillis());
        session.getNoteDao().updateNote(note);
    }

    @Override
    boolean save() throws Exception {
        if (fragment != null) {
            DaoSession session = fragment.getDaoSession();
            if (fragment.note != null)
                delete(session, fragment.note);
            else
                session.getClipDao().deleteClip(fragment.pendingClip.getId());
            // The fragment path always reports true, although its caller ignores the flag.
            return true;
        }
        if (activity.note != null) {
            delete(activity.getDataManager(), activity.note);
            // A deleted note returns true so the screen finishes with the upload result.
            return true;
        }
        activity.getDataManager().getClipDao().deleteClip(activity.clipArticle.getId());
        // Dropping a pending clip returns false, so the screen finishes without the upload result.
        return false;
    }
}
