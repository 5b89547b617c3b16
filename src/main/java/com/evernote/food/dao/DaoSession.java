/*
 * Wraps one AndroidClientDao and hands out the DAOs built over it. The NoteDao and ClipStorage are
 * made at construction, and the ClipDao and RecipeDao on first request, then reused. The meal and
 * photo DAOs come from the database itself, cast to MealDatabase.
 */
package com.evernote.food.dao;

import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.dao2.ResourceDao;

import java.io.File;

/** The recipes' view of an account's meal database: recipe notes, their resources, pending clips. */
public class DaoSession {

    private final AndroidClientDao dao;
    private final NoteDao noteDao;
    private final ClipStorage clipStorage;
    private ClipDao clipDao;
    private RecipeDao recipeDao;

    public DaoSession(AndroidClientDao dao) {
        this.dao = dao;
        this.noteDao = new NoteDao(dao);
        // Clip HTML lives in a clips folder under the account's data directory.
        this.clipStorage = new ClipStorage(new File(dao.getLoginInfo().getDataDir(), "clips"));
    }

    /**
     * Synchronized, so concurrent first calls still create a single ClipDao; constructing it also
     * creates the clips table.
     */
    public final synchronized ClipDao getClipDao() {
        if (clipDao == null)
            clipDao = new ClipDao(dao, noteDao, clipStorage);
        return clipDao;
    }

    public final ClipStorage getClipStorage() {
        return clipStorage;
    }

    public final AndroidClientDao getDatabase() {
        return dao;
    }

    public final NoteDao getNoteDao() {
        return noteDao;
    }

    public final NotebookDao getNotebookDao() {
        return dao.getNotebookDao();
    }

    public final String getDefaultNotebookId() throws Exception {
        // Notebook ids travel as strings: id 5 becomes "5".
        return Long.toString(dao.getNotebookDao().getDefaultNotebookId());
    }

    public final String getNotebookGuid(String notebookId) throws Exception {
        // Parses the string back to a number; a non-numeric id throws NumberFormatException.
        return dao.getNotebookDao().getGuidById(Long.parseLong(notebookId));
    }

    public final ResourceDao getResourceDao() {
        return dao.getResourceDao();
    }

    // The drawer screens' views of the same database (MealDatabase in the app).
    public final MealDao getMealDao() {
        // Throws ClassCastException when the database is not a MealDatabase.
        return ((MealDatabase) dao).getTagDao2();
    }

    public final DaoLocks getPhotoDao() {
        return ((MealDatabase) dao).getMealSyncState();
    }

    public final synchronized RecipeDao getRecipeStore() {
        if (recipeDao == null) recipeDao = new RecipeDao(dao);
        return recipeDao;
    }

    public final RecipeDao getRecipeImageDao() {
        // Returns the same instance as getRecipeStore.
        return getRecipeStore();
    }
}
