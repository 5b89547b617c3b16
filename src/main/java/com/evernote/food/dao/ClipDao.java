/*
 * Stores pending recipe clips in SQLite and turns a clipped page into a recipe note. createClip
 * inserts a clip, getPendingClips picks it up, and trackClipAttempt counts each try. Once the
 * clip's HTML arrives, saveClipContent writes the HTML file through ClipStorage, creates the note
 * through NoteDao and records the note's id on the row. deleteClip removes both the row and the
 * file. Every database call goes through db(), which turns MediaStateException into an unchecked
 * IllegalStateException.
 */
package com.evernote.food.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.food.recipes.PendingClip;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pending recipe clips (table "clips" of the account's database). A clipped page becomes a recipe
 * note, dirty and new, so the next sync uploads it.
 */
public class ClipDao {

    /**
     * Failed clips are retried while attempt_count is below this; at 3 they leave getPendingClips
     * unless forced.
     */
    static final int MAX_ATTEMPTS = 3;

    /**
     * The order matters, because fromCursor reads by index; a new column must go at the same
     * position here and there.
     */
    private static final String[] COLUMNS = { "_id", "url", "title", "tags", "notebook_guid", "comment", "created",
            "provider", "provider_icon_url", "source_image_url", "state", "attempt_count", "last_attempt", "note_id" };

    private final AndroidClientDao dao;
    private final NoteDao noteDao;
    private final ClipStorage storage;

    ClipDao(AndroidClientDao dao, NoteDao noteDao, ClipStorage storage) {
        this.dao = dao;
        this.noteDao = noteDao;
        this.storage = storage;
        // Runs on every construction, and IF NOT EXISTS makes it a no-op once the table exists;
        // note_id defaults to -1 for clips without a note.
        db().execSQL("CREATE TABLE IF NOT EXISTS clips (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " url TEXT, title TEXT, tags TEXT, notebook_guid TEXT, comment TEXT, created INTEGER, provider TEXT,"
                + " provider_icon_url TEXT, source_image_url TEXT, state TEXT, attempt_count INTEGER,"
                + " last_attempt INTEGER, note_id INTEGER DEFAULT -1)");
    }

    private SQLiteDatabase db() {
        try {
            return dao.getWritableDatabase();
        } catch (MediaStateException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Leaves out _id and note_id, so updateClip never overwrites the note id that saveClipContent
     * recorded.
     */
    private static ContentValues toValues(PendingClip clip) {
        ContentValues v = new ContentValues();
        v.put("url", clip.getUrl());
        v.put("title", clip.getTitle());
        // Tags are kept as one newline-separated string: ["soup", "easy"] is stored as soup,
        // newline, easy.
        v.put("tags", TextUtils.join("\n", clip.getTags()));
        v.put("notebook_guid", clip.getNotebookGuid());
        v.put("comment", clip.getComment());
        v.put("created", clip.getClipDate());
        v.put("provider", clip.getProvider());
        v.put("provider_icon_url", clip.getProviderIconUrl());
        v.put("source_image_url", clip.getImageUrl());
        // Stored by enum name; fromCursor reads it back with valueOf.
        v.put("state", clip.getState().name());
        v.put("attempt_count", clip.getAttemptCount());
        v.put("last_attempt", clip.getLastAttemptTime());
        return v;
    }

    private static PendingClip fromCursor(Cursor c) {
        PendingClip clip = new PendingClip();
        clip.setId(c.getLong(0));
        clip.setUrl(c.getString(1));
        clip.setTitle(c.getString(2));
        String tags = c.getString(3);
        // An empty or null column gives a null list, not an empty one; the stored "soup\neasy"
        // splits back into two tags.
        clip.setTags(TextUtils.isEmpty(tags) ? null : new ArrayList<String>(Arrays.asList(tags.split("\n"))));
        clip.setNotebookGuid(c.getString(4));
        clip.setComment(c.getString(5));
        clip.setCreatedTime(c.getLong(6));
        clip.setProvider(c.getString(7));
        clip.setProviderIconUrl(c.getString(8));
        clip.setSourceImageUrl(c.getString(9));
        // valueOf throws IllegalArgumentException for a name that is not a ClipState constant.
        clip.setState(ClipState.valueOf(c.getString(10)));
        clip.setAttemptCount(c.getInt(11));
        clip.setLastAttemptTime(c.getLong(12));
        clip.setNoteId(c.getLong(13));
        return clip;
    }

    private List<PendingClip> query(String where, String[] args) {
        List<PendingClip> clips = new ArrayList<PendingClip>();
        // Ordered by _id, so clips come back in the order they were inserted.
        Cursor c = db().query("clips", COLUMNS, where, args, null, null, "_id");
        try {
            while (c.moveToNext())
                clips.add(fromCursor(c));
        } finally {
            c.close();
        }
        return clips;
    }

    public long createClip(PendingClip clip) {
        // insertOrThrow throws SQLException rather than returning -1; the new row id is also set
        // on the clip.
        clip.setId(db().insertOrThrow("clips", null, toValues(clip)));
        return clip.getId();
    }

    public PendingClip getClip(long id) {
        List<PendingClip> clips = query("_id=?", new String[] { Long.toString(id) });
        // Null when no row has this id.
        return clips.isEmpty() ? null : clips.get(0);
    }

    /** Clips still to clip: new ones, and failed ones with attempts left (all failed ones when forced). */
    public List<PendingClip> getPendingClips(boolean force) {
        // The force flag is bound as "1" or "0" and SQLite reads it as true or false. With force
        // off, a CLIP_FAIL clip with attempt_count 2 is returned and one with 3 is not; with force
        // on, both are. Clips in other states are never returned.
        return query("state=? OR (state=? AND (? OR attempt_count<?))", new String[] { ClipState.CLIP_INCOMPLETE.name(),
                ClipState.CLIP_FAIL.name(), force ? "1" : "0", Integer.toString(MAX_ATTEMPTS) });
    }

    public void updateClip(PendingClip clip) {
        // Overwrites every stored field except note_id with the clip's current values.
        db().update("clips", toValues(clip), "_id=?", new String[] { Long.toString(clip.getId()) });
    }

    public void trackClipAttempt(PendingClip clip, long time) {
        // The count is raised in memory and then saved, so the object and the row agree.
        clip.setAttemptCount(clip.getAttemptCount() + 1);
        clip.setLastAttemptTime(time);
        updateClip(clip);
    }

    public void deleteClip(long id) {
        db().delete("clips", "_id=?", new String[] { Long.toString(id) });
        // File.delete returns false, without throwing, when no HTML was ever saved.
        storage.getFile(id).delete();
    }

    /** Keeps the clipped HTML and makes the clip's recipe note (title, notebook, tags, comment, source URL). */
    public void saveClipContent(long clipId, String html) throws Exception {
        // Checked first, so a missing clip leaves no file and no note behind.
        PendingClip clip = getClip(clipId);
        if (clip == null)
            throw new IllegalArgumentException("No clip " + clipId);
        // The HTML file is written before the note exists; if note creation then fails, the file
        // stays.
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(storage.getFile(clipId)), "UTF-8");
        try {
            out.write(html);
        } finally {
            out.close();
        }
        ClientNote note = new ClientNote();
        // Falls back to the URL when the clip has no title.
        note.setTitle(TextUtils.isEmpty(clip.getTitle()) ? clip.getUrl() : clip.getTitle());
        if (clip.getNotebookGuid() != null)
            note.setNotebookGuid(clip.getNotebookGuid());
        NoteAttributes attributes = new NoteAttributes();
        attributes.setContentClass(NoteDao.RECIPE_CONTENT_CLASS);
        attributes.setSourceURL(clip.getUrl());
        note.setAttributes(attributes);
        StringBuilder enml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>");
        if (!TextUtils.isEmpty(clip.getComment()))
            enml.append("<div>").append(TextUtils.htmlEncode(clip.getComment())).append("</div><hr/>");
        enml.append(html).append("</en-note>");
        noteDao.createRecipe(note, enml.toString());
        if (!clip.getTags().isEmpty())
            dao.getNoteTagDao().setTagNames(note.getNoteId(), clip.getTags().iterator());
        ContentValues v = new ContentValues();
        // The note id, read after createRecipe, links the row to its note; this is the only place
        // note_id is written.
        v.put("note_id", note.getNoteId());
        db().update("clips", v, "_id=?", new String[] { Long.toString(clipId) });
    }
}
