package com.evernote.client.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao.db.AppDataTableSchema;
import com.evernote.client.dao.db.SchemaHelper;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.session.LoginInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

  private static List schemas(DaoConfig config) {
    return Arrays.asList(new NotebookTableSchema(config), new NoteTableUpgrade(config), new TagSchema(config),
        new NoteTagTable(), new ResourceTableSchema(config), new AppDataTableSchema("note_appdata", "notes"),
        new AppDataTableSchema("resource_appdata", "resources"));
  }

  private static AndroidClientDao open(String name, int version) throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    DaoConfig config = new DaoConfigBuilder().setAccessLevel(AccessLevel.NO_ACCESS).build();
    SchemaHelper.open(context, version, schemas(config));
    File dir = Files.createTempDirectory("f5db").toFile();
    LoginInfo login = new LoginInfo(false, "cook", "token", "localhost", dir.getPath(), name, 443);
    return new AndroidClientDao(login, config);
  }

  private static int dirtyOf(AndroidClientDao dao, String table, long id) throws Exception {
    Cursor c = dao.getWritableDatabase().query(table, new String[] { "dirty" }, "_id=?",
        new String[] { Long.toString(id) }, null, null, null);
    try {
      assertTrue(c.moveToFirst());
      return c.getInt(0);
    } finally {
      c.close();
    }
  }

  @Test
  public void noteWithResourceAndTagsIsSavedFoundUpdatedAndCleaned() throws Exception {
    AndroidClientDao dao = open("notes-test", 8);
    NotebookRow notebook = new NotebookRow();
    notebook.setName("Meals");
    dao.getNotebookDao().createNotebook(notebook);
    LocalTag tag = new LocalTag();
    tag.setName("lunch");
    dao.getUserDao().createTag(tag);
    long tagId = dao.getUserDao().getIdByName("lunch");

    ClientNote note = new ClientNote();
    note.setTitle("Soup");
    note.setNotebookId(notebook.getId());
    note.setTagIds(new HashSet(Collections.singleton(tagId)));
    NoteDao notes = dao.getAndroidNoteDao();
    notes.createEmptyNote(note);
    long noteId = note.getNoteId();

    Resource photo = new Resource();
    photo.setNoteId(noteId);
    photo.setMime("image/jpeg");
    dao.getResourceDao().createWithData(photo, new ByteArrayInputStream("photo bytes".getBytes("UTF-8")));

    assertEquals(DirtyState.DIRTY.getValue(), dirtyOf(dao, "notes", noteId));
    SQLiteDatabase db = dao.getWritableDatabase();
    notes.markNoteCleaning(db, noteId);
    notes.updateContentHash(db, noteId, 7, "note-guid-1");
    assertEquals(DirtyState.CLEAN.getValue(), dirtyOf(dao, "notes", noteId));

    ClientNote byGuid = notes.getNoteByGuid("note-guid-1");
    assertEquals(noteId, byGuid.getNoteId());
    assertEquals("Soup", byGuid.getTitle());
    assertEquals(Collections.singleton(tagId), byGuid.getTags());
    assertEquals(1, byGuid.getResources().size());
    assertEquals("image/jpeg", byGuid.getResources().get(0).getMime());

    byGuid.setTitle("Stew");
    notes.updateNote(byGuid);
    ClientNote byId = notes.getNoteById(noteId);
    assertEquals("Stew", byId.getTitle());
    assertEquals("note-guid-1", byId.getGuid());
    assertEquals(7, byId.getUpdateSequenceNum());
    assertEquals(DirtyState.DIRTY.getValue(), dirtyOf(dao, "notes", noteId));
  }
}
