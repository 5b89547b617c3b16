/*
 * Creates the tags table with unique indexes on case-insensitive name and on guid, and repairs
 * rows when upgrading from older versions. onUpgrade runs fixInvalidTagNames for versions below 2,
 * then fixTagCase for versions below 4, so a version 1 database gets both in that order.
 * fixTagCase groups rows by upper-cased name and picks one canonical tag per group. It then
 * repoints note links to that tag, removes or renames the others, and rebuilds the name index.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class TagSchema implements TableSchema {
    private DaoConfig helper;

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // SQLite unique indexes treat NULLs as distinct, so any number of rows may lack a guid or
        // a name.
        Log.d("TagDao", "Creating Tags table: CREATE TABLE IF NOT EXISTS tags (_id INTEGER PRIMARY KEY,guid VARCHAR(36),usn INTEGER NOT NULL,dirty INTEGER NOT NULL,forward_ref INTEGER,name VARCHAR(100),parent_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tags (_id INTEGER PRIMARY KEY,guid VARCHAR(36),usn INTEGER NOT NULL,dirty INTEGER NOT NULL,forward_ref INTEGER,name VARCHAR(100),parent_id INTEGER)");
        Log.d("TagDao", "Adding name index: CREATE UNIQUE INDEX name_idx ON tags (name collate nocase);");
        // collate nocase makes names that differ only in ASCII case collide, for example "Work"
        // and "WORK".
        db.execSQL("CREATE UNIQUE INDEX name_idx ON tags (name collate nocase);");
        Log.d("TagDao", "Adding guid index: CREATE UNIQUE INDEX guid_idx ON tags (guid);");
        db.execSQL("CREATE UNIQUE INDEX guid_idx ON tags (guid);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        Log.d("TagDao", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

        if (oldVersion < 2) {
            // Names are cleaned before the case merge below, so fixTagCase groups the cleaned
            // names.
            TagSchema.fixInvalidTagNames(db);
        }

        if (oldVersion < 4) {
            TagSchema.fixTagCase(db);
        }
    }

    /**
     * Merges tags whose names differ only in case into a single tag.
     */
    private static void fixTagCase(SQLiteDatabase db) {
        // Keys are upper-cased names, and each value lists (id, usn) pairs.
        Map<String, List<Pair<Long, Long>>> tagGroups = groupTagsByName(db);

        for (String name : tagGroups.keySet()) {
            List<Pair<Long, Long>> duplicates = tagGroups.get(name);
            // A name held by a single tag needs no merge.
            if (duplicates.size() == 1) {
                continue;
            }

            long canonicalId = pickCanonicalId(duplicates);

            Log.i("TagDao", String.format("fixTagCase found %d tags " +
                            "with the name: %s making them all use the tag with the id %d",
                    duplicates.size(), name, canonicalId));

            // Note links move before any duplicate is deleted, so no notes_tags row points at a
            // removed tag.
            repointNoteTags(db, name, canonicalId);

            deleteDuplicates(db, duplicates, canonicalId);
        }

        // The name index is rebuilt once, after every group has been merged.
        Log.d("TagDao", "Dropping name index: DROP INDEX name_idx;");
        db.execSQL("DROP INDEX name_idx;");
        Log.d("TagDao", "Re-adding name index: CREATE UNIQUE INDEX name_idx ON tags (name collate nocase);");
        db.execSQL("CREATE UNIQUE INDEX name_idx ON tags (name collate nocase);");
    }

    private static Map<String, List<Pair<Long, Long>>> groupTagsByName(SQLiteDatabase db) {
        Map<String, List<Pair<Long, Long>>> tagsByNameMap = new HashMap<String, List<Pair<Long, Long>>>();

        Cursor c = null;
        try {
            // Selecting upper(name) makes the grouping key case-insensitive: "Work" and "work"
            // both fall under "WORK".
            c = db.query(false, "tags", new String[]{"_id", "upper(name)", "usn"},
                    null, null, null, null, null, null);

            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                String name = c.getString(1);
                long usn = c.getLong(2);

                // Rows with no name, such as forward references, are never grouped or merged.
                if (name == null) {
                    continue;
                }

                if (!tagsByNameMap.containsKey(name)) {
                    tagsByNameMap.put(name, new ArrayList<Pair<Long, Long>>());
                }
                tagsByNameMap.get(name).add(new Pair<Long, Long>(id, usn));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tagsByNameMap;
    }

    /**
     * Picks the tag with a non-zero USN as the canonical one, or the first tag if none has been synced.
     */
    private static long pickCanonicalId(List<Pair<Long, Long>> duplicates) {
        long toUse = -1;
        for (Pair<Long, Long> pair : duplicates) {
            // When several tags have a USN, the first one wins and the rest only log an error.
            // Example: [(3,0),(7,12),(9,5)] picks 7, and [(3,0),(9,0)] picks 3.
            if (pair.second != 0) {
                if (toUse != -1) {
                    Log.e("TagDao", "Found tags with same name and " +
                            "both have USNs ... " + toUse + " and " + pair.first);
                    continue;
                }
                toUse = pair.first;
            }
        }

        if (toUse == -1) {
            toUse = duplicates.get(0).first;
        }
        return toUse;
    }

    private static void repointNoteTags(SQLiteDatabase db, String name, long canonicalId) {
        ContentValues values = new ContentValues();
        values.put("tag_id", canonicalId);
        // The subquery covers every id with this upper-cased name, including the canonical one, so
        // all of the group's links end on canonicalId.
        int count = db.update("notes_tags", values,
                "tag_id in (select _id from tags where upper(name) = ?)",
                new String[]{name});
        Log.d("TagDao", "Updated " + count + " tags with name '" + name + "' to use id " + canonicalId);
    }

    private static void deleteDuplicates(SQLiteDatabase db,
            List<Pair<Long, Long>> duplicates, long canonicalId) {
        // Only never-uploaded duplicates (usn 0) are deleted. Another synced tag stays in the
        // table with its name cleared, and its note links already point at the canonical id.
        for (Pair<Long, Long> pair : duplicates) {
            Long duplicateId = pair.first;
            long usn = pair.second.longValue();
            if (duplicateId != canonicalId) {
                if (usn == 0) {
                    int num = db.delete("tags", "_id=?", new String[]{duplicateId.toString()});
                    // A delete count other than 1 is only logged and does not stop the upgrade.
                    if (num != 1) {
                        Log.w("TagDao", "Unable to delete duplicate tag with id " + duplicateId);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.putNull("name");
                    db.update("tags", values, "_id=?", new String[]{duplicateId.toString()});
                }
            }
        }
    }

    // Fix any bogus tags
    private static void fixInvalidTagNames(SQLiteDatabase db) {
        int count = 0;
        Log.d("TagDao", "fixInvalidTagNames");
        // A valid name has 1 to 100 characters and no comma or control character. The first and
        // last characters may not be any separator, space included. Inner characters may be spaces
        // but not line or paragraph separators.
        Pattern validTagNamePattern =
                Pattern.compile("^[^,\\p{Cc}\\p{Z}]([^,\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^,\\p{Cc}\\p{Z}])?$");

        Cursor c = null;
        try {
            c = db.query("tags",
                    new String[]{"_id", "name"},
                    "(usn=0 AND dirty!=0)", null, null, null, null);
            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                String name = c.getString(1);

                if (name == null) {
                    continue;
                }

                if (validTagNamePattern.matcher(name).matches()) {
                    Log.d("TagDao", "tag name is ok");
                    continue;
                }

                Log.d("TagDao", "tag ^" + name + "$ needs to be fixed");

                // remove bogus chars
                name = name.replaceAll("^[,\\p{Cc}\\p{Z}]+", "");
                name = name.replaceAll("[,\\p{Cc}\\p{Z}]+$", "");
                // Example: "  a,b\n " loses its leading spaces, then its trailing newline and
                // space, then the inner comma, giving "ab".
                name = name.replaceAll("[,\\p{Cc}\\p{Zl}\\p{Zp}]", "");

                Log.d("TagDao", "fixed tag name is=^" + name + "$");

                // Cleanup can still leave more than 100 characters, an empty string or an invalid
                // name. Long names are truncated and the other two get the placeholder name.
                if (name.length() > 100) {
                    Log.d("TagDao", "Tag still to long, will truncate");
                    name = name.substring(0, 100);
                } else if (name.length() <= 0) {
                    Log.w("TagDao", "Tag name was empty, so setting to a dummy name");
                    name = "INVALID_TAG_ERROR";
                } else if (!validTagNamePattern.matcher(name).matches()) {
                    Log.w("TagDao", "Tag name was still invalid, so setting to a dummy name");
                    name = "INVALID_TAG_ERROR";
                }

                if (name == null) {
                    continue;
                }

                // have a valid name, now check to see if it conflicts with existing names
                int suffix = 0;
                boolean isUnique = false;
                Cursor existing = null;
                try {
                    while (!isUnique) {
                        // Closes the previous attempt's cursor before querying again; the finally
                        // block closes the last one.
                        if (existing != null) {
                            existing.close();
                        }
                        // The bare name is tried first, then the name with 1, 2 and so on
                        // appended. If "ab" and "ab1" exist, the row becomes "ab2". The match
                        // ignores case, as the unique index does.
                        String nameToTry = (suffix > 0) ? name + suffix : name;
                        Log.d("TagDao", "finding unique tag name=^" + nameToTry + "$");

                        existing = db.query("tags",
                                new String[]{"_id", "name"},
                                "upper(name)=upper(?)",
                                new String[]{nameToTry}, null, null, null);
                        if (existing == null || existing.getCount() == 0) {
                            isUnique = true;
                            ContentValues values = new ContentValues();
                            values.put("name", nameToTry);
                            db.update("tags", values,
                                    "_id=?", new String[]{Long.toString(id)});
                            count++;
                        } else {
                            suffix++;
                        }
                    }
                } finally {
                    if (existing != null) {
                        existing.close();
                    }
                }
            }
            if (c != null) {
                Log.d("TagDao", "updated " + count + " tag names");
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    public TagSchema(DaoConfig helper) {
        this.helper = helper;
    }
}
