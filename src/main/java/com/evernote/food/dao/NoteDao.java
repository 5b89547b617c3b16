/*
 * Adds recipe handling on top of the client NoteDao: recipe notes are created from ENML, read
 * back, and turned into an HTML page for display. getHtmlFilePath reads the stored ENML, strips
 * the XML prolog and doctype, renames en-note to body, and swaps each en-media for an img that
 * loads the resource through the recipe content provider. The two iterator overrides limit the
 * sync upload to dirty notes of the recipe content class.
 */
package com.evernote.food.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.NoteCreateIterator;
import com.evernote.client.dao2.NoteUpdateIterator;
import com.evernote.client.dao2.Resource;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;
import com.evernote.codec.HexUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The recipes' notes (content class evernote.food.recipe): their ENML, the HTML the recipe view
 * shows, and their upload.
 */
public class NoteDao extends com.evernote.client.dao2.NoteDao {

    public static final String RECIPE_CONTENT_CLASS = "evernote.food.recipe";

    /**
     * Appended to the base filters; its ? takes RECIPE_CONTENT_CLASS.
     */
    private static final String RECIPE_WHERE = " AND content_class=?";
    /**
     * Group 2 is the hex hash; the tag may be self-closing or an empty pair, so <en-media
     * type="image/jpeg" hash="ab12"/> yields ab12.
     */
    private static final Pattern MEDIA = Pattern.compile("<en-media([^>]*?)hash=\"([0-9a-fA-F]+)\"([^>]*?)(/>|>\\s*</en-media>)");

    public NoteDao(AndroidClientDao dao) {
        super(dao);
    }

    public final File getEnmlFile(long noteId) {
        return getContentFile(noteId);
    }

    /** Stores a new recipe note with its ENML, dirty, for the next sync to upload. */
    public final void createRecipe(ClientNote note, String enml) throws Exception {
        saveNewNote(dbHelper.getWritableDatabase(), note, enml);
    }

    public final ClientNote getNote(long noteId) throws Exception {
        return getNoteById(noteId);
    }

    public final void downloadEnml(String guid) throws Exception {
        fetchContent(guid);
    }

    /**
     * Writes the note's ENML as an HTML page beside its content file (media as provider links,
     * the note script linked in) and returns its path; the note's resources go into resources.
     */
    public final String getHtmlFilePath(Context context, long accountId, long noteId, List<String> parms,
            boolean scaleVersion, boolean contentClass, List<Resource> resources) throws Exception {
        StringBuilder enml = new StringBuilder();
        Reader reader = getContentReader(noteId);
        try {
            char[] buf = new char[4096];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = reader.read(buf)) > 0;)
                enml.append(buf, 0, n);
        } finally {
            reader.close();
        }
        // Attributes of en-note stay on the new body tag.
        String body = enml.toString().replaceAll("<\\?xml[^>]*\\?>", "").replaceAll("<!DOCTYPE[^>]*>", "")
                .replace("<en-note", "<body").replace("</en-note>", "</body>");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Matcher m = MEDIA.matcher(body);
        StringBuffer html = new StringBuffer();
        // For each match, the hash is compared case-insensitively with the hex of every resource
        // of the note; the first equal one wins.
        while (m.find()) {
            long resId = -1;
            Cursor c = db.query("resources", new String[] { "_id", "res_hash" }, "note_id=?",
                    new String[] { Long.toString(noteId) }, null, null, null);
            try {
                while (resId < 0 && c.moveToNext()) {
                    if (m.group(2).equalsIgnoreCase(HexUtil.toHex(c.getBlob(1))))
                        resId = c.getLong(0);
                }
            } finally {
                c.close();
            }
            // Only found resources go into the list, and only when the caller passed one.
            if (resId >= 0 && resources != null)
                resources.add(dbHelper.getResourceDao().getById(resId));
            // quoteReplacement keeps $ and backslash literal; appendReplacement also copies the
            // text since the previous match.
            m.appendReplacement(html, Matcher.quoteReplacement(
                    "<img src=\"content://com.evernote.food.recipe/resources/" + resId + "/data\"/>"));
        }
        // Copies the text after the last match.
        m.appendTail(html);
        String head = "<html><head><meta charset=\"utf-8\"/>"
                + (scaleVersion ? "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>" : "")
                + "<script type=\"text/javascript\" src=\"content://com.evernote.food.recipe/notejs\"></script></head>";
        // The two versions use different names in the ENML file's folder, so both can exist, and
        // each call overwrites its own.
        File file = new File(getEnmlFile(noteId).getParentFile(), scaleVersion ? "content_scale.html" : "content.html");
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            out.write(head);
            out.write(html.toString());
            out.write("</html>");
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    // Recipes go up with the meals' sync (MealDao.createIterator/updateIterator chain these).
    @Override
    public MeasureTask updateIterator() throws MediaStateException {
        // usn above 0 with dirty set selects notes already on the server that have local changes.
        Cursor cursor = dbHelper.getWritableDatabase().query(TABLE_NAME, null, "(usn>0 AND dirty!=0)" + RECIPE_WHERE,
                new String[] { RECIPE_CONTENT_CLASS }, null, null, null);
        return new NoteUpdateIterator(cursor, dbHelper, null);
    }

    @Override
    public FetchTask createIterator() throws MediaStateException {
        // usn 0 with dirty set selects notes that were never uploaded.
        Cursor cursor = dbHelper.getWritableDatabase().query(TABLE_NAME, null, "(usn=0 AND dirty!=0)" + RECIPE_WHERE,
                new String[] { RECIPE_CONTENT_CLASS }, null, null, null);
        return new NoteCreateIterator(cursor, dbHelper, null);
    }
}
