/*
 * Robolectric tests for the local SQLite layer. schemas builds the table schema list, open
 * registers that list with SchemaHelper at a given version and then builds an AndroidClientDao
 * over a temp directory, and dirtyOf reads one row's raw dirty column. The tests move a note
 * through the dirty, cleaning and clean states, upgrade a database written at version 1 to version
 * 8, and check that an edit made between markNoteCleaning and updateContentHash is not lost.
 */
package com.evernote.client.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

  /**
   * The same list serves open and the upgrade test, which calls each schema's onCreate by hand to
   * build the version-1 tables. The order puts notebooks before notes and notes before resources
   * and app data.
   */
  private static List schemas(DaoConfig config) {
    return Arrays.asList(new NotebookTableSchema(config), new NoteTableUpgrade(config), new TagSchema(config),
        new NoteTagTable(), new ResourceTableSchema(config), new AppDataTableSchema("note_appdata", "notes"),
        new AppDataTableSchema("resource_appdata", "resources"));
  }

  private static AndroidClientDao open(String name, int version) throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Every test uses a config with AccessLevel.NO_ACCESS.
    DaoConfig config = new DaoConfigBuilder().setAccessLevel(AccessLevel.NO_ACCESS).build();
    SchemaHelper.open(context, version, schemas(config));
    File dir = Files.createTempDirectory("f5db").toFile();
    // The name argument picks the database: the upgrade test relies on "upgrade-test" reaching the
    // file it wrote as upgrade-test.db, and each test uses a different name so that no two tests
    // share rows.
    LoginInfo login = new LoginInfo(false, "cook", "token", "localhost", dir.getPath(), name, 443);
    return new AndroidClientDao(login, config);
  }

  /**
   * Queries by _id alone. The assertion on moveToFirst fails the test when the row is missing, and
   * the finally block closes the cursor even then.
   */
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
    // A HashSet copy of the one-element singleton set, so the note is given a mutable set of tag
    // ids.
    note.setTagIds(new HashSet(Collections.singleton(tagId)));
    NoteDao notes = dao.getAndroidNoteDao();
    // createEmptyNote writes the new row id back into the note, and getNoteId reads it from there.
    notes.createEmptyNote(note);
    long noteId = note.getNoteId();

    Resource photo = new Resource();
    photo.setNoteId(noteId);
    photo.setMime("image/jpeg");
    dao.getResourceDao().createWithData(photo, new ByteArrayInputStream("photo bytes".getBytes("UTF-8")));

    // A note that was never synced starts dirty.
    assertEquals(DirtyState.DIRTY.getValue(), dirtyOf(dao, "notes", noteId));
    SQLiteDatabase db = dao.getWritableDatabase();
    // Cleaning and then updateContentHash with usn 7 and a guid stands for a finished upload; with
    // no edit in between, the row ends up clean.
    notes.markNoteCleaning(db, noteId);
    notes.updateContentHash(db, noteId, 7, "note-guid-1");
    assertEquals(DirtyState.CLEAN.getValue(), dirtyOf(dao, "notes", noteId));

    // A lookup by guid also loads the note's tag set and its resources.
    ClientNote byGuid = notes.getNoteByGuid("note-guid-1");
    assertEquals(noteId, byGuid.getNoteId());
    assertEquals("Soup", byGuid.getTitle());
    assertEquals(Collections.singleton(tagId), byGuid.getTags());
    assertEquals(1, byGuid.getResources().size());
    assertEquals("image/jpeg", byGuid.getResources().get(0).getMime());

    byGuid.setTitle("Stew");
    // A local edit keeps the guid and usn 7 from the upload but marks the note dirty again.
    notes.updateNote(byGuid);
    ClientNote byId = notes.getNoteById(noteId);
    assertEquals("Stew", byId.getTitle());
    assertEquals("note-guid-1", byId.getGuid());
    assertEquals(7, byId.getUpdateSequenceNum());
    assertEquals(DirtyState.DIRTY.getValue(), dirtyOf(dao, "notes", noteId));
  }

  @Test
  public void upgradeFromVersionOneKeepsRowsAndDirtiesResourcesWithoutGuid() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    DaoConfig config = new DaoConfigBuilder().setAccessLevel(AccessLevel.NO_ACCESS).build();
    File path = context.getDatabasePath("upgrade-test.db");
    path.getParentFile().mkdirs();
    // Opens the file directly, bypassing SchemaHelper, so that rows can be written with dirty set
    // to 0 before any upgrade step has run.
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
    for (Object schema : schemas(config)) {
      ((TableSchema) schema).onCreate(old);
    }
    old.execSQL("INSERT INTO notebooks (_id,guid,usn,dirty,name,state) VALUES (1,'nb-guid',3,0,'Meals',0)");
    old.execSQL("INSERT INTO notes (_id,guid,usn,dirty,status,notebook_id,title) VALUES (1,'n-guid',4,0,4,1,'Soup')");
    // The resource row has no guid; this is the case the upgrade must mark dirty.
    old.execSQL("INSERT INTO resources (_id,usn,dirty,note_id,res_cached,res_length) VALUES (1,0,0,1,0,10)");
    // Stamping version 1 makes the open at version 8 below run every upgrade step from 1 to 8.
    old.setVersion(1);
    old.close();

    AndroidClientDao dao = open("upgrade-test", 8);
    assertEquals(1, dao.getAndroidNoteDao().getNoteIdByGuid("n-guid"));
    assertEquals(1, dao.getNotebookDao().findByName("Meals").getId());
    assertEquals(1, dao.getResourceDao().countResources());
    // After the upgrade the note also reads dirty, although it was written with dirty 0 and a
    // guid.
    assertEquals(DirtyState.DIRTY.getValue(), dirtyOf(dao, "notes", 1));
    assertEquals(DirtyState.DIRTY.getValue(), dirtyOf(dao, "resources", 1));
    assertEquals(8, dao.getWritableDatabase().getVersion());
  }

  @Test
  public void editDuringUploadKeepsNoteDirty() throws Exception {
    AndroidClientDao dao = open("edit-during-upload", 8);
    NotebookRow notebook = new NotebookRow();
    notebook.setName("Meals");
    dao.getNotebookDao().createNotebook(notebook);
    ClientNote note = new ClientNote();
    note.setTitle("Soup");
    note.setNotebookId(notebook.getId());
    NoteDao notes = dao.getAndroidNoteDao();
    notes.createEmptyNote(note);

    SQLiteDatabase db = dao.getWritableDatabase();
    // Marking the note dirty between cleaning and the hash update stands for an edit made during
    // an upload. The update still stores guid note-guid-2, but the note stays dirty.
    notes.markNoteCleaning(db, note.getNoteId());
    notes.markNoteDirty(db, note.getNoteId());
    notes.updateContentHash(db, note.getNoteId(), 9, "note-guid-2");
    assertEquals(DirtyState.DIRTY.getValue(), dirtyOf(dao, "notes", note.getNoteId()));
    assertEquals(note.getNoteId(), notes.getNoteIdByGuid("note-guid-2"));
  }
}
