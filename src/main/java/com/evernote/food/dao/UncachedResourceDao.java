/*
 * Queries resource rows that are not cached yet and have a positive length, reached through notes,
 * meals and photos. Results come newest note first, then by photo ordering. queryResources builds
 * the query from three static helpers, each supplying one clause.
 */
package com.evernote.food.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.client.dao2.ResourceDownloadCursor;

import java.util.ArrayList;
import java.util.List;

public final class UncachedResourceDao extends ResourceDownloadCursor
{
    public UncachedResourceDao(ResourceDao resourceDao) throws MediaStateException
    {
        super(resourceDao);
    }

    @Override
    public final Cursor queryResources(SQLiteDatabase db, String[] columns)
    {
        return db.query(joinClause(), prefixResourceColumns(columns), whereClause(), null, null, null, initCursor());
    }

    /**
     * Returns the ORDER BY clause, which is passed as the last argument of db.query.
     */
    private static String initCursor()
    {
        return "notes.created DESC, photos.ordering ASC";
    }

    private static String whereClause()
    {
        // Builds "res_cached=0 AND res_length>0", so rows with a length of zero or less are never
        // returned.
        return String.format("%s=0 AND %s>0", "res_cached", "res_length");
    }

    /**
     * Qualifies each requested column with the resources table, because the join also has
     * notes._id and resources._id, so a bare "_id" would be ambiguous. For example, "_id" becomes
     * "resources._id", while "resources.res_length" is kept unchanged. A null columns array throws
     * in the loop.
     */
    private static String[] prefixResourceColumns(String[] columns)
    {
        List<String> prefixed = new ArrayList<String>();
        for (String column : columns)
        {
            if (!column.startsWith("resources."))
            {
                column = "resources." + column;
            }

            prefixed.add(column);
        }

        return prefixed.toArray(new String[prefixed.size()]);
    }

    private static String joinClause()
    {
        return "notes JOIN meals ON meals.note_id = notes._id JOIN photos ON meals.meal_id = photos.meal_id JOIN resources ON photos.resource_id = resources._id";
    }
}
