/*
 * Reads recipe notes and their pictures from the account's client database through
 * AndroidClientDao. getRecipes lists the live recipe notes, newest update first. hasImage and
 * getImage both go through imageFile, which joins resources to notes by guid and picks the first
 * image resource whose data file exists on disk. Each call queries the database again, and no
 * result is cached.
 */
package com.evernote.food.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.client.dao2.AndroidClientDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The account's recipe notes (content class evernote.food.recipe) and their first pictures. */
public final class RecipeDao {
    /**
     * Every query goes through this DAO's writable database, and resource files come from its
     * resource DAO.
     */
    private final AndroidClientDao dao;

    RecipeDao(AndroidClientDao dao) {
        this.dao = dao;
    }

    public AndroidClientDao getDatabase() {
        return dao;
    }

    /**
     * Returns a raw List whose elements are Recipe, built row by row from the cursor.
     */
    public List getRecipes() throws Exception {
        List recipes = new ArrayList();
        // The column order here must match the constructor arguments read by index below: 0 is
        // _id, 1 is guid, 2 is title, 3 is source, 4 is source_url. Rows with deleted NULL or 0
        // count as live, so a row with any deletion timestamp is skipped.
        Cursor c = dao.getWritableDatabase().query("notes", new String[] { "_id", "guid", "title", "source", "source_url" },
                "content_class=? AND (deleted IS NULL OR deleted=0)", new String[] { NoteDao.RECIPE_CONTENT_CLASS }, null, null, "updated DESC");
        try {
            while (c.moveToNext()) {
                recipes.add(new Recipe(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
            }
        } finally {
            // Closing in finally releases the cursor even when building a Recipe throws.
            c.close();
        }
        return recipes;
    }

    /** The data file of the recipe's first downloaded picture, or null. */
    private File imageFile(String guid) throws Exception {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Ordering by resource _id makes the choice repeatable: the lowest-id image resource with
        // a file on disk wins.
        Cursor c = db.rawQuery("SELECT r._id FROM resources r JOIN notes n ON r.note_id=n._id WHERE n.guid=? AND r.mime LIKE 'image/%' ORDER BY r._id",
                new String[] { guid });
        try {
            while (c.moveToNext()) {
                File f = dao.getResourceDao().getResourceFile(c.getLong(0));
                // A resource whose file was never downloaded is skipped rather than returned, so
                // the loop goes on to the next image. For example, with image ids 4 and 7 where
                // only 7's file exists, 7's file is returned.
                if (f != null && f.exists()) return f;
            }
        } finally {
            c.close();
        }
        return null;
    }

    public boolean hasImage(String guid) throws Exception {
        return imageFile(guid) != null;
    }

    /**
     * Returns null both when no image file exists and when BitmapFactory cannot decode the file it
     * found.
     */
    public Bitmap getImage(String guid) throws Exception {
        File f = imageFile(guid);
        return f == null ? null : BitmapFactory.decodeFile(f.getAbsolutePath());
    }
}
