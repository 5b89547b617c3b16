/*
 * A ClipDetailsTask for either owner. The activity passes 12 and the fragment a failure string id
 * to super. save takes the session and note from whichever owner is set, clears the note's content
 * class and writes the note through the note DAO.
 */
package com.evernote.food.recipes;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.food.dao.DaoSession;

/** "Not a recipe": the note loses the recipe content class and stays an ordinary note (uploaded by the next sync). */
final class RemoveClassificationTask extends ClipDetailsTask {

    RemoveClassificationTask(ClipDetailsActivity activity) {
        super(activity, 12);
    }

    RemoveClassificationTask(ViewRecipeFragment fragment) {
        super(fragment, com.evernote.food.R.string.not_recipe_failure);
    }

    /**
     * A note without attributes is still written, unchanged.
     */
    static void unclassify(DaoSession session, ClientNote note) throws Exception {
        if (note.getAttributes() != null)
            note.getAttributes().setContentClass(null);
        session.getNoteDao().updateNote(note);
    }

    @Override
    boolean save() throws Exception {
        if (fragment != null)
            unclassify(fragment.getDaoSession(), fragment.note);
        else
            unclassify(activity.getDataManager(), activity.note);
        return true;
    }
}
