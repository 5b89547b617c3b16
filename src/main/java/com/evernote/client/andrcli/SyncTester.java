/*
 * Runs an end-to-end sync test: it writes notebooks, tags, notes and a resource into the local
 * client database, starts the sync service, and compares what the local stores and the server
 * session report against expected values. run drives a fixed sequence of steps, and each step
 * reads entities that earlier steps left in fields, so the steps only work in that order. Every
 * comparison goes through the check helpers, which print a mismatch line and bump the shared ok
 * and mismatch counters. Syncs are started with an Android service intent and waited on by polling
 * the sync service's running flag and sync count. expungeAll prints the tally at the end and then
 * clears the per-run fields in a finally block.
 */
package com.evernote.client.andrcli;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Notebook;
import com.evernote.client.dao2.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.edam.type.Tag;
import com.evernote.codec.HexUtil;
import com.evernote.client.util.ContentStream;
import com.evernote.client.dao.ClientException;
import com.evernote.client.dao.DaoException;
import com.evernote.client.dao.DaoSet;
import com.evernote.client.dao.DataException;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.dao.android.ClientResource;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.dao2.LocalTag;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.NoteTagDao;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.client.dao2.TagDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.service.SyncService;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance carries the state of one test run in its fields. The constructor stores the
 * session, login info and output. run fills the store fields and then the entity fields step by
 * step. resetState clears the entities, the seed and the counters, but leaves the stores, session
 * and output in place, so run assigns the stores again when called another time.
 */
public final class SyncTester {

    /**
     * Used only by runSync, both to build the sync intent and to start the service with it.
     */
    private Context context;

    private PrintStream out;
    /**
     * Server-side session. The tests create, update and read entities through it directly, so the
     * server can act as the other side of each conflict before the next sync.
     */
    private SessionNoteStore serverClient;
    /**
     * Supplies the account that picks the DAO set in run, and the username and service host that
     * runSync puts on the sync intent.
     */
    private LoginInfo loginInfo;
    /**
     * When set, the check helpers also print each passing comparison and the sync code prints
     * progress lines; failures print either way.
     */
    private boolean verbose;

    /**
     * Common seed for every name, title and date the tests build, so the check methods can rebuild
     * the expected values from it alone. Set once at the start of run and zeroed by resetState.
     */
    private long testTimestamp;

    /**
     * Incremented by every check helper and by the inline guid and USN checks. expungeAll reports
     * success only when this count is above zero and mismatchCount is zero.
     */
    private int okCount = 0;
    private int mismatchCount = 0;

    // Save some entities/data/guids for later test use:

    private NotebookDao notebookStore;
    /**
     * The main test notebook. Its local id goes to every client-side test note, and the guid it
     * gets from the first sync goes to the notes created on the server.
     */
    private NotebookRow clientNotebook;
    private LocalTag clientParentTag;
    private LocalTag clientChildTag;
    private ClientNote clientNote;

    /**
     * Assigned in run from the DAO set; every test step calls through these, so they must be set
     * before createNotebook runs.
     */
    private TagDao tagStore;
    private NoteTagDao tagNoteIndex;
    private NoteDao noteStore;
    /**
     * Raw bytes of the first resource. checkResource hashes them to get the expected body hash and
     * uses their length as the expected size.
     */
    private byte[] resourceBytes;
    /**
     * Body built from resourceBytes; testResourceLifecycle reuses it for the first resource of the
     * server note.
     */
    private Data resourceBody;
    /**
     * Expected application data as full key/value entries. serverAppData holds only the keys,
     * matching what the server returns, and the note update tests change both maps in step.
     */
    private LazyMap clientAppData;
    private LazyMap serverAppData;

    /**
     * Note created on the server with resources in testResourceLifecycle; expungeAll looks its
     * guid up in the local store afterwards.
     */
    private Note serverResourceNote;

    /**
     * Tag merge scenario, where a client tag and a server tag share one name. serverTag is renamed
     * again by testTagRenameConflict, so both scenarios depend on it.
     */
    private String mergeTagName;
    private LocalTag clientMergeTag;
    private ClientNote clientMergeNote;
    private Tag serverTag;
    private Note serverMergeNote;

    /**
     * Tag rename scenario: a new local tag, without a guid, whose name the server tag is then
     * given.
     */
    private String renameTagName;
    private LocalTag clientRenameTag;
    private ClientNote clientRenameNote;

    /**
     * Two server tags whose names testTagSwitch swaps, with one local note tagged with each.
     */
    private Tag serverSwitchTag01;
    private Tag serverSwitchTag02;
    private ClientNote clientSwitchNote01;
    private ClientNote clientSwitchNote02;

    /**
     * Notebook merge scenario. serverMergeNotebook is renamed again by testNotebookRename, so the
     * two scenarios share it.
     */
    private String mergeNotebookName;
    private String mergeStackName;
    private NotebookRow clientMergeNotebook;
    private ClientNote clientMergeNotebookNote;
    private Notebook serverMergeNotebook;
    private Note serverMergeNotebookNote;

    private String renameNotebookName;
    private NotebookRow clientRenameNotebook;

    /**
     * Two server notebooks whose names testNotebookSwitch swaps, each holding one local note.
     */
    private Notebook serverSwitchNotebook01;
    private Notebook serverSwitchNotebook02;
    private ClientNote clientSwitchNotebookNote01;
    private ClientNote clientSwitchNotebookNote02;

    private ResourceDao resourceStore;

    /**
     * The DAO set for the logged-in account; run sets it and takes every store field from it.
     */
    private AndroidClientDao dao;

    /**
     * Keeps the output, session, login info, context and verbosity flag for run. When the login
     * info or the session is missing, it prints both values and returns, so none of the fields are
     * set.
     */
    public SyncTester(final PrintStream output, final Context contextV, final SessionNoteStore session,
                      final LoginInfo loginInfoV, final boolean verboseV) {
        if (output == null || loginInfoV == null || session == null) {
            output.printf("Missing loginInfo(%s) or session(%s)\n", loginInfoV, session);
            return;
        }

        out = output;
        serverClient = session;
        loginInfo = loginInfoV;
        context = contextV;
        verbose = verboseV;
    }

    /**
     * Runs every test step once, in a fixed order, on the fields set along the way. Checked
     * exceptions from the stores, the file system or the session propagate to the caller;
     * expungeAll, the last step, resets state in a finally block, but an exception from an earlier
     * step ends run before it is reached.
     */
    public final void run() throws org.apache.thrift.TException, DaoException,
            DataException, ClientException, IOException, NoSuchAlgorithmException, SQLException {
        final DaoSet client = AndroidClientDaoProvider.forAccount(loginInfo);
        // Only AndroidClientDao exposes the typed store getters used next, so any other DAO set
        // ends the run before anything is written.
        if (! (client instanceof AndroidClientDao)) {
            out.printf("Require AndroidClientDao for test\n");
            return;
        }
        dao = (AndroidClientDao) client;
        // The getters are used as they stand. From here on, noteStore handles notes, resourceStore
        // resources, notebookStore notebooks, tagStore tags, and tagNoteIndex the tag-to-note
        // lookups.
        noteStore = dao.getAndroidNoteDao();
        resourceStore = dao.getLinkedNotebookDao2();
        notebookStore = dao.getNotebookDao2();
        tagStore = dao.getUserDao();
        tagNoteIndex = dao.getResourceDao2();
        // Integer division drops the milliseconds and the multiplication restores the scale, e.g.
        // 12345678 becomes 12345000, so the seed is a whole number of seconds expressed in
        // milliseconds.
        testTimestamp = System.currentTimeMillis() / 1000 * 1000;

        // Creation order matters: the note needs the notebook id and the child tag id, and the
        // resource needs the note id.
        createNotebook();
        createTags();
        createNote();
        createResource();

        // The first sync uploads everything created so far. The refreshed note now carries the
        // guid and USN that the verify steps read.
        clientNote = syncAndFetchNote(clientNote.getId());

        verifyNotebookSync();

        final Note serverNote = verifyInitialNotes();
        verifyInitialTags();
        verifyInitialResources(serverNote);

        // USN the server reported after the first sync; updateClientNote expects the server to
        // return at least one more after its upload.
        final int initialNoteUsn = serverNote.getUpdateSequenceNum();

        // updateClientNote returns the server's copy after its upload, and updateServerNote edits
        // that same copy. The server-side suffix and offsets therefore stack on the client-side
        // ones, and the checks expect "-cu-su".
        updateServerNote(updateClientNote(initialNoteUsn));

        // The two content tests run after the metadata tests because their checks expect the
        // accumulated "-cu-su" values.
        updateClientNoteContent();

        updateServerNoteContent();
        updateNotebook();

        // Runs after updateNotebook because the server note it creates uses clientNotebook's guid.
        testResourceLifecycle();

        // Kept in this order: testTagRenameConflict renames the serverTag created by testTagMerge
        // and reads clientMergeTag.
        testTagMerge();
        testTagRenameConflict();
        testTagSwitch();

        // Kept in this order: testNotebookRename renames serverMergeNotebook and reads
        // clientMergeNotebook, both from testNotebookMerge.
        testNotebookMerge();
        testNotebookRename();
        testNotebookSwitch();

        // Last step. It needs every entity field set by the steps above, prints the summary and
        // then resets state.
        expungeAll();
    }

    /*  NOTEBOOK TESTS  */

    private void createNotebook() throws MediaStateException {
        // Name and stack are built from the seed with no suffix, e.g. "testnb-12345000" and
        // "teststack-12345000", which is what checkNotebook rebuilds with suffix "".
        clientNotebook = new NotebookRow();
        clientNotebook.setName(String.format("testnb-%d", testTimestamp));
        clientNotebook.setStack(String.format("teststack-%d", testTimestamp));
        clientNotebook.setOffline(true);
        out.println("Creating test notebook in client database...");
        // The insert assigns the local id that is read back on the next line and used by every
        // later lookup.
        notebookStore.insert(clientNotebook);
        final long clientNotebookId = clientNotebook.getId();

        out.printf("Created notebook(%d) in client database\n", clientNotebookId);

        // Re-read so the checks see the stored row rather than the values that were set before the
        // insert.
        clientNotebook = notebookStore.findById(clientNotebookId);

        // Sanity-check client values
        checkNotebook(out, clientNotebook, testTimestamp, "");
    }

    /**
     * Called after the first sync. The notebook must now have a non-empty guid and a USN of at
     * least 1, and the server's copy, fetched by that guid, must carry the same name and stack.
     */
    private void verifyNotebookSync() throws MediaStateException {
        out.printf("Querying client notebook to verify sync state\n");
        clientNotebook = notebookStore.findById(clientNotebook.getId());
        if (verbose) {
            out.printf(" ... notebook has guid(%s) usn(%d)\n",
                    clientNotebook.getGuid(), clientNotebook.getUpdateSequenceNum());
        }
        // Each of the two sync markers adds exactly one to either okCount or mismatchCount.
        if (TextUtils.isEmpty(clientNotebook.getGuid())) {
            out.printf("FAILED! Notebook GUID is empty\n");
            mismatchCount++;
        } else {
            okCount++;
        }
        if (clientNotebook.getUpdateSequenceNum() <= 0) {
            out.printf("FAILED! Notebook USN is < 1\n");
            mismatchCount++;
        } else {
            okCount++;
        }

        out.printf("Querying notebook on server to verify data\n");
        // Fetching by guid only works if the guid check above passed; an empty guid still reaches
        // this call.
        final Notebook serverNotebook = serverClient
                .getNotebook(clientNotebook.getGuid());
        checkNotebook(out, serverNotebook, testTimestamp, "");
    }

    /**
     * Appends "-cu" locally, syncs it up and checks that the server now has the suffixed values,
     * e.g. name "testnb-12345000-cu". The sync goes through syncAndFetchNote, which also refreshes
     * clientNote as a side effect.
     */
    private void updateNotebook() throws MediaStateException, ClientException, SQLException {
        out.println("Updating notebook in client database");
        appendNotebookSuffix(clientNotebook, "-cu");

        // Stores the renamed notebook in the client database; the server sees the change only
        // after the sync below.
        notebookStore.update(clientNotebook);
        clientNotebook = notebookStore.findById(clientNotebook.getId());
        checkNotebook(out, clientNotebook, testTimestamp, "-cu");

        clientNote = syncAndFetchNote(clientNote.getId());

        out.printf("Getting notebook from server to verify updated data\n");
        final Notebook serverNotebook = serverClient
                .getNotebook(clientNotebook.getGuid());
        checkNotebook(out, serverNotebook, testTimestamp, "-cu");
    }

    /**
     * Rebuilds the expected name and stack from the timestamp and suffix, e.g. timestamp 12345000
     * with suffix "-cu" gives "testnb-12345000-cu" and "teststack-12345000-cu". The offline flag
     * is checked only on a local NotebookRow; server Notebook objects are compared on name and
     * stack alone.
     */
    private void checkNotebook(final PrintStream out,
                               final Notebook notebook,
                               final long timestamp,
                               final String suffix) {
        checkStringEquals(out,
                "name",
                String.format("testnb-%d%s", timestamp, suffix), notebook.getName());
        checkStringEquals(out,
                "stack",
                String.format("teststack-%d%s", timestamp, suffix), notebook.getStack());
        // Extra checks if client notebook object
        if (notebook instanceof NotebookRow) {
            final NotebookRow clientNotebook = (NotebookRow) notebook;
            checkBooleanEquals(out, "offline", true, clientNotebook.isOffline());
        }
    }
    /**
     * Appends to both fields, mirroring what checkNotebook expects for the same suffix; applying
     * it twice would give "-cu-cu" and no longer match a single-suffix check.
     */
    private static void appendNotebookSuffix(final Notebook nb, final String suffix) {
        nb.setName(nb.getName() + suffix);
        nb.setStack(nb.getStack() + suffix);
    }

    /*  TAG TESTS */

    private void createTags() throws MediaStateException, SQLException {
        // Tag names are the fixed prefix plus the seed, e.g. "parenttag12345000"; checkTags
        // rebuilds the same strings.
        clientParentTag = new LocalTag();
        clientParentTag.setName("parenttag" + testTimestamp);

        clientChildTag = new LocalTag();
        clientChildTag.setName("childtag" + testTimestamp);

        out.println("Creating parent/child tags in client database...");
        // The parent is inserted first because the child's parentId is the id that this insert
        // assigns.
        tagStore.insert(clientParentTag);
        clientChildTag.setParentId(clientParentTag.getId());
        tagStore.insert(clientChildTag);

        // Re-fetch the tags anew
        clientParentTag = tagStore.findById(clientParentTag.getId());
        // Both tags are read back, so the checks see what was stored, including the child's parent
        // link.
        clientChildTag = tagStore.findById(clientChildTag.getId());

        out.printf("Parent tag created with ID(%d), child with ID(%d)\n",
                clientParentTag.getId(), clientChildTag.getId());

        // Sanity-check client values.
        checkTags(out, clientParentTag, clientChildTag, false, testTimestamp);
    }

    /**
     * Runs after the first sync, so checkTags is asked to verify guids as well: both must be set
     * and the child's parent guid must equal the parent's guid.
     */
    private void verifyInitialTags() throws MediaStateException {
        out.printf("Verifying initial tags on client and server\n");

        if (verbose) {
            out.printf(" ... verifying initial client state for tags\n");
        }
        clientParentTag = tagStore.findById(clientParentTag.getId());
        clientChildTag = tagStore.findById(clientChildTag.getId());
        checkTags(out, clientParentTag, clientChildTag, true, testTimestamp);
    }

    /**
     * A local tag under clientParentTag and a server tag under clientChildTag are created with the
     * same name, each with one note, and then synced. Expected result: the local tag takes the
     * server's guid and the server's parent guid, and both notes end up linked to that single
     * local tag.
     */
    private void testTagMerge()
            throws org.apache.thrift.TException, ClientException, IOException,
            NoSuchAlgorithmException, SQLException {
        out.printf("Testing tag name conflict resolution: new on client, merge\n");

        // Add tags locally and server
        mergeTagName = "tcMergeNewTag" + testTimestamp;
        clientMergeTag = new LocalTag();
        clientMergeTag.setName(mergeTagName);
        clientMergeTag.setParentId(clientParentTag.getId());
        tagStore.insert(clientMergeTag);
        if (verbose) {
            out.printf(" ... client tag: id(%d) name(%s)\n",
                    clientMergeTag.getId(), clientMergeTag.getName());
        }
        // Confirms the insert kept the parent link before the sync has a chance to change it.
        checkLongEquals(out,
                "Client parent ID set",
                clientParentTag.getId(),
                clientMergeTag.getParentId());

        clientMergeNote = new ClientNote();
        clientMergeNote.setTitle("Client-side note, tag tcMergeNewTag " + testTimestamp);
        clientMergeNote.setNotebookId(clientNotebook.getId());
        // The note is linked to the tag by local id only; the tag has no guid until the sync.
        clientMergeNote.addTagId(clientMergeTag.getId());
        noteStore.insert(clientMergeNote);
        if (verbose) {
            out.printf(" ... client note id(%d) has tags(%s)\n",
                    clientMergeNote.getId(), clientMergeNote.getTagIds());
        }

        serverTag = new Tag();
        serverTag.setName(mergeTagName);
        // The server tag gets a different parent from the client tag, so the parent check after
        // the sync shows which side's parent was kept.
        serverTag.setParentGuid(clientChildTag.getGuid());
        serverTag = serverClient.createTag(serverTag);
        if (verbose) {
            out.printf(" ... server tag: USN(%d) GUID(%s) NAME(%s)\n",
                    serverTag.getUpdateSequenceNum(), serverTag.getGuid(), serverTag.getName());
        }

        serverMergeNote = new Note();
        serverMergeNote.setTitle("Server note with server tcMergeNewTag tag");
        // Uses the guid that clientNotebook received from the first sync, so both notes land in
        // the same notebook.
        serverMergeNote.setNotebookGuid(clientNotebook.getGuid());
        serverMergeNote.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!DOCTYPE en-note SYSTEM " +
                "\"http://xml.evernote.com/pub/enml2.dtd\">" +
                "<en-note></en-note>");
        serverMergeNote.addToTagGuids(serverTag.getGuid());
        serverMergeNote = serverClient.createNote(serverMergeNote);
        if (verbose) {
            out.printf(" ... server note: GUID(%s) has tags(%s)\n",
                    serverMergeNote.getGuid(), serverMergeNote.getTagGuids());
        }

        // Sync, then requery everything, as sync may have modified it
        syncAndFetchNote(-1);
        // Both the note and the tag are read again because the sync may have rewritten the tag's
        // guid and parent and the note's tag links.
        clientMergeNote = noteStore.findById(clientMergeNote.getId());
        clientMergeTag = tagStore.findById(clientMergeTag.getId());

        // The local tag's guid must equal the server tag's guid, which shows the two were joined
        // rather than kept as two tags.
        checkStringEquals(out,
                "tags should merge",
                serverTag.getGuid(),
                tagStore.findById(clientMergeTag.getId()).getGuid());
        // The server's parent tag wins the conflict
        checkStringEquals(out,
                "tag conflict: server parent wins", serverTag.getParentGuid(), clientMergeTag.getParentGuid());

        // Both the client note and the server note should carry the merged tag
        final Set<Long> tagNotes = tagNoteIndex.findNoteIdsByTagId(clientMergeTag.getId());
        // The expected set holds the client note's local id and the local id the server note
        // received after the sync, looked up by its guid. Set equality ignores order, so {3, 7}
        // matches {7, 3}.
        final Set<Long> expTagNotes = new HashSet<>();
        expTagNotes.add(clientMergeNote.getId());
        expTagNotes.add(noteStore.findIdByGuid(serverMergeNote.getGuid()));
        checkSetEquals(out, "notes associated with tag", expTagNotes, tagNotes);

        // After all, we all agree on the guid for this tag
        checkStringEquals(out, "guids of server/client tag after merge",
                serverTag.getGuid(), clientMergeTag.getGuid());
    }

    /**
     * serverTag, already joined locally with clientMergeTag, is renamed on the server to the name
     * of a brand-new local tag that has no guid. Expected result after sync: the new local tag
     * gets "(1)" appended, e.g. "tcRenameNewTag12345000(1)", and clientMergeTag takes the server's
     * new name.
     */
    private void testTagRenameConflict()
            throws ClientException, IOException, NoSuchAlgorithmException, SQLException {
        // The new client tag only collides with the server tag by name, not by guid
        out.printf("Testing tag name conflict resolution: new on client by name but not guid\n");

        // Add tag locally, give the server tag the same name
        renameTagName = "tcRenameNewTag" + testTimestamp;
        clientRenameTag = new LocalTag();
        clientRenameTag.setName(renameTagName);
        clientRenameTag.setParentId(clientParentTag.getId());
        tagStore.insert(clientRenameTag);
        if (verbose) {
            out.printf(" ... client tag: id(%d) name(%s)\n",
                    clientRenameTag.getId(), clientRenameTag.getName());
        }

        // Renames on the server the tag that the merge test already linked to clientMergeTag, so
        // the rename reaches an existing local row through its guid.
        serverTag.setName(renameTagName);
        serverClient.updateTag(serverTag);
        // Replaces serverTag with what getTagByName returns for its guid, so later steps and
        // expungeAll work with the object the session returned.
        serverTag = serverClient.getTagByName(serverTag.getGuid());

        clientRenameNote = new ClientNote();
        clientRenameNote.setTitle("Client-side note, tag tcRenameNewTag " + testTimestamp);
        clientRenameNote.setNotebookId(clientNotebook.getId());
        clientRenameNote.addTagId(clientRenameTag.getId());
        // The note is linked to the new local tag, so the association check below shows whether
        // the rename kept the link.
        noteStore.insert(clientRenameNote);
        if (verbose) {
            out.printf(" ... client note id(%d) has tags(%s)\n",
                    clientRenameNote.getId(), clientRenameNote.getTagIds());
        }

        // Sync, then requery everything, as sync may have modified it
        syncAndFetchNote(-1);
        clientRenameTag = tagStore.findById(clientRenameTag.getId());
        clientRenameNote = noteStore.findById(clientRenameNote.getId());

        // The expected name is the shared name with "(1)" appended; any other naming rule used by
        // the sync would fail here.
        checkStringEquals(out,
                "New client tag renamed",
                renameTagName + "(1)",
                clientRenameTag.getName());

        // The previous tag should now carry the server's new name
        clientMergeTag = tagStore.findById(clientMergeTag.getId());
        checkStringEquals(out,
                "Previous tag has new name",
                renameTagName,
                clientMergeTag.getName());

        // The note created with the new tag must still point at it after the rename, and it must
        // be the only note linked to it.
        final Set<Long> tagNotes =
                tagNoteIndex.findNoteIdsByTagId(clientRenameTag.getId());
        final Set<Long> expTagNotes = new HashSet<>();
        expTagNotes.add(clientRenameNote.getId());
        checkSetEquals(out, "notes associated with tag", expTagNotes, tagNotes);
    }

    /**
     * Two server tags are created and synced down, a local note is tagged with each, and then the
     * server swaps their names. Expected result: each local tag row follows its server tag, so
     * tag01 is now named tagName02 and tag02 tagName01, and each note still points at its original
     * row.
     */
    private void testTagSwitch()
            throws ClientException, IOException, NoSuchAlgorithmException, SQLException {
        out.printf("Testing tag name conflict resolution: switch tag names\n");

        // Create two tags, and notes that contain these tags
        serverSwitchTag01 = new Tag();
        final String tagName01 = "tcSwitchTag01_" + testTimestamp;
        serverSwitchTag01.setName(tagName01);
        serverSwitchTag01 = serverClient.createTag(serverSwitchTag01);
        serverSwitchTag02 = new Tag();
        final String tagName02 = "tcSwitchTag02_" + testTimestamp;
        serverSwitchTag02.setName(tagName02);
        serverSwitchTag02 = serverClient.createTag(serverSwitchTag02);
        // Pulls the two new server tags into the local store so they can be looked up by name
        // right after.
        syncAndFetchNote(-1);
        final LocalTag clientTag01 = tagStore.findByName(tagName01);
        final LocalTag clientTag02 = tagStore.findByName(tagName02);
        checkStringEquals(out,
                "Client tag name01",
                tagName01,
                clientTag01.getName());
        checkStringEquals(out,
                "Client tag name02",
                tagName02,
                clientTag02.getName());

        clientSwitchNote01 = new ClientNote();
        clientSwitchNote01.setTitle("Client-side note, tag " + tagName01);
        clientSwitchNote01.setNotebookId(clientNotebook.getId());
        clientSwitchNote01.addTagId(clientTag01.getId()); // With name tagName01
        noteStore.insert(clientSwitchNote01);

        clientSwitchNote02 = new ClientNote();
        clientSwitchNote02.setTitle("Client-side note, tag " + tagName02);
        clientSwitchNote02.setNotebookId(clientNotebook.getId());
        clientSwitchNote02.addTagId(clientTag02.getId()); // With name tagName02
        noteStore.insert(clientSwitchNote02);
        if (verbose) {
            out.printf(" ... client note id(%d) has tags(%s)\n",
                    clientSwitchNote01.getId(), clientSwitchNote01.getTagIds());
            out.printf(" ... client note id(%d) has tags(%s)\n",
                    clientSwitchNote02.getId(), clientSwitchNote02.getTagIds());
        }

        // Swap the server tag names via a temporary name
        serverSwitchTag01.setName("tmp_" + tagName01);
        // The three updates go through a temporary name, so at no step do the two server tags
        // carry the same name: 01 becomes "tmp_" plus name01, 02 becomes name01, and then 01
        // becomes name02.
        serverClient.updateTag(serverSwitchTag01);
        serverSwitchTag02.setName(tagName01);
        serverClient.updateTag(serverSwitchTag02);
        serverSwitchTag01.setName(tagName02);
        serverClient.updateTag(serverSwitchTag01);

        syncAndFetchNote(-1);
        // Looked up by the local ids captured before the swap, so the checks follow the rows
        // rather than the names.
        final LocalTag renamedTag01 = tagStore.findById(clientTag01.getId());
        final LocalTag renamedTag02 = tagStore.findById(clientTag02.getId());

        clientSwitchNote01 = noteStore.findById(clientSwitchNote01.getId());
        clientSwitchNote02 = noteStore.findById(clientSwitchNote02.getId());

        if (verbose) {
            out.printf(" ... after rename, tag01(%s) tag02(%s)\n",
                    renamedTag01.getName(), renamedTag02.getName());
            out.printf(" ... after rename, client note01 "
                            + "id(%d) has tags(%s)\n",
                    clientSwitchNote01.getId(), clientSwitchNote01.getTagIds());
            out.printf(" ... after rename, client note02 "
                            + "id(%d) has tags(%s)\n",
                    clientSwitchNote02.getId(), clientSwitchNote02.getTagIds());
        }

        // Check that associations to server tags still proper!
        checkStringEquals(out,
                "Tag01 after rename",
                tagName02,
                renamedTag01.getName());
        checkStringEquals(out,
                "Tag02 after rename",
                tagName01,
                renamedTag02.getName());
        // Each note must still have exactly one tag, and that tag's id must equal the local id of
        // the row it was given before the swap.
        checkIntEquals(out,
                "Tag01 #associated notes",
                1,
                clientSwitchNote01.getTagIdsSize());
        checkLongEquals(out,
                "Tag01 associated note",
                (Long) clientSwitchNote01.getTagIdsIterator().next(),
                renamedTag01.getId());
        checkIntEquals(out,
                "Tag02 #associated notes",
                1,
                clientSwitchNote02.getTagIdsSize());
        checkLongEquals(out,
                "Tag02 associated note",
                (Long) clientSwitchNote02.getTagIdsIterator().next(),
                renamedTag02.getId());
    }

    /*  NOTEBOOK CONFLICT TESTS   */

    private void testNotebookMerge()
            throws org.apache.thrift.TException, ClientException, IOException,
            NoSuchAlgorithmException, SQLException {
        // A local notebook and a server notebook are created with the same name but different
        // stacks, the server's ending in "_server", each holding one note. After the sync, the
        // local notebook must take the server's guid and the server's stack, and the local note
        // must belong to it.
        out.printf("Testing notebook name conflict resolution: new on client, merge\n");

        // Add notebooks locally and server
        mergeNotebookName = "ncMergeNewNotebook" + testTimestamp;
        mergeStackName = "ncMergeNewStack" + testTimestamp;
        clientMergeNotebook = new NotebookRow();
        clientMergeNotebook.setName(mergeNotebookName);
        clientMergeNotebook.setStack(mergeStackName);
        notebookStore.insert(clientMergeNotebook);
        if (verbose) {
            out.printf(" ... client Notebook: id(%d) name(%s)\n",
                    clientMergeNotebook.getId(), clientMergeNotebook.getName());
        }

        clientMergeNotebookNote = new ClientNote();
        clientMergeNotebookNote.setTitle("Client-side note, Notebook ncMergeNewNotebook " + testTimestamp);
        clientMergeNotebookNote.setNotebookId(clientMergeNotebook.getId());
        noteStore.insert(clientMergeNotebookNote);
        if (verbose) {
            out.printf(" ... client note id(%d) in notebook(%d)\n",
                    clientMergeNotebookNote.getId(), clientMergeNotebookNote.getNotebookId());
        }

        serverMergeNotebook = new Notebook();
        serverMergeNotebook.setName(mergeNotebookName);
        // The differing stack is what makes the winning side visible after the sync.
        serverMergeNotebook.setStack(mergeStackName + "_server");
        serverMergeNotebook = serverClient.createNotebook(serverMergeNotebook);
        if (verbose) {
            out.printf(" ... server Notebook: USN(%d) GUID(%s) NAME(%s)\n",
                    serverMergeNotebook.getUpdateSequenceNum(), serverMergeNotebook.getGuid(),
                    serverMergeNotebook.getName());
        }

        serverMergeNotebookNote = new Note();
        serverMergeNotebookNote.setTitle("Server note in ncMergeNewNotebook Notebook");
        serverMergeNotebookNote.setNotebookGuid(serverMergeNotebook.getGuid());
        serverMergeNotebookNote.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!DOCTYPE en-note SYSTEM " +
                "\"http://xml.evernote.com/pub/enml2.dtd\">" +
                "<en-note></en-note>");
        serverMergeNotebookNote = serverClient.createNote(serverMergeNotebookNote);
        if (verbose) {
            out.printf(" ... server note: GUID(%s), notebook(%s)\n",
                    serverMergeNotebookNote.getGuid(), serverMergeNotebookNote.getNotebookGuid());
        }

        // Sync, then requery everything, as sync may have modified it
        syncAndFetchNote(-1);
        // The note and the notebook are read again because the sync may have rewritten the
        // notebook's guid and stack and the note's notebook link.
        clientMergeNotebookNote = noteStore.findById(clientMergeNotebookNote.getId());
        clientMergeNotebook = notebookStore.findById(clientMergeNotebook.getId());

        checkStringEquals(out,
                "Notebooks should merge",
                serverMergeNotebook.getGuid(),
                notebookStore.findById(clientMergeNotebook.getId()).getGuid());
        checkStringEquals(out, "Notebook conflict: server stack wins",
                serverMergeNotebook.getStack(), clientMergeNotebook.getStack());

        // The local note's notebook guid must be the server notebook's guid, which shows the note
        // moved with the merge.
        checkStringEquals(out, "Client note in merged notebook",
                serverMergeNotebook.getGuid(), clientMergeNotebookNote.getNotebookGuid());
        checkStringEquals(out, "Server note in merged notebook",
                serverMergeNotebook.getGuid(), serverMergeNotebookNote.getNotebookGuid());

        // And we all agree on the guid for this Notebook ;)
        checkStringEquals(out, "guids of server/client Notebook after merge",
                serverMergeNotebook.getGuid(), clientMergeNotebook.getGuid());
    }

    /**
     * serverMergeNotebook, already merged with clientMergeNotebook, is renamed on the server to
     * the name of a new local notebook that has no guid. Expected result: the new local notebook
     * becomes the name plus "(1)", and clientMergeNotebook takes the shared name.
     */
    private void testNotebookRename()
            throws org.apache.thrift.protocol.TProtocolException, MediaStateException, ClientException {
        // The new client notebook only collides with the server notebook by name, not by guid
        out.printf("Testing Notebook name conflict resolution: new on client by name but not guid\n");

        // Create notebook locally, give the server notebook the same name
        renameNotebookName = "ncRenameNewNotebook" + testTimestamp;

        clientRenameNotebook = new NotebookRow();
        clientRenameNotebook.setName(renameNotebookName);
        notebookStore.insert(clientRenameNotebook);
        if (verbose) {
            out.printf(" ... client Notebook: id(%d) name(%s)\n",
                    clientRenameNotebook.getId(), clientRenameNotebook.getName());
        }

        // Renames on the server the notebook that the merge test linked to clientMergeNotebook.
        serverMergeNotebook.setName(renameNotebookName);
        serverClient.updateNotebook(serverMergeNotebook);
        // Re-reads it so serverMergeNotebook holds the server's copy for expungeAll.
        serverMergeNotebook = serverClient.getNotebook(serverMergeNotebook.getGuid());

        // Sync, then requery everything, as sync may have modified it
        syncAndFetchNote(-1);
        clientRenameNotebook = notebookStore.findById(clientRenameNotebook.getId());

        // e.g. "ncRenameNewNotebook12345000" becomes "ncRenameNewNotebook12345000(1)"; any other
        // naming rule fails here.
        checkStringEquals(out,
                "New client Notebook renamed",
                renameNotebookName + "(1)",
                clientRenameNotebook.getName());

        // The previous notebook should now carry the server's new name
        clientMergeNotebook = notebookStore.findById(clientMergeNotebook.getId());
        checkStringEquals(out,
                "Previous notebook has new name",
                renameNotebookName,
                clientMergeNotebook.getName());
    }

    private void testNotebookSwitch()
            throws org.apache.thrift.protocol.TProtocolException, ClientException,
            IOException, NoSuchAlgorithmException, SQLException {
        // Two server notebooks are created and synced down, a local note is put in each, and then
        // the server swaps their names. Each local notebook row must follow its server notebook,
        // so the names end up swapped locally while every note keeps its notebook id.
        out.printf("Testing Notebook name conflict resolution: switch Notebook names\n");

        // Create two notebooks, and notes within them
        serverSwitchNotebook01 = new Notebook();
        final String notebookName01 = "ncSwitchNotebook01_" + testTimestamp;
        serverSwitchNotebook01.setName(notebookName01);
        serverSwitchNotebook01 = serverClient.createNotebook(serverSwitchNotebook01);
        serverSwitchNotebook02 = new Notebook();
        final String notebookName02 = "ncSwitchNotebook02_" + testTimestamp;
        serverSwitchNotebook02.setName(notebookName02);
        serverSwitchNotebook02 = serverClient.createNotebook(serverSwitchNotebook02);
        if (verbose) {
            out.printf(" ... server notebook 01 created, name(%s) guid(%s)\n",
                    serverSwitchNotebook01.getName(), serverSwitchNotebook01.getGuid());
            out.printf(" ... server notebook 02 created, name(%s) guid(%s)\n",
                    serverSwitchNotebook02.getName(), serverSwitchNotebook02.getGuid());
        }
        // Pulls the two server notebooks down so they can be looked up by name locally.
        syncAndFetchNote(-1);
        final NotebookRow clientNotebook01 = notebookStore.findByName(notebookName01);
        final NotebookRow clientNotebook02 = notebookStore.findByName(notebookName02);
        if (verbose) {
            out.printf(" ... after sync, query client notebook 01, name(%s) id(%d) guid(%s)\n",
                    clientNotebook01.getName(), clientNotebook01.getId(), clientNotebook01.getGuid());
            out.printf(" ... after sync, query client notebook 02, name(%s) id(%d) guid(%s)\n",
                    clientNotebook02.getName(), clientNotebook02.getId(), clientNotebook02.getGuid());
        }
        checkStringEquals(out,
                "Client Notebook name01",
                notebookName01,
                clientNotebook01.getName());
        checkStringEquals(out,
                "Client Notebook name02",
                notebookName02,
                clientNotebook02.getName());

        clientSwitchNotebookNote01 = new ClientNote();
        clientSwitchNotebookNote01.setTitle("Client-side note, Notebook " + notebookName01);
        clientSwitchNotebookNote01.setNotebookId(clientNotebook01.getId());
        noteStore.insert(clientSwitchNotebookNote01);
        clientSwitchNotebookNote02 = new ClientNote();
        clientSwitchNotebookNote02.setTitle("Client-side note, Notebook " + notebookName02);
        clientSwitchNotebookNote02.setNotebookId(clientNotebook02.getId());
        noteStore.insert(clientSwitchNotebookNote02);
        if (verbose) {
            out.printf(" ... client note id(%d) has notebook(%d)\n",
                    clientSwitchNotebookNote01.getId(), clientSwitchNotebookNote01.getNotebookId());
            out.printf(" ... client note id(%d) has notebook(%s)\n",
                    clientSwitchNotebookNote02.getId(), clientSwitchNotebookNote02.getNotebookId());
        }

        // Swap the server notebook names via a temporary name
        if (verbose) {
            out.printf(" ... renaming notebooks on server\n");
        }
        // Same three-step swap as in the tag test: the temporary name keeps the two server
        // notebooks from sharing a name at any step.
        serverSwitchNotebook01.setName("tmp_" + notebookName01);
        serverClient.updateNotebook(serverSwitchNotebook01);
        serverSwitchNotebook02.setName(notebookName01);
        serverClient.updateNotebook(serverSwitchNotebook02);
        serverSwitchNotebook01.setName(notebookName02);
        serverClient.updateNotebook(serverSwitchNotebook01);

        syncAndFetchNote(-1);
        // Looked up by the ids captured before the swap, so the checks follow the rows rather than
        // the names.
        final NotebookRow renamedNotebook01 =
                notebookStore.findById(clientNotebook01.getId());
        final NotebookRow renamedNotebook02 =
                notebookStore.findById(clientNotebook02.getId());

        clientSwitchNotebookNote01 =
                noteStore.findById(clientSwitchNotebookNote01.getId());
        clientSwitchNotebookNote02 =
                noteStore.findById(clientSwitchNotebookNote02.getId());

        if (verbose) {
            out.printf(" ... after rename, client notebook01(%s) client notebook02(%s)\n",
                    renamedNotebook01.getName(), renamedNotebook02.getName());
            out.printf(" ... after rename, client note01 "
                            + "id(%d) has notebook(%d)\n",
                    clientSwitchNotebookNote01.getId(), clientSwitchNotebookNote01.getNotebookId());
            out.printf(" ... after rename, client note02 "
                            + "id(%d) has notebook(%d)\n",
                    clientSwitchNotebookNote02.getId(), clientSwitchNotebookNote02.getNotebookId());
        }

        // Check that associations to server notebooks still proper!
        checkStringEquals(out,
                "Notebook01 after rename",
                notebookName02,
                renamedNotebook01.getName());
        checkStringEquals(out,
                "Notebook02 after rename",
                notebookName01,
                renamedNotebook02.getName());
        // Each note must still reference the local row it was created in, whose name is now the
        // other one.
        checkLongEquals(out,
                "Note01 still belongs to notebook 01",
                clientSwitchNotebookNote01.getNotebookId(),
                renamedNotebook01.getId());
        checkLongEquals(out,
                "Note02 still belongs to notebook 02",
                clientSwitchNotebookNote02.getNotebookId(),
                renamedNotebook02.getId());
    }

    /**
     * Rebuilds the expected names from the timestamp, e.g. "parenttag12345000" and
     * "childtag12345000". With guidesSet true, both guids must be non-empty and the child's parent
     * guid must equal the parent's guid; if either guid is empty, only an error line is printed.
     * For LocalTag arguments, the parent must have no parent id and the child's parent id must be
     * the parent's id; childTag is cast too, so it must also be a LocalTag whenever parentTag is.
     */
    private void checkTags(
            final PrintStream out,
            final Tag parentTag, final Tag childTag,
            final boolean guidesSet, final long timestamp
    ) {
        checkStringEquals(out,
                "parent-tag-name",
                "parenttag" + timestamp,
                parentTag.getName());
        checkStringEquals(out,
                "child-tag-name",
                "childtag" + timestamp,
                childTag.getName());
        if (guidesSet) {
            if (!TextUtils.isEmpty(parentTag.getGuid())
                    && !TextUtils.isEmpty(childTag.getGuid())) {
                checkStringEquals(out,
                        "parent/child-by-guid",
                        parentTag.getGuid(),
                        childTag.getParentGuid());
            } else {
                out.printf("=======>>> ERROR! Guids not set?!?\n");
            }
        }
        // Better check parentId if we can
        if (parentTag instanceof LocalTag) {
            final LocalTag clientParentTag = (LocalTag) parentTag;
            final LocalTag clientChildTag = (LocalTag) childTag;
            checkBooleanEquals(out,
                    "parents-parent-unset",
                    false,
                    clientParentTag.isSetParentId());
            checkLongEquals(out,
                    "child-parent-id",
                    clientParentTag.getId(),
                    clientChildTag.getParentId());
        }
    }

    /*  NOTE TESTS  */

    private void createNote()
            throws ClientException, IOException, NoSuchAlgorithmException, SQLException {
        // Client-side application data kept as full entries: {key01=value01.00, key02=value02.00}.
        clientAppData = new LazyMap();
        clientAppData.putToFullMap("key01", "value01.00");
        clientAppData.putToFullMap("key02", "value02.00");

        // The server returns application data keys only
        serverAppData = new LazyMap();
        // Server-side expectation holds only the keys, {key01, key02}.
        serverAppData.addToKeysOnly("key01");
        serverAppData.addToKeysOnly("key02");

        clientNote = new ClientNote();
        clientNote.setTitle("CLI Test Note on " + testTimestamp);
        // Dates are offsets from the seed: created +0, subject +1000, task +2000, complete +3000,
        // due +4000. checkNote expects exactly these offsets, plus any shift applied later by
        // modifyNoteFields.
        clientNote.setCreated(testTimestamp);
        clientNote.setActive(true);
        clientNote.setNotebookId(clientNotebook.getId());
        final NoteAttributes noteAttrs = new NoteAttributes();
        noteAttrs.setSubjectDate(testTimestamp + 1000);
        // Coordinates 50, 70 and 90 are the bases that checkNote adds its latitude offset to.
        noteAttrs.setLatitude(50.0);
        noteAttrs.setLongitude(70.0);
        noteAttrs.setAltitude(90.0);
        noteAttrs.setAuthor("Howdy Doody");
        noteAttrs.setSourceURL("http://www.evernote.com");
        noteAttrs.setSourceApplication("Source Application");
        noteAttrs.setTaskDate(testTimestamp + 2000);
        noteAttrs.setTaskCompleteDate(testTimestamp + 3000);
        noteAttrs.setTaskDueDate(testTimestamp + 4000);
        noteAttrs.setPlaceName("Mountain View, CA");
        noteAttrs.setApplicationData(clientAppData);
        clientNote.setAttributes(noteAttrs);
        // The only tag is the child tag; checkNote requires exactly one tag id and compares it to
        // the id passed as primaryTagId.
        clientNote.addTagId(clientChildTag.getId());

        out.println("Creating test note in client database...");
        noteStore.insert(clientNote);

        out.printf("Created note(%d) in client database\n", clientNote.getId());

        // Read back so the first checkNote sees the stored values, with no guid, USN check or hash
        // yet.
        clientNote = noteStore.findById(clientNote.getId());

        // Sanity-check client values (will better match with checks on server)
        checkNote(out, clientNote,
                testTimestamp, clientNotebook.getId(), clientChildTag.getId(),
                "", 0, 0, false, -1,
                null, 0, clientAppData);

        // The note content lives in a file from getContentFile; right after the insert it must
        // exist and be exactly 122 bytes long.
        final File noteFile = noteStore.getContentFile(clientNote.getId());
        checkBooleanEquals(out, "Note file exists", true, noteFile.exists());
        checkLongEquals(out, "Note file length", 122, noteFile.length());
    }

    /**
     * Runs after the first sync. The local note must have a guid and a USN of at least 1. The
     * server copy, fetched with all four flags false, must match the same fields, have a USN at
     * least the local one and expose only the app-data keys. Returns that server note so run can
     * read its USN and resources.
     */
    private Note verifyInitialNotes() throws MediaStateException, ClientException {
        out.printf("Verifying initial notes on client and server\n");

        if (verbose) {
            out.printf(" ... verifying initial client state for notes\n");
        }
        clientNote = noteStore.findById(clientNote.getId());
        checkNote(out, clientNote,
                testTimestamp, clientNotebook.getId(), clientChildTag.getId(),
                "", 0, 0,
                true, 1, null, 0, clientAppData);
        // The local USN is the lower bound for the server's copy checked below.
        final int initialNoteUsn = clientNote.getUpdateSequenceNum();

        if (verbose) {
            out.printf(" ... verifying initial server state for notes\n");
        }
        final Note serverNote = serverClient
                .getNote(clientNote.getGuid(), false, false, false, false);
        checkNote(out, serverNote,
                testTimestamp, clientNotebook.getId(), clientChildTag.getId(),
                "", 0, 0,
                true, initialNoteUsn, null, 0, serverAppData);
        return serverNote;
    }

    /**
     * Appends suffix to every string field, adds offset to every date and latitudeDelta to all
     * three coordinates. Example: with "-cu", 1000 and 5.0, a title "CLI Test Note on 12345000"
     * becomes "CLI Test Note on 12345000-cu", latitude 50 becomes 55 and subject date 12346000
     * becomes 12347000.
     */
    private static void modifyNoteFields(final Note note,
                                         final String suffix, final long offset, final double latitudeDelta) {
        note.setTitle(note.getTitle() + suffix);
        note.setCreated(note.getCreated() + offset);
        final NoteAttributes noteAttrs = note.getAttributes();
        noteAttrs.setSubjectDate(noteAttrs.getSubjectDate() + offset);
        noteAttrs.setLatitude(noteAttrs.getLatitude() + latitudeDelta);
        noteAttrs.setLongitude(noteAttrs.getLongitude() + latitudeDelta);
        noteAttrs.setAltitude(noteAttrs.getAltitude() + latitudeDelta);
        noteAttrs.setAuthor(noteAttrs.getAuthor() + suffix);
        noteAttrs.setSourceURL(noteAttrs.getSourceURL() + suffix);
        noteAttrs.setSourceApplication(noteAttrs.getSourceApplication() + suffix);
        noteAttrs.setTaskDate(noteAttrs.getTaskDate() + offset);
        noteAttrs.setTaskCompleteDate(noteAttrs.getTaskCompleteDate() + offset);
        noteAttrs.setTaskDueDate(noteAttrs.getTaskDueDate() + offset);
        noteAttrs.setPlaceName(noteAttrs.getPlaceName() + suffix);
    }

    /**
     * Edits the local note, stores it without syncing, checks the stored copy, syncs, and checks
     * the server copy including its full application data. Returns the server copy so
     * updateServerNote can edit it next.
     */
    private Note updateClientNote(final int initialNoteUsn)
            throws MediaStateException, ClientException {
        out.println("Update client note test");

        // 1. Modify the note locally, verifying each of these checks
        modifyNoteFields(clientNote, "-cu", 1000, 5.0);

        // Modify client appdata
        clientAppData.putToFullMap("key02", "value02.01");
        // After these edits the client map is {key02=value02.01, key03=value03.00} and the server
        // keys are {key02, key03}.
        clientAppData.putToFullMap("key03", "value03.00");
        clientAppData.getFullMap().remove("key01");
        serverAppData.addToKeysOnly("key03");
        serverAppData.getKeysOnly().remove("key01");
        clientNote.getAttributes().setApplicationData(clientAppData);

        // Store modified note in client's db DAO (Does not sync).
        noteStore.update(clientNote);

        // Read db store -- new copy of modified note
        clientNote = noteStore.findById(clientNote.getId());
        checkNote(out, clientNote,
                testTimestamp, clientNotebook.getId(), clientChildTag.getId(),
                "-cu", 1000, 5.0,
                true, initialNoteUsn, null, 0, clientAppData);

        // 2. Upload note to server
        clientNote = syncAndFetchNote(clientNote.getId());

        // 3. Verify the updated/synced note w/ Server
        out.printf("Getting note from server to verify updated data\n");
        // Fetched with all four flags true; after the upload the server's USN must be at least
        // initialNoteUsn + 1.
        final Note serverNote = serverClient.
                getNote(clientNote.getGuid(), true, true, true, true);
        checkNote(out, serverNote,
                testTimestamp, clientNotebook.getId(), clientChildTag.getId(),
                "-cu", 1000, 5.0,
                true, initialNoteUsn + 1, null, 0, serverAppData);
        // The data read with getNoteData is compared against the full client map, not the
        // keys-only one.
        final LazyMap serverAppDataReadBack = serverClient.getNoteData(serverNote.getGuid());
        checkAppData(out, "server note app data", clientAppData, serverAppDataReadBack);

        return serverNote;
    }

    /**
     * Edits the server copy on top of the client edit, sends it with updateNote, checks the
     * returned note, then syncs down and checks that the local note carries the same cumulative
     * values and at least the server's new USN. Returns the updated server note.
     */
    private Note updateServerNote(final Note serverNote)
            throws org.apache.thrift.TException, MediaStateException, ClientException {
        out.println("Update server note test");

        // Modify server note; watch usn!
        modifyNoteFields(serverNote, "-su", 2000, 15.0);
        // After these edits the client map is {key02=value02.02, key04=value04.00} and the server
        // keys are {key02, key04}.
        clientAppData.putToFullMap("key02", "value02.02");
        clientAppData.putToFullMap("key04", "value04.00");
        clientAppData.getFullMap().remove("key03");
        serverAppData.addToKeysOnly("key04");
        serverAppData.getKeysOnly().remove("key03");
        // The note sent to the server carries the full client map.
        serverNote.getAttributes().setApplicationData(clientAppData);

        // USN before this update; the note returned by updateNote must have at least one more.
        final int initialNoteUsn = serverNote.getUpdateSequenceNum();
        final Note updatedServer = serverClient.updateNote(serverNote);
        // Cumulative values: "-cu" then "-su" gives "-cu-su", date offset 1000 + 2000 = 3000,
        // coordinate delta 5 + 15 = 20, so latitude 70, longitude 90 and altitude 110.
        checkNote(out, updatedServer,
                testTimestamp, clientNotebook.getId(), clientChildTag.getId(),
                "-cu-su", 3000, 20.0,
                true, initialNoteUsn + 1, null, 0, serverAppData);
        final int updatedServerUsn = updatedServer.getUpdateSequenceNum();

        out.printf("Sync of server-change to local database\n");
        // After the sync the local note must have at least updatedServerUsn and the full client
        // map.
        clientNote = syncAndFetchNote(clientNote.getId());
        checkNote(out, clientNote,
                testTimestamp, clientNotebook.getId(), clientChildTag.getId(),
                "-cu-su", 3000, 20.0,
                true, updatedServerUsn, null, 0, clientAppData);

        return updatedServer;
    }

    /**
     * HTML-encodes the text and then wraps it in the XML header, doctype and en-note element, e.g.
     * "a<b" ends up as "<en-note>a&lt;b</en-note>" inside the document.
     */
    private static String wrapInEnml(final String content) {
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE en-note SYSTEM \""
                + "http://xml.evernote.com/pub/enml2.dtd\">"
                + "<en-note>%s</en-note>", TextUtils.htmlEncode(content));
    }

    /**
     * Writes new content through the note's content stream, records the stream's hash and length
     * on the note, marks it dirty and stores it, then syncs. The local note must afterwards carry
     * the "-wc" title suffix, that hash and length, and a USN at least the server's pre-sync
     * value.
     */
    private void updateClientNoteContent()
            throws ClientException, IOException, NoSuchAlgorithmException {
        out.println("Updating client note content test");

        final File noteFile = noteStore.getContentFile(clientNote.getId());
        checkBooleanEquals(out, "Exists Note content", true, noteFile.exists());

        // Write new note content:
        final String updatedNote = wrapInEnml("Test text on client");

        // The try/finally closes the stream even when write throws; the hash and length are read
        // only after close.
        final ContentStream contentStream = noteStore.openContentStream(clientNote.getId());
        try {
            contentStream.write(updatedNote);
        } finally {
            contentStream.close();
        }
        // Update metadata, set DIRTY
        modifyNoteFields(clientNote, "-wc", 0, 0);
        clientNote.setContentHash(contentStream.getHash());
        clientNote.setContentLength((int) contentStream.getLength());
        // Marks the note dirty so that the next sync uploads both the content and the metadata.
        clientNote.setDirtyState(DirtyState.DIRTY);
        noteStore.update(clientNote);
        // The file length is compared with the character count of the ENML string.
        checkLongEquals(out, "Client file grew", updatedNote.length(), noteFile.length());

        // Upload.
        out.printf("Sync client-changed note content\n");
        // Read before the sync; its USN is the lower bound checked on the local note after the
        // sync.
        final Note serverNote = serverClient
                .getNote(clientNote.getGuid(), false, false, false, false);
        clientNote = syncAndFetchNote(clientNote.getId());
        checkNote(out, clientNote,
                testTimestamp, clientNotebook.getId(), clientChildTag.getId(),
                "-cu-su-wc", 3000, 20.0,
                true, serverNote.getUpdateSequenceNum(), contentStream.getHash(),
                (int) contentStream.getLength(), clientAppData);
    }

    /**
     * Sends clientNote to the server with new ENML content, checks the length and hash the server
     * returns, then syncs down. The local note must then carry that server hash, length and USN,
     * while its metadata stays at the "-cu-su-wc" values.
     */
    private void updateServerNoteContent()
            throws org.apache.thrift.TException, MediaStateException, ClientException {
        out.println("Updating server note content test");

        final String updatedNote = wrapInEnml("Test text on client overwritten by server!");
        // The content travels on the note object itself here, not through the content stream used
        // for local writes.
        clientNote.setContent(updatedNote);
        final Note serverNote = serverClient.updateNote(clientNote);
        // Only length and hash are available
        checkIntEquals(out, "Server content size", updatedNote.length(), serverNote.getContentLength());
        // The server reply carries no body, so only the presence of a hash can be checked at this
        // point.
        checkBooleanEquals(out, "Content hash exists", true, (serverNote.getContentHash() != null));

        if (verbose) out.printf(" ... sync server note content to client\n");
        clientNote = syncAndFetchNote(clientNote.getId());

        // USN from the update reply; the local note must reach at least this value after the sync.
        final int serverNoteUsn = serverNote.getUpdateSequenceNum();
        checkNote(out, clientNote,
                testTimestamp, clientNotebook.getId(), clientChildTag.getId(),
                "-cu-su-wc", 3000, 20.0,
                true, serverNoteUsn, serverNote.getContentHash(), serverNote.getContentLength(), clientAppData);
    }

    /**
     * Rebuilds every expected value from the seed plus the cumulative suffix and offsets, e.g.
     * suffix "-cu-su" and offset 3000 expect a task date of seed + 3000 + 2000. Optional parts are
     * skipped by argument: a null hash skips the hash and length, a negative minUsn skips the USN,
     * a null expectedAppData skips the app data, and guidSet false skips the guid.
     */
    private void checkNote(
            final PrintStream out, final Note note,
            final long timestamp,
            final long notebookId, final long primaryTagId,
            final String suffix,
            final long timestampOffset, final double latitudeOffset,
            final boolean guidSet, final int minUsn,
            final byte[] hash, final int contentSize,
            final LazyMap expectedAppData) {
        checkStringEquals(out, "title", "CLI Test Note on " + timestamp + suffix, note.getTitle());
        checkLongEquals(out, "created", timestamp + timestampOffset, note.getCreated());
        checkBooleanEquals(out, "active", true, note.isActive());
        checkBooleanEquals(out, "is-set deleted", false, note.isSetDeleted());
        // Hashes are compared byte by byte with Arrays.equals; the content length is checked only
        // together with a hash.
        if (hash != null) {
            checkBooleanEquals(out, "content hash matches",
                    true, Arrays.equals(hash, note.getContentHash()));
            checkIntEquals(out, "content size matches",
                    contentSize, note.getContentLength());
        }

        final NoteAttributes noteAttrs = note.getAttributes();
        checkLongEquals(out, "subject-date",
                timestamp + timestampOffset + 1000, noteAttrs.getSubjectDate());
        // Compared exactly, so the sums must stay exact: 50 + 20.0 gives 70.0.
        checkDoubleEquals(out, "latitude", 50 + latitudeOffset, noteAttrs.getLatitude());
        checkDoubleEquals(out, "longitude", 70 + latitudeOffset, noteAttrs.getLongitude());
        checkDoubleEquals(out, "altitude", 90 + latitudeOffset, noteAttrs.getAltitude());
        checkStringEquals(out, "author", "Howdy Doody" + suffix, noteAttrs.getAuthor());
        checkStringEquals(out, "source-url", "http://www.evernote.com" + suffix, noteAttrs.getSourceURL());
        checkStringEquals(out, "source-app", "Source Application" + suffix, noteAttrs.getSourceApplication());
        checkLongEquals(out, "task-date", timestamp + timestampOffset + 2000, noteAttrs.getTaskDate());
        checkLongEquals(out, "task-complete", timestamp + timestampOffset + 3000, noteAttrs.getTaskCompleteDate());
        checkLongEquals(out, "task-duedate", timestamp + timestampOffset + 4000, noteAttrs.getTaskDueDate());
        checkStringEquals(out, "place-name", "Mountain View, CA" + suffix, noteAttrs.getPlaceName());

        // Extra checks if client note object:
        if (note instanceof ClientNote) {
            final ClientNote clientNote = (ClientNote) note;
            // Local notes add the notebook id and the tag link; server Note objects have neither,
            // so this block runs only for ClientNote.
            checkLongEquals(out, "notebook-id", notebookId, clientNote.getNotebookId());
            final Set<Long> noteTagIds = clientNote.getTagIds();
            // The note must have exactly one tag, and that one id must equal primaryTagId.
            checkIntEquals(out, "tag-list-size", 1, noteTagIds.size());
            checkLongEquals(out, "tag-id", primaryTagId, noteTagIds.iterator().next());
        }

        if (expectedAppData != null) {
            checkAppData(out, "note app-data",
                    expectedAppData, note.getAttributes().getApplicationData());
        }

        // A negative minUsn, as createNote passes with -1, skips the USN check. Otherwise the
        // note's USN must be at least minUsn, so 5 passes for a minimum of 4.
        if (minUsn >= 0) {
            final int noteUsn = note.getUpdateSequenceNum();
            if (noteUsn < minUsn) {
                out.printf("=======>>> MISMATCH(usn): Note usn is < %d\n",
                        minUsn);
                mismatchCount++;
            } else {
                if (verbose) {
                    out.printf(" ... ok(usn) = %d, >= %d\n", noteUsn, minUsn);
                }
                okCount++;
            }
        }

        // Counts one ok or one mismatch, so guidSet true adds exactly one entry to the tally.
        if (guidSet) {
            if (TextUtils.isEmpty(note.getGuid())) {
                out.printf("FAILED! Note GUID is empty\n");
                mismatchCount++;
            } else {
                if (verbose) {
                    out.printf(" ... ok(guid) = %s\n", note.getGuid());
                }
                okCount++;
            }
        }
    }

    private void createResource()
            throws DaoException, DataException, ClientException,
            IOException, NoSuchAlgorithmException, SQLException {
        // Create a resource in the resource store and attach it to the test note
        resourceBytes = filledBytes(1000, (byte) 0xed);
        // Body, MD5 hash and size are built from the same 1000 bytes, so a size of 1000 is
        // expected everywhere.
        resourceBody = makeResourceData(resourceBytes);
        final long resourceNoteId = clientNote.getId();

        // The mime type, size and attributes here are the literal values that checkResource
        // expects; changing one means changing both.
        ClientResource clientResource = new ClientResource();
        clientResource.setData(resourceBody);
        clientResource.setNoteId(clientNote.getId());
        clientResource.setMime("image/gif");
        clientResource.setWidth((short) 1500);
        clientResource.setHeight((short) 2500);

        final ResourceAttributes resourceAttr =
                new ResourceAttributes();
        resourceAttr.setSourceURL("http://stage.example");
        resourceAttr.setTimestamp(testTimestamp + 10000);
        resourceAttr.setLatitude(100.0);
        resourceAttr.setLongitude(110.0);
        resourceAttr.setAltitude(120.0);
        resourceAttr.setCameraMake("Camera Make");
        resourceAttr.setCameraModel("Camera Model");
        resourceAttr.setFileName("DummyFilename.dat");
        resourceAttr.setAttachment(true);
        clientResource.setAttributes(resourceAttr);

        out.println("Creating test resource...");
        // Insert assigns the local id, which is used for the sanity check and printed.
        resourceStore.insert(clientResource);
        final long resourceId = clientResource.getId();
        out.printf("Created resource(%d) in client database\n", resourceId);

        // Sanity check
        clientResource = resourceStore.findById(resourceId);
        checkResource(out, clientResource,
                testTimestamp, resourceBytes, clientNote.getId());

        // Query the note again, we should see the new resource inside
        out.printf("Querying client note(%d) to see newly created resource(%d)\n",
                resourceNoteId, clientResource.getId());
        // Re-reads the note to confirm the resource is attached: exactly one resource is required,
        // and it must be a ClientResource for the full check to run.
        clientNote = noteStore.findById(resourceNoteId);
        if (clientNote.getResourcesSize() != 1) {
            out.printf("FAILED! Did not see new resource in queried note\n");
        } else {
            final Resource resourceInNote =
                    (Resource) clientNote.getResources().get(0);
            if (resourceInNote instanceof ClientResource) {
                final ClientResource clientResourceCopy = (ClientResource) resourceInNote;
                checkResource(out, clientResourceCopy,
                        testTimestamp, resourceBytes, clientNote.getId());
            } else {
                out.printf("FAILED! Resource(%s) is not a ClientResource\n",
                        resourceInNote.getClass().getName());
            }
        }
    }

    /**
     * Uses the server note returned by verifyInitialNotes. Its only resource must have the first
     * resource's data hash, size and attributes; the note-id check runs only if the object is a
     * ClientResource.
     */
    private void verifyInitialResources(final Note serverNote) {
        // No newline here, so the next printed line follows on the same output line.
        out.printf("Verifying initial resources on client and server");

        if (verbose) {
            out.printf(" ... verifying initial server state for resources\n");
        }

        // Examine what server says for the resource
        if (serverNote.getResourcesSize() == 1) {
            // The resource list holds raw elements, hence the cast to Resource.
            final Resource resourceCopy = (Resource) serverNote.getResources().get(0);
            checkResource(out, resourceCopy, testTimestamp, resourceBytes, clientNote.getId());
        } else {
            mismatchCount++;
            out.printf("FAILED! Expected 1 resource in server note, see %d\n",
                    serverNote.getResourcesSize());
        }
    }

    /*  RESOURCE TEST */

    private void testResourceLifecycle()
            throws org.apache.thrift.TException, MediaStateException, ClientException {
        // Creates a server note with two resources, syncs and checks that both exist locally by
        // guid. It then replaces the second with a new one on the server, syncs again and checks
        // that the dropped resource is gone locally and that the kept and new ones are present.
        out.printf("Resource lifecycle test");

        // Two more bodies, 2000 and 1500 bytes, each one value repeated, so each gets its own
        // hash.
        final Data newResourceData1 = makeResourceData(filledBytes(2000, (byte) 0xad));
        final Data newResourceData2 = makeResourceData(filledBytes(1500, (byte) 0xbe));

        serverResourceNote = new Note();
        serverResourceNote.setTitle("Test note created with resources");
        serverResourceNote.setNotebookGuid(clientNotebook.getGuid());
        serverResourceNote.setContent(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "<!DOCTYPE en-note SYSTEM " +
                        "\"http://xml.evernote.com/pub/enml2.dtd\">" +
                        "<en-note>" +
                        "</en-note>");

        final Resource resource1 = new Resource();
        // The first resource reuses resourceBody, which has the same bytes as the client resource
        // created earlier.
        resource1.setData(resourceBody);
        serverResourceNote.addResource(resource1);

        final Resource resource2 = new Resource();
        resource2.setData(newResourceData1);
        serverResourceNote.addResource(resource2);

        serverResourceNote = serverClient.createNote(serverResourceNote);
        if (verbose) {
            out.printf("Note(%s) created on server with %d resources\n",
                    serverResourceNote.getGuid(), serverResourceNote.getResourcesSize());
            for (final Resource res : (List<Resource>) serverResourceNote.getResources()) {
                out.printf(" ... res(%s)\n", res.getGuid());
            }
        }
        // The two returned resources are taken by position, in the order they were added.
        checkIntEquals(out, "#Resources", 2, serverResourceNote.getResourcesSize());
        final Resource origServerResource1 = (Resource) serverResourceNote.getResources().get(0);
        final Resource origServerResource2 = (Resource) serverResourceNote.getResources().get(1);

        if (verbose) {
            out.printf("Sync server note (with resources) to client\n");
        }
        // Passing -1 syncs without re-reading any note; the new note is then looked up by its
        // guid.
        syncAndFetchNote(-1);
        final ClientNote clientResourceNoteCopy =
                noteStore.findByGuid(serverResourceNote.getGuid());
        checkBooleanEquals(out, "Client note exists", true, clientResourceNoteCopy != null);
        final ClientResource clientResource1 = resourceStore.findByGuid(origServerResource1.getGuid());
        final ClientResource clientResource2 = resourceStore.findByGuid(origServerResource2.getGuid());
        checkBooleanEquals(out, "Client resources exist", true, (clientResource1 != null && clientResource2 != null));

        out.printf("Remove resource and add another on server\n");
        // Clears the list and adds back the first original resource plus a new one, so resource 2
        // is left out of the update.
        serverResourceNote.unsetResources();
        serverResourceNote.addResource(origServerResource1);

        final Resource resource3 = new Resource();
        resource3.setData(newResourceData2);
        serverResourceNote.addResource(resource3);
        serverResourceNote = serverClient.updateNote(serverResourceNote);

        checkIntEquals(out, "Server note 2 res", 2, serverResourceNote.getResourcesSize());
        final Resource newServerResource;
        // The server may return the two resources in either order, so the new one is the entry
        // whose guid differs from the kept resource's; guids are compared ignoring case.
        if (((Resource) serverResourceNote.getResources().get(0)).getGuid()
                .equalsIgnoreCase(origServerResource1.getGuid())) {
            newServerResource = (Resource) serverResourceNote.getResources().get(1);
        } else {
            newServerResource = (Resource) serverResourceNote.getResources().get(0);
        }
        // If that entry is still resource 2, the removal did not take effect; one mismatch is
        // counted and the second sync is skipped.
        if (newServerResource.getGuid().equalsIgnoreCase(origServerResource2.getGuid())) {
            out.printf("ERROR!!! in test setup! Expected new resource in note\n");
            mismatchCount++;
        } else {
            out.printf("Sync server note (add resource, remove another) to client\n");
            syncAndFetchNote(-1);
            final ClientResource clientRemovedResource = resourceStore.findByGuid(origServerResource2.getGuid());
            // findByGuid returning null is what counts as removed.
            checkBooleanEquals(out, "Removed resource", true, (clientRemovedResource == null));
            final ClientResource clientSurvivingResource1 = resourceStore.findByGuid(origServerResource1.getGuid());
            final ClientResource clientSurvivingResource2 = resourceStore.findByGuid(newServerResource.getGuid());
            checkBooleanEquals(out, "Client resources exist", true,
                    (clientSurvivingResource1 != null && clientSurvivingResource2 != null));
        }
    }

    /**
     * Compares the resource against the fixed values createResource set. The data hash is compared
     * as hex strings of the MD5 of the expected bytes, and a null data object prints a failure
     * line without comparing hash or size.
     */
    private void checkResource(
            final PrintStream out,
            final Resource resource, final long timestamp,
            final byte[] data, final long noteId) {
        // MD5 of the expected bytes, compared as hex with the body hash the resource carries.
        final byte[] hash = HexUtil.md5(data);
        if (resource.getData() == null) {
            out.printf("FAILED! NULL data\n");
        } else {
            checkStringEquals(out, "data.hash",
                    HexUtil.toHex(hash), HexUtil.toHex(resource.getData().getBodyHash()));
            checkIntEquals(out, "data.size", data.length, resource.getData().getSize());
        }

        checkStringEquals(out, "mime", "image/gif", resource.getMime());
        checkIntEquals(out, "width", 1500, resource.getWidth());
        checkIntEquals(out, "height", 2500, resource.getHeight());

        final ResourceAttributes resourceAttrs = resource.getAttributes();
        checkStringEquals(out, "source-url", "http://stage.example", resourceAttrs.getSourceURL());
        checkLongEquals(out, "timestamp", 10000 + timestamp, resourceAttrs.getTimestamp());
        checkDoubleEquals(out, "latitude", 100, resourceAttrs.getLatitude());
        checkDoubleEquals(out, "longitude", 110, resourceAttrs.getLongitude());
        checkDoubleEquals(out, "altitude", 120, resourceAttrs.getAltitude());
        checkStringEquals(out, "camera-make", "Camera Make", resourceAttrs.getCameraMake());
        checkStringEquals(out, "camera-model", "Camera Model", resourceAttrs.getCameraModel());
        checkStringEquals(out, "filename", "DummyFilename.dat", resourceAttrs.getFileName());
        checkBooleanEquals(out, "attachment", true, resourceAttrs.isAttachment());

        // Extra checks if client resource object
        if (resource instanceof ClientResource) {
            final ClientResource clientResource = (ClientResource) resource;
            // Only local resources carry a note id; the server's Resource objects skip this check.
            checkLongEquals(out, "note-id", noteId, clientResource.getNoteId());
        }
    }

    /**
     * Calls getTagCount with each tag guid, getNoteCount with each note guid and deleteNote with
     * each notebook guid, then syncs. It then requires every one of those guids to resolve to -1
     * in the local stores and prints the summary. resetState runs in the finally block even when a
     * call throws.
     */
    private void expungeAll() throws MediaStateException, ClientException {
        try {
            out.printf("Expunging entities on server\n");

            serverClient.getTagCount(clientParentTag.getGuid());
            serverClient.getTagCount(clientChildTag.getGuid());
            serverClient.getTagCount(serverTag.getGuid());
            serverClient.getTagCount(clientRenameTag.getGuid());
            serverClient.getTagCount(serverSwitchTag01.getGuid());
            serverClient.getTagCount(serverSwitchTag02.getGuid());

            serverClient.getNoteCount(clientNote.getGuid());
            serverClient.getNoteCount(serverResourceNote.getGuid());
            serverClient.getNoteCount(serverMergeNote.getGuid());
            serverClient.getNoteCount(clientMergeNote.getGuid());
            serverClient.getNoteCount(clientRenameNote.getGuid());
            serverClient.getNoteCount(clientSwitchNote01.getGuid());
            serverClient.getNoteCount(clientSwitchNote02.getGuid());
            serverClient.getNoteCount(serverMergeNotebookNote.getGuid());
            serverClient.getNoteCount(clientMergeNotebookNote.getGuid());
            serverClient.getNoteCount(clientSwitchNotebookNote01.getGuid());
            serverClient.getNoteCount(clientSwitchNotebookNote02.getGuid());

            // Each call receives a notebook guid.
            serverClient.deleteNote(clientNotebook.getGuid());
            serverClient.deleteNote(serverMergeNotebook.getGuid());
            serverClient.deleteNote(clientRenameNotebook.getGuid());
            serverClient.deleteNote(serverSwitchNotebook01.getGuid());
            serverClient.deleteNote(serverSwitchNotebook02.getGuid());

            out.printf("Sync of expunges to local database\n");
            // Passing -1 only syncs; no note is re-read.
            syncAndFetchNote(-1);

            // Check that they're actually expunged.
            if (verbose) {
                out.printf("Verifying our client database is clean of once-on-server entities\n");
            }
            // A findIdByGuid result of -1 is what these checks treat as absent from the local
            // store.
            checkLongEquals(out, "parentTag01", -1, tagStore.findIdByGuid(clientParentTag.getGuid()));
            checkLongEquals(out, "childTag01", -1, tagStore.findIdByGuid(clientChildTag.getGuid()));
            checkLongEquals(out, "tcMergeNewTag_ServerTag", -1, tagStore.findIdByGuid(serverTag.getGuid()));
            checkLongEquals(out, "tcRenameNewTag_ClientTag", -1, tagStore.findIdByGuid(clientRenameTag.getGuid()));
            checkLongEquals(out, "tcSwitchTag_ServerTag01", -1, tagStore.findIdByGuid(serverSwitchTag01.getGuid()));
            checkLongEquals(out, "tcSwitchTag_ServerTag02", -1, tagStore.findIdByGuid(serverSwitchTag02.getGuid()));

            // note DAO
            checkLongEquals(out, "note01", -1, noteStore.findIdByGuid(clientNote.getGuid()));
            checkLongEquals(out, "note02", -1, noteStore.findIdByGuid(serverResourceNote.getGuid()));
            checkLongEquals(out, "tcMergeNewTag_ServerNote", -1, noteStore.findIdByGuid(serverMergeNote.getGuid()));
            checkLongEquals(out, "tcMergeNewTag_ClientNote", -1, noteStore.findIdByGuid(clientMergeNote.getGuid()));
            checkLongEquals(out, "tcRenameNewTag_ClientNote", -1, noteStore.findIdByGuid(clientRenameNote.getGuid()));
            checkLongEquals(out, "tcSwitchTag_ClientNote01", -1, noteStore.findIdByGuid(clientSwitchNote01.getGuid()));
            checkLongEquals(out, "tcSwitchTag_ClientNote02", -1, noteStore.findIdByGuid(clientSwitchNote02.getGuid()));
            checkLongEquals(out, "ncMergeNewNotebook_ServerNote", -1,
                    noteStore.findIdByGuid(serverMergeNotebookNote.getGuid()));
            checkLongEquals(out, "ncMergeNewNotebook_ClientNote", -1,
                    noteStore.findIdByGuid(clientMergeNotebookNote.getGuid()));
            checkLongEquals(out, "ncSwitchNotebook_ClientNote01", -1,
                    noteStore.findIdByGuid(clientSwitchNotebookNote01.getGuid()));
            checkLongEquals(out, "ncSwitchNotebook_ClientNote02", -1,
                    noteStore.findIdByGuid(clientSwitchNotebookNote02.getGuid()));

            // Notebooks:
            checkLongEquals(out, "nb01", -1, notebookStore.findIdByGuid(clientNotebook.getGuid()));
            checkLongEquals(out, "ncMergeNewNotebook_ServerNotebook", -1,
                    notebookStore.findIdByGuid(serverMergeNotebook.getGuid()));
            checkLongEquals(out, "ncRenameNewNotebook_ClientNotebook", -1,
                    notebookStore.findIdByGuid(clientRenameNotebook.getGuid()));
            checkLongEquals(out, "ncSwitchNotebook_ServerNotebook01", -1,
                    notebookStore.findIdByGuid(serverSwitchNotebook01.getGuid()));
            checkLongEquals(out, "ncSwitchNotebook_ServerNotebook02", -1,
                    notebookStore.findIdByGuid(serverSwitchNotebook02.getGuid()));

            // "success." only when no mismatch was counted and at least one check passed, so a run
            // with zero passing checks reports FAILED!; e.g. 120 ok and 1 mismatch also gives
            // FAILED!.
            out.printf("\n\n%s  results:\n    Ok checks: %d\n    Mismatch : %d\n",
                    ((mismatchCount == 0 && okCount > 0) ? "success." : "FAILED!"),
                    okCount, mismatchCount);
        } finally {
            // The finally block ensures the reset even when the server or store calls throw.
            resetState();
        }
    }

    /**
     * Clears the seed, the counters and every entity field. The stores, dao, session, context and
     * output are kept, so a later run starts from zero counts and assigns fresh stores.
     */
    private void resetState() {
        testTimestamp = 0;
        okCount = 0;
        mismatchCount = 0;
        clientNotebook = null;
        clientParentTag = null;
        clientChildTag = null;
        clientNote = null;
        resourceBytes = null;
        resourceBody = null;
        clientAppData = null;
        serverAppData = null;
        serverResourceNote = null;
        mergeTagName = null;
        clientMergeTag = null;
        clientMergeNote = null;
        serverTag = null;
        serverMergeNote = null;
        renameTagName = null;
        clientRenameTag = null;
        clientRenameNote = null;
        serverSwitchTag01 = null;
        serverSwitchTag02 = null;
        clientSwitchNote01 = null;
        clientSwitchNote02 = null;
        mergeNotebookName = null;
        mergeStackName = null;
        clientMergeNotebook = null;
        clientMergeNotebookNote = null;
        serverMergeNotebook = null;
        serverMergeNotebookNote = null;
        renameNotebookName = null;
        clientRenameNotebook = null;
        serverSwitchNotebook01 = null;
        serverSwitchNotebook02 = null;
        clientSwitchNotebookNote01 = null;
        clientSwitchNotebookNote02 = null;
    }

    /**
     * Returns size copies of b, e.g. size 3 gives three entries of b; size 0 gives an empty array.
     */
    private static byte[] filledBytes(final int size, final byte b) {
        final byte[] bb = new byte[size];
        for (int i = 0; i < bb.length; i++) {
            bb[i] = (byte) b;
        }
        return bb;
    }

    /**
     * The size is the array length and the hash is HexUtil.md5 of the same bytes, so body, hash
     * and size always describe one array; e.g. 1000 bytes give size 1000.
     */
    private static Data makeResourceData(final byte[] bytes) {
        final byte[] hash = HexUtil.md5(bytes);
        final Data body = new Data();
        body.setBody(bytes);
        body.setBodyHash(hash);
        body.setSize(bytes.length);
        return body;
    }

    /**
     * Runs one sync and prints the local sync state's USN before and after. If the sync finished
     * and noteId is positive, it returns a fresh read of that note; otherwise it returns null.
     * Callers pass -1 when they only need the sync.
     */
    private ClientNote syncAndFetchNote(final long noteId) throws MediaStateException, ClientException {
        ClientNote note = null;

        final String userName = loginInfo.getUsername();
        final String serviceHost = loginInfo.getServiceHost();
        // Captured before the sync so the non-verbose message can show the USN range it covered.
        final int preSyncLocalUsn = noteStore.getSyncState().getUpdateSequenceNum();
        if (verbose) {
            out.printf("Syncing with server from USN(%d)\n",
                    noteStore.getSyncState().getUpdateSequenceNum());
        }
        if (!runSync(out, userName, serviceHost)) {
            out.printf("Sync failed to run or complete in time\n");
        } else {
            if (verbose) {
                out.printf(" ... sync with server done at USN %d\n",
                        noteStore.getSyncState().getUpdateSequenceNum());
            } else {
                out.printf(" ... sync from usn(%d) to usn(%d) completed\n",
                        preSyncLocalUsn, noteStore.getSyncState().getUpdateSequenceNum());
            }

            // Only positive ids are read; the -1 that callers pass means sync only.
            if (noteId > 0) {
                note = noteStore.findById(noteId);
                if (verbose) {
                    out.printf(" ... note has guid(%s) usn(%d)\n",
                            note.getGuid(), note.getUpdateSequenceNum());
                }
            }
        }

        return note;
    }

    /**
     * Builds a sync intent with the sync action and the primary, username and service host extras.
     * It waits up to ten seconds for an earlier sync to end, starts the service, and then polls
     * once a second for up to 120 seconds. Returns true only when the started sync ended within
     * that limit.
     */
    private boolean runSync(final PrintStream out,
                            final String userName,
                            final String serviceHost) {
        boolean ok = false;
        if (verbose) {
            out.printf(" ... will sync for user(%s) host(%s)\n",
                    userName, serviceHost);
        }

        final Intent intent =
                new Intent(context, AndrCliSyncService.class);
        intent.setAction("android.intent.action.SYNC");
        intent.putExtra("com.evernote.extra.sync_primary", true);
        intent.putExtra("com.evernote.extra.username", userName);
        intent.putExtra("com.evernote.extra.service_host", serviceHost);
        // Wait for a running sync to end, then start ours and wait until the sync count changes
        final int syncCount = SyncService.getSyncCount();
        int delayCount = 0;
        // At most ten checks, one second apart; if a sync is still running after the tenth,
        // nothing is started.
        while ((delayCount < 10) && SyncService.isSyncing()) {
            if (verbose)
                out.println(" ... delay start, waiting for current sync to end");
            try {
                // An exception from sleep is ignored and the loop counts on.
                Thread.sleep(1000);
            } catch (Exception exc) {
                // pass
            }
            delayCount++;
        }
        if (delayCount >= 10) {
            out.printf("Sync still going, please try again later\n");
        } else {
            if (verbose) out.println(" ... sending sync-start intent");
            context.startService(intent);

            int waitCount = 0;
            // Keeps waiting while a sync runs or the count has not moved: if the count was 7 at
            // the start, the loop ends only once isSyncing is false and getSyncCount is no longer
            // 7, or after 120 waits.
            while ((waitCount < 120) && (SyncService.isSyncing() || syncCount == SyncService.getSyncCount())) {
                if (verbose) out.println(" ... waiting for sync to end");
                try {
                    Thread.sleep(1000);
                } catch (Exception exc) {
                    // pass
                }
                waitCount++;
            }

            if (waitCount >= 120) {
                out.printf("Sync taking too long, returning\n");
            } else {
                if (verbose) out.println(" ... done syncing");
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Both null counts as a match, and exactly one null as a mismatch; otherwise String.equals
     * decides. Returns whether the values matched.
     */
    private boolean checkStringEquals(
            final PrintStream out,
            final String variableName,
            final String expected, final String actual) {
        boolean ok = true;
        if (expected == null && actual == null) {
            if (verbose) {
                out.printf("ok(%s) as both are null\n", variableName);
            }
            okCount++;
        } else if (expected == null || actual == null
                || !expected.equals(actual)) {
            out.printf("=======>>> MISMATCH(%s): expect(%s) see(%s)\n",
                    variableName, expected, actual);
            mismatchCount++;
            ok = false;
        } else {
            if (verbose) {
                out.printf(" ... ok(%s) = %s\n", variableName, expected);
            }
            okCount++;
        }
        return ok;
    }

    /**
     * Exact comparison, e.g. an expected -1 against a found id of 42 prints a mismatch and returns
     * false.
     */
    private boolean checkLongEquals(
            final PrintStream out,
            final String variableName,
            final long expected, final long actual) {
        boolean ok = false;
        if (expected != actual) {
            out.printf("=======>>> MISMATCH(%s): expect(%d) see(%d)\n",
                    variableName, expected, actual);
            mismatchCount++;
        } else {
            if (verbose) {
                out.printf(" ... ok(%s) = %d\n",
                        variableName, expected);
            }
            okCount++;
            ok = true;
        }
        return ok;
    }

    /**
     * Same logic as the long check, for int fields such as sizes and resource dimensions.
     */
    private boolean checkIntEquals(
            final PrintStream out,
            final String variableName,
            final int expected, final int actual) {
        boolean ok = false;
        if (expected != actual) {
            out.printf("=======>>> MISMATCH(%s): expect(%d) see(%d)\n",
                    variableName, expected, actual);
            mismatchCount++;
        } else {
            if (verbose) {
                out.printf(" ... ok(%s) = %d\n",
                        variableName, expected);
            }
            okCount++;
            ok = true;
        }
        return ok;
    }

    /**
     * Compared with != and no tolerance, so expected values must come out bit for bit equal;
     * whole-number sums such as 90 + 20.0 = 110.0 are exact.
     */
    private boolean checkDoubleEquals(
            final PrintStream out,
            final String variableName,
            final double expected, final double actual) {
        boolean ok = false;
        if (expected != actual) {
            out.printf("=======>>> MISMATCH(%s): expect(%f) see(%f)\n",
                    variableName, expected, actual);
            mismatchCount++;
        } else {
            if (verbose) {
                out.printf(" ... ok(%s) = %f\n",
                        variableName, expected);
            }
            okCount++;
            ok = true;
        }
        return ok;
    }

    /**
     * Same pattern for flags: a mismatch prints both values and counts once.
     */
    private boolean checkBooleanEquals(
            final PrintStream out,
            final String variableName,
            final boolean expected, final boolean actual
    ) {
        boolean ok = false;
        if (expected != actual) {
            out.printf("=======>>> MISMATCH(%s): expect(%b) see(%b)\n",
                    variableName, expected, actual);
            mismatchCount++;
        } else {
            if (verbose) {
                out.printf(" ... ok(%s) = %b\n",
                        variableName, expected);
            }
            okCount++;
            ok = true;
        }
        return ok;
    }

    /**
     * Compares with LazyMap.equals, called on expected, so expected must not be null; on a
     * mismatch both maps are printed with toString.
     */
    private boolean checkAppData(final PrintStream out,
                                 final String variableName,
                                 final LazyMap expected,
                                 final LazyMap actual) {
        boolean ok = false;
        // Equality is decided by LazyMap.matches. The expected side holds full entries for client
        // data and only keys for server data.
        if (!expected.equals(actual)) {
            out.printf("=======>>> MISMATCH(%s): expect(%s) see(%s)\n",
                    variableName, expected.toString(), actual.toString());
            mismatchCount++;
        } else {
            if (verbose) {
                out.printf(" ... ok(%s) = %s\n",
                        variableName, expected.toString());
            }
            okCount++;
            ok = true;
        }
        return ok;
    }

    /**
     * Set.equals compares contents regardless of order, e.g. {3, 7} equals {7, 3}. The sets are
     * raw, but the callers pass sets of Long ids on both sides.
     */
    private boolean checkSetEquals(
            final PrintStream out,
            final String variableName,
            final Set expected, final Set actual
    ) {
        boolean ok = false;
        if (!expected.equals(actual)) {
            out.printf("=======>>> MISMATCH(%s): expect(%s) see(%s)\n",
                    variableName, expected.toString(), actual.toString());
            mismatchCount++;
        } else {
            if (verbose) {
                out.printf(" ... ok(%s) = %s\n", variableName, expected.toString());
            }
            okCount++;
            ok = true;
        }
        return ok;
    }
}
