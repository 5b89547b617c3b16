package com.evernote.food.dao;

import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.ResourceDao;

/** The recipes' view of an account's meal database: recipe notes, their resources, pending clips. */
public class DaoSession {

    private final AndroidClientDao dao;
    private final NoteDao noteDao;
    private RecipeDao recipeDao;

    public DaoSession(AndroidClientDao dao) {
        this.dao = dao;
        this.noteDao = new NoteDao(dao);
    }

    public final AndroidClientDao getDatabase() {
        return dao;
    }

    public final NoteDao getNoteDao() {
        return noteDao;
    }

    public final ResourceDao getResourceDao() {
        return dao.getResourceDao();
    }

    // The drawer screens' views of the same database (MealDatabase in the app).
    public final com.evernote.client.dao2.NotebookDao getNotebookDao() {
        return ((MealDatabase) dao).getNotebookDao2();
    }

    public final MealDao getMealDao() {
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
        return getRecipeStore();
    }
}
