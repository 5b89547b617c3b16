/*
 * Runs one synchronization pass between a local client database and a remote note store. It pulls
 * changed metadata in chunks starting from the stored update sequence number, then pushes local
 * expunges, updates and creates, pulls metadata again, downloads note and resource content, and
 * finally reports a session count. Each chunk is merged into per-type maps keyed by lowercased
 * GUID, turned into sorted lists, applied to the database inside a startSync/finishSync bracket,
 * and cleared before the next chunk. Progress and per-item outcomes go to the SyncStatistics
 * reporter, and the instance fields hold one run's state until runSync resets them. A static
 * cancel flag is shared by every session.
 */
package com.evernote.client.sync.engine;

import android.util.Log;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.ClientUsageMetrics;
import com.evernote.edam.notestore.SyncChunk;
import com.evernote.edam.notestore.SyncChunkFilter;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao.ClientDaoFactory;
import com.evernote.client.dao.ClientException;
import com.evernote.client.dao.Dao;
import com.evernote.client.dao.DaoItemException;
import com.evernote.client.dao.DaoSet;
import com.evernote.client.dao.KeyedLookup;
import com.evernote.client.dao.SyncSource;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.util.ErrorReporter;
import a.b.b_2;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * <p>Drives the synchronization of the client database with the server.
 *
 * <p>The calls are synchronous.  Low-level errors are thrown,
 * event monitoring is done through the SyncStatistics reporter.</p>
 */
public class SyncSession {
    /**
     * Static, so it is shared by the instance methods and by the static helpers mergeChunkItems
     * and checkQuota.
     */
    private static final b_2 log = a.b.c.a(SyncSession.class);

    // Sync state.
    protected boolean skipExpunges;

    //   - Record the last inbound sync point.
    protected int afterUsn = 0;
    /**
     * Holds the server clock from the latest chunk's getCurrentTime. When a download loop ends it
     * is passed to scheduleRetry together with afterUsn. afterUsn starts from the database's
     * stored sync state in syncChunks and moves to each chunk's high USN.
     */
    protected long serverTime = 0;

    //   - Accumulate entity changes and deletes in a batch state.
    protected Map notebookMap;
    /**
     * Per-chunk maps from lowercased GUID to the downloaded object. mergeChunkItems keeps the copy
     * with the higher USN, and clearCollections empties the maps after each chunk is applied.
     */
    protected Map noteMap;
    protected Map tagMap;
    protected Map savedSearchMap;
    protected Map resourceMap;
    /**
     * Sorted snapshots of the map values, built by sortEntityLists. They stay null from resetState
     * until the first chunk is sorted, so clearCollections must not run before sortEntityLists.
     */
    protected List notebookList;
    protected List noteList;
    protected List tagList;
    protected List savedSearchList;
    protected List resourceList;
    /**
     * GUIDs the server reported as expunged, kept in the server's casing. Resources have no such
     * set, so resource expunges are neither collected nor applied here.
     */
    protected Set notebookExpunges;
    protected Set noteExpunges;
    protected Set savedSearchExpunges;
    protected Set tagExpunges;

    //   - Apply the appropriate content filter.
    protected SyncChunkFilter activeFilter;

    //   - Record the sync status report.
    protected SyncStatistics reporter = null;

    //   - Record full-sync flag.
    protected boolean fullSync;

    // Server info for current session, server or account
    protected LoginInfo syncContext;

    // This is the data storage manager.
    protected DaoSet clientDb = null;

    //   - Set a global "stop sync" flag.
    private static volatile boolean cancelled = false;

    /**
     * Reads the static flag. syncChunks checks it only once per run, right after the first
     * metadata download.
     */
    private static boolean isCancelled() {
        return cancelled;
    }

    /**
     * Static, so it affects every session in the process. resetState does not clear it, so a true
     * value stays in force until it is set to false again.
     */
    public static void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * Default constructor
     */
    public SyncSession() {
        // Allocates the maps and sets so that the counters and merges never see null, even before
        // the first run.
        resetState();
    }

    /**
     * Perform a sync session for the specified service.
     * @throws java.io.IOException 
     * @throws com.evernote.client.dao.ClientException 
     * @throws com.evernote.client.sync.engine.SyncException
     * @throws java.security.NoSuchAlgorithmException 
     * @throws java.sql.SQLException 
     * @throws org.xml.sax.SAXException 
     * @throws javax.xml.xpath.XPathExpressionException 
     * @throws javax.xml.parsers.ParserConfigurationException 
     */
    public final void startSync(SyncStatistics reporter, LoginInfo syncContext, SyncChunkFilter fullSyncFilter,
            SyncChunkFilter incrSyncFilter, boolean fullSync, SessionNoteStore nsc) throws ClientException, SyncException,
            IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException,
            XPathExpressionException, SAXException {
        // Parameter check.
        if ((fullSyncFilter == null) || (incrSyncFilter == null)) {
            // Both filters are needed because syncChunks chooses between them based on the stored
            // USN and the full-sync flag.
            throw new IllegalArgumentException("Cannot have null filters");
        }

        // Every chunk request in this session asks for at most 255 entries.
        runSync(reporter, syncContext, fullSync, fullSyncFilter, incrSyncFilter, nsc, 255);
    }

    /**
     * Convenience overload for services/users without selective sync support.
     * 
     * @throws java.io.IOException 
     * @throws com.evernote.client.dao.ClientException 
     * @throws com.evernote.client.sync.engine.SyncException
     * @throws java.security.NoSuchAlgorithmException 
     * @throws java.sql.SQLException 
     * @throws org.xml.sax.SAXException 
     * @throws javax.xml.xpath.XPathExpressionException 
     * @throws javax.xml.parsers.ParserConfigurationException 
     */
    public final void startSimpleSync(SyncStatistics reporter, LoginInfo syncContext, boolean fullSync,
           SessionNoteStore nsc) throws ClientException, SyncException, IOException, NoSuchAlgorithmException,
           SQLException, ParserConfigurationException, XPathExpressionException, SAXException{
        // Null filters leave activeFilter null. downloadChunk then uses the unfiltered listNotes
        // call with the full-sync flag instead of listNotesFiltered.
        runSync(reporter, syncContext, fullSync, null, null, nsc, 255);
    }


    //============================================================
    //
    // Count the entries waiting in the maps and sets.
    //
    //============================================================
    private int countPendingChanges() {
        // Used only for the info log in downloadMetadata. Resources have a change map but no
        // expunge set, so the two totals cover five maps and four sets.
        return notebookMap.size() + noteMap.size() + resourceMap.size() + tagMap.size() + savedSearchMap.size();
    }

    private int countPendingExpunges() {
        return notebookExpunges.size() + noteExpunges.size() + tagExpunges.size() + savedSearchExpunges.size();
    }

    //============================================================
    //
    // Clear the internal state before and after sync.
    //
    //============================================================

    private void resetState() {
        // Called from the constructor and from runSync's finally block. It drops the reporter,
        // login context and database references, so a finished session holds none of them.
        // skipExpunges and the static cancel flag are not touched.
        afterUsn = 0;
        serverTime = 0;

        notebookMap = new HashMap<>();
        noteMap = new HashMap<>();
        tagMap = new HashMap<>();
        savedSearchMap = new HashMap<>();
        resourceMap = new HashMap<>();
        // The lists are set to null rather than emptied, because sortEntityLists creates new ones
        // for every chunk.
        notebookList = null;
        noteList = null;
        tagList = null;
        savedSearchList = null;
        resourceList = null;

        notebookExpunges = new HashSet<>();
        noteExpunges = new HashSet<>();
        tagExpunges = new HashSet<>();
        savedSearchExpunges = new HashSet<>();

        activeFilter = null;
        reporter = null;
        fullSync = false;
        syncContext = null;
        clientDb = null;
    }

    /**
     * Empties every collection in place. It dereferences the five lists, so sortEntityLists must
     * already have run for the current chunk.
     */
    private void clearCollections() {
        notebookMap.clear();
        noteMap.clear();
        tagMap.clear();
        resourceMap.clear();
        savedSearchMap.clear();
        notebookList.clear();
        noteList.clear();
        tagList.clear();
        resourceList.clear();
        savedSearchList.clear();
        notebookExpunges.clear();
        noteExpunges.clear();
        tagExpunges.clear();
        savedSearchExpunges.clear();
    }

    /**
     * Private sync implementation.
     * 
     * @throws java.io.IOException 
     * @throws com.evernote.client.dao.ClientException 
     * @throws com.evernote.client.sync.engine.SyncException
     * @throws java.security.NoSuchAlgorithmException 
     * @throws java.sql.SQLException 
     * @throws org.xml.sax.SAXException 
     * @throws javax.xml.xpath.XPathExpressionException 
     * @throws javax.xml.parsers.ParserConfigurationException 
     */
    private void runSync(SyncStatistics reporter, LoginInfo syncContext, boolean fullSyncRequested,
           SyncChunkFilter fullSyncFilter, SyncChunkFilter incrSyncFilter, SessionNoteStore nsc, int maxChunkSize) throws ClientException,
           SyncException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException,
           XPathExpressionException, SAXException {
        // A reporter is required because every phase and the error path report through it.
        if (reporter == null) {
            throw new IllegalArgumentException("You must provide a reporter");
        }

        try {
            this.reporter = reporter;

            // Set up our internal state with caller's parms.
            fullSync = fullSyncRequested;
            this.syncContext = syncContext;
            // A new database facade is made from the login context for every run, and resetState
            // drops it afterwards.
            this.clientDb = ClientDaoFactory.create(this.syncContext);
            reporter.markStart(syncContext);

            syncChunks(fullSyncFilter, incrSyncFilter, nsc, maxChunkSize);

            reporter.markEnd(syncContext);
        } catch (Throwable bad) {
            // Any failure, checked or unchecked, is reported and logged, then rethrown unchanged.
            // Java's precise rethrow keeps the declared checked exceptions valid for the caught
            // Throwable.
            reporter.markEndWithError(syncContext, bad);
            log.info(bad, "Exception ended sync session: %s", bad.toString());
            throw bad;
        } finally {
            // Runs on success and on failure alike, so one run's collections, context and reporter
            // never carry into the next.
            resetState();  // free up resources once synch is complete
        }
    }

    //============================================================
    //
    // Core logic...
    //
    //      1)  Download new remote metadata since last sync
    //      2)  Upload outgoing changes
    //      3)  Download new remote metadata after upload
    //      4)  Download new remote content
    //
    //============================================================
    private void syncChunks(SyncChunkFilter fullSyncFilter, SyncChunkFilter incrSyncFilter, SessionNoteStore nsc,
           int maxChunkSize) throws ClientException, SyncException, IOException, NoSuchAlgorithmException, SQLException,
           ParserConfigurationException, XPathExpressionException, SAXException {
        // Download resumes after this stored USN. A value of 0 selects the full filter below and
        // turns off expunge processing.
        afterUsn = clientDb.getSyncState();
        log.info("Sync beginning, after-usn is %d", afterUsn);

        if (fullSyncFilter != null) {
            // Example: with fullSync false and a stored USN of 42, the incremental filter is
            // chosen. A stored USN of 0, or fullSync true, chooses the full filter.
            if ((!fullSync && (afterUsn != 0))) {
                activeFilter = incrSyncFilter;
                log.debug("Will use incr-sync-filter for sync chunks");
            } else {
                activeFilter = fullSyncFilter;
                log.debug("Will use full-sync-filter for sync chunks");
            }
        } else {
            log.debug("Will use traditional algorithm for sync chunks, full-sync " + fullSync);
        }

        // Don't process expunges if we haven't sync'd before.
        skipExpunges = (afterUsn == 0);

        // skipExpunges is fixed from the stored USN before the server check below. A server-forced
        // full sync with a nonzero stored USN therefore still applies expunges. The server state
        // is fetched once and used only for that check and for the reporter.
        SyncState state = nsc.getSyncState();

        // Switch to a full sync if the server asks for one and the last
        // client sync time is not after the server's full-sync-before time.
        long lastSyncTime;
        boolean fsChange = false;
        // The last sync time is read only after the first two tests pass, and a time of 0 never
        // forces a full sync. Example: a last sync of 1000 with fullSyncBefore 1500 restarts from
        // USN 0, while a last sync of 2000 does not. The filter chosen above is not changed by
        // this switch.
        if (!(fullSync)
            && state.isSetFullSyncBefore()
            && ((lastSyncTime = clientDb.getLastSyncTime()) > 0)
            && (lastSyncTime <= state.getFullSyncBefore())) {
            log.info("Server is requesting we perform a full sync");
            fullSync = true;
            afterUsn = 0;
            fsChange = true;
            reporter.onResponse(state, true);
        }

        // With the call above, onResponse runs exactly once per run, passing true only when the
        // server forced a full sync.
        if (!fsChange) {
            reporter.onResponse(state, false);
        }

        try {
            log.info("Sync Starting");

            // First download all of the metadata...
            try {
                // setErrorCode receives the starting USN and mode before each download pass, and
                // onError(null) marks a pass that completed without an exception.
                reporter.setErrorCode(afterUsn, fullSync);
                downloadMetadata(nsc, maxChunkSize);
                reporter.onError(null);
            } catch (Exception downStreamE) {
                log.warn(
                    "%s during sync: %s", downStreamE.getClass().getName(),
                    downStreamE.getMessage());
                // Download failures are handed to the reporter and the run continues to the upload
                // phase, so a failed first pass does not end the sync.
                reporter.onError(downStreamE);
            }

            // logging additional sync state after metadata download
            log.info("USN after first sync meta download: " + clientDb.getSyncState());

            // This is the only place cancellation is checked. Phases after it run to their end
            // even if the flag is set in the meantime.
            if (isCancelled()) {
                log.info("Sync has been cancelled after first sync meta download");
                // The SyncException passes through the outer catch to runSync, which reports an
                // error end.
                throw new SyncException();
            }

            // If there are local changes to be sent upstream, do it
            log.info("Sending client changes to the server");

            try {
                // uploadChanges declares no checked exceptions, so only runtime failures reach
                // this catch. They are logged without going to the reporter, and the second
                // download still runs.
                uploadChanges(nsc);
            } catch (Exception upStreamE) {
                log.warn(
                    "%s during sync: %s", upStreamE.getClass().getName(),
                    upStreamE.getMessage());
            }

            log.info("Done sending client changes to the server");

            // logging additional sync state after the uploads
            log.info("USN after client update uploads: " + clientDb.getSyncState());

            // Download the metadata again after the upload.
            try {
                // afterUsn now holds the high USN reached by the first pass, so this pass starts
                // where the first one stopped.
                reporter.setErrorCode(afterUsn, fullSync);
                downloadMetadata(nsc, maxChunkSize);
                reporter.onError(null);
            } catch (Exception downStreamE) {
                log.warn(
                    "%s during sync: %s", downStreamE.getClass().getName(),
                    downStreamE.getMessage());
                reporter.onError(downStreamE);
                // Unlike the first pass, failures here are also passed to ErrorReporter.
                ErrorReporter.report(downStreamE);
            }

            // Log additional sync state after second metadata download.
            log.info("USN after second meta download: " + clientDb.getSyncState());

            // Now download the actual note content if needed.
            log.info("Downloading content");
            // Content download is not wrapped in its own catch, so its failures end the sync
            // through the outer catch.
            downloadContent(nsc);
            log.info("Done downloading content");

            // logging additional sync state after content download
            log.info("USN after content download: " + clientDb.getSyncState());

            // Session usage is sent only when an AccountStore instance exists and reports a
            // positive count for this context.
            AccountStore cdao = AccountStore.getInstance();

            if (cdao != null) {
                log.info("Sending session count");

                int cnt = cdao.getSessionCount(syncContext);

                if (cnt > 0) {
                    log.info("Reporting " + cnt + " sessions");

                    ClientUsageMetrics metrics = new ClientUsageMetrics();
                    metrics.setSessions(cnt);

                    // The metrics object carrying the count goes out through the note store.
                    // markSessionsSent runs only after this call returns, so a failure leaves the
                    // sessions unmarked.
                    nsc.getSyncChunk(metrics);

                    cdao.markSessionsSent(this.syncContext);

                    log.info("Done sending session count");
                } else {
                    log.info("No sessions");
                }
            }

            log.info("Sync Finished");
        } catch (Exception topE) {
            log.warn("%s during sync: %s", topE.getClass().getName(), topE.getMessage());
            // Rethrown so runSync can report an error end and reset the state.
            throw topE;
        }
    }

    //============================================================
    //
    // Download metadata chunks until we get to an end-of-stream
    // condition.
    //
    //============================================================
    private void downloadMetadata(SessionNoteStore nsc, int maxChunkSize) throws MediaStateException, ClientException,
           SQLException, JSONException {
        // Each loop pass fetches, sorts, applies and clears one chunk, so the collections hold at
        // most one chunk of entities at a time.
        boolean done = false;

        while (!done) {
            // Get all changed objects since last chunk.
            log.info("Downloading metadata from server from %d", afterUsn);

            // downloadChunk advances afterUsn, so each call resumes after the previous chunk's
            // high USN. It returns true once the server has nothing newer.
            done = downloadChunk(nsc, afterUsn, maxChunkSize);

            if (log.isInfoEnabled()) {
                log.info(
                    "Will process %d changes and %d expunges", countPendingChanges(),
                    countPendingExpunges());
            }

            // Sorting must come before updateDatabase, which reads the lists, and before
            // clearCollections, which dereferences them.
            sortEntityLists();

            log.info("Updating client database");

            // This also runs for the final empty chunk. The lists are then empty, so only the
            // database's startSync, finishSync and stop calls take effect.
            updateDatabase();

            // After database update, it's safe to clear all the lists.
            clearCollections();
        }

        // If a download from USN 0 found nothing, afterUsn is still 0 and no retry is scheduled.
        // Otherwise the reached USN and the server time go to the database.
        if (afterUsn > 0) {
            clientDb.scheduleRetry(afterUsn, serverTime);
        }
        // onClose is reached only when the loop ends normally. An exception from any chunk skips
        // it.
        clientDb.onClose();
    }

    //============================================================
    //
    // Drive download of content for any entities that have been
    // registered as content-managers.
    //
    //============================================================
    private void downloadContent(SessionNoteStore nsc) throws ClientException, IOException, NoSuchAlgorithmException,
           SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        // Notes are handled before resources, and each type is bracketed by onSkip and onWait
        // calls that carry the type name.
        reporter.onSkip("Note");

        Dao dao = clientDb.getNoteDao();
        if (dao != null) {
            log.debug("Client Database: Downloading Note content");
            downloadEntityContent(nsc, dao);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("...skipping content download of notes");
            }
        }

        reporter.onWait("Note");

        reporter.onSkip("Resource");

        dao = clientDb.getResourceDao();
        if (dao != null) {
            log.debug("Client Database: Downloading Resource content");
            downloadEntityContent(nsc, dao);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("...skipping content download of resources");
            }
        }

        reporter.onWait("Resource");
    }

    //============================================================
    //
    // Download the content of one entity type.
    //
    //============================================================
    private void downloadEntityContent(SessionNoteStore nsc, Dao cdao) throws ClientException, IOException,
           NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
    	// Only DAOs that expose a SyncSource have content to fetch. For any other DAO the method
    	// returns before creating an iterator.
    	SyncSource source = cdao.asSyncSource();
        if (source == null) {
            log.debug("Not a content-managing entity(%s)", cdao.getTypeName());
            return;
        }

        // The iterator is walked one item at a time: nextGuid names the item for the reporter, and
        // download fetches it through the note store.
        SyncStep iter = source.newSyncIterator();

        try {
            if (iter != null) {
                log.debug("downloadContentForEntity iter class is %s", iter.getClass().getName());
            } else {
                log.debug("No iterator returned for entity(%s)", cdao.getTypeName());
                return;
            }

            while (iter.hasNext()) {
                String mid = iter.nextGuid();

                reporter.markStepStart(mid);

                try {
                    iter.download(nsc);
                    // On success the step is reported with a null error.
                    reporter.markStepFailed(mid, null);
                } catch (DaoItemException ie) {
                    // Item-level DAO errors are recorded and the loop moves on to the next item.
                    reporter.markStepFailed(mid, ie);
                } catch (Exception unknown) {
                    log.debug(unknown, "Failed on unexpected throwable");
                    reporter.markStepFailed(mid, unknown);
                    // Any other failure stops this entity type and propagates. The finally block
                    // still closes the iterator.
                    throw unknown;
                }
            }
        } finally {
            if (iter != null) {
                iter.close();
            }
        }
    }

    //============================================================
    //
    // Update client database from the downloaded entities.
    //
    //============================================================
    private void updateDatabase() throws MediaStateException, ClientException, SQLException, JSONException {
        // Every batch is applied between startSync and finishSync. stop always runs, while
        // finishSync is skipped when any type fails.
        clientDb.startSync();

        try {
            // One cache object is reused for all types and items. Its values are read as the local
            // item's state only after matchItem returns true.
            ClientEntitySyncData cache = new ClientEntitySyncData();

            // Types are applied in a fixed order: tag DAO, linked-notebook DAO with the
            // saved-search batch, notebook DAO, note DAO, resource DAO.
            Dao dao = clientDb.getTagDao();
            if (dao != null) {
                log.debug("Client Database: Updating Tag");

                applyDownsyncEntities(dao, cache, tagList, tagExpunges);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping tags");
                }
            }

            dao = clientDb.getLinkedNotebookDao();
            if (dao != null) {
                log.debug("Client Database: Updating SavedSearch");

                applyDownsyncEntities(dao, cache, savedSearchList, savedSearchExpunges);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping saved searches");
                }
            }

            dao = clientDb.getNotebookDao();
            if (dao != null) {
                log.debug("Client Database: Updating Notebook");

                applyDownsyncEntities(dao, cache, notebookList, notebookExpunges);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping notebooks");
                }
            }

            dao = clientDb.getNoteDao();
            if (dao != null) {
                log.debug("Client Database: Updating Note");

                applyDownsyncEntities(dao, cache, noteList, noteExpunges);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping notes");
                }
            }

            dao = clientDb.getResourceDao();
            if (dao != null) {
                log.debug("Client Database: Updating Resource");

                // Resources get a null expunge set, so only their updates are applied.
                applyDownsyncEntities(dao, cache, resourceList, null);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping resources");
                }
            }

            clientDb.finishSync();
        } catch (Exception tmp) {
            log.info(tmp, "Exception caught while updating entities from downsync");

            // Rethrown after logging, so downloadMetadata stops and this chunk's collections are
            // not cleared.
            throw tmp;
        } finally {
            clientDb.stop();
        }
    }

    //============================================================
    //
    // Apply the downloaded entities and expunges of one type to
    // the client database.
    //
    //============================================================
    private void applyDownsyncEntities(Dao cdao, ClientEntitySyncData cache, List entityList, Set expungedIds)
           throws MediaStateException, ClientException, SQLException, JSONException {
        if (log.isDebugEnabled()) {
            log.debug(
                "... processing %d updates and %d expunges for %s", entityList.size(),
                expungedIds == null ? 0 : expungedIds.size(), cdao.getTypeName());
        }

        // onMessage here and onTrace at the end bracket the processing of each type for the
        // reporter.
        reporter.onMessage(cdao.getTypeName());

        String name = null;
        int serverUsn;
        String guid;

        // Each item is matched to the client by GUID and then updated, marked as a conflict,
        // created, renamed and created, or only reported as merged.
        for (Object i : entityList) {
            serverUsn = cdao.getUsn(i);
            // Lowercased to match the keys that mergeChunkItems used.
            guid = cdao.getGuid(i).toLowerCase();

            if (log.isDebugEnabled()) {
                log.debug("... processing entity guid(%s), server usn(%d)", guid, serverUsn);
            }

            reporter.onProgress(guid, serverUsn);

            try {
                // A true result means the GUID exists on the client. The USN, dirty flag, name and
                // content length and hash read from cache below describe that local copy.
                if (cdao.matchItem(guid, cache)) {
                    // Example: a server USN of 57 against a local 50 gives diff 7, and the item is
                    // processed. Equal or older server USNs leave the local item untouched.
                    int diff = serverUsn - cache.getUsn();

                    if (diff > 0) {
                        KeyedLookup lookup = cdao.asLookup();
                        if (lookup != null) {
                            name = lookup.getKey(i);

                            // The downloaded key is compared against the item's GUID. On a zero or
                            // positive result, the detail is reported and setKey is called on the
                            // downloaded item before it is saved.
                            int comp = lookup.compareKeys(name, cdao.getGuid(i));
                            if (comp >= 0) {
                                reporter.onDetail(guid, name);
                                lookup.setKey(i);
                            }
                        }

                        // A clean local item is overwritten with the server copy. A dirty one is
                        // passed to syncConflict instead of being overwritten.
                        if (!cache.isDirty()) {
                            if (log.isDebugEnabled()) {
                                log.debug(
                                    "... updating clean entity guid(%s) name(%s) server usn(%d)",
                                    guid, (name == null) ? "n/a" : name, serverUsn);
                            }

                            // For content-managed entities, compare length and hash of the
                            // client item with the server item and drop the local content
                            // if they differ.
                            SyncSource contentSource = cdao.asSyncSource();

                            // Content checks apply only to content-managing types, and only when
                            // local content exists; a local length of 0 skips them.
                            if (contentSource != null) {
                                int localLength = cache.getContentLength();

                                if (localLength > 0) {
                                    // Compare contents...
                                    int remoteLength = contentSource.idOf(i);
                                    byte[] clientHash = cache.getContentHash();
                                    byte[] serverHash = contentSource.serialize(i);

                                    if ((localLength == remoteLength) && Arrays.equals(clientHash, serverHash)) {
                                        if (log.isDebugEnabled()) {
                                            log.debug("... content matches, guid(%s)", cdao.getGuid(i));
                                        }

                                        reporter.onFlag(guid, false);
                                    } else {
                                        if (log.isDebugEnabled()) {
                                            log.debug(
                                                "... removing content, guid(%s): client(%d/%s) vs server(%d/%s)",
                                                cdao.getGuid(i), localLength,
                                                com.evernote.codec.HexUtil.toHex(clientHash),
                                                remoteLength, com.evernote.codec.HexUtil.toHex(serverHash));
                                        }

                                        // onFlag records whether the content differed: false when
                                        // it matched, true when it did not.
                                        reporter.onFlag(guid, true);

                                        // Wipe local content.
                                        contentSource.restoreFrom(cdao.getGuid(i));
                                    }
                                }
                            }

                            reporter.onNote(guid);
                            // The update is written with the local name taken from cache.
                            cdao.syncUpdate(i, cache.getName());
                        } else {
                            if (log.isDebugEnabled()) {
                                log.debug(
                                    "... conflict: entity guid(%s) name(%s) server usn(%d)", guid,
                                    (name == null) ? "n/a" : name, serverUsn);
                            }

                            reporter.onDebug(guid);
                            cdao.syncConflict(i);
                        }
                    }
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("... entity(%s) not on client", guid);
                    }

                    // Without a KeyedLookup, compResult stays -1 and the item is simply created. A
                    // non-negative result can come only from keyLookup, so keyLookup is never null
                    // in the branches below that call setKey.
                    KeyedLookup keyLookup = cdao.asLookup();
                    int compResult = -1;
                    if (keyLookup != null) {
                        name = keyLookup.getKey(i);

                        compResult = keyLookup.compareKeys(name, null);
                    }

                    // compareKeys(name, null) decides the path: a negative result creates
                    // directly, zero checks isExpunged, and a positive result calls setKey and
                    // then creates.
                    if (compResult < 0) {
                        if (log.isDebugEnabled()) {
                            log.debug(
                                "... creating entity guid(%s) name(%s) server usn(%d)", guid,
                                ((name == null) ? "n/a" : name), serverUsn);
                        }

                        reporter.onWarning(guid);
                        cdao.syncCreate2(i);
                    } else if (compResult == 0) {
                        // With a zero result, an item not flagged as expunged gets setKey and is
                        // created. A flagged one is only reported as merged, and nothing is
                        // written.
                        if (!cdao.isExpunged(i)) {
                            if (log.isDebugEnabled()) {
                                log.debug(
                                    "... merge failed, rename/create for entity guid(%s) name(%s)",
                                    guid, name);
                            }

                            reporter.onNamedError(guid, name);
                            keyLookup.setKey(i);
                            cdao.syncCreate2(i);
                        } else {
                            reporter.onAttribute(guid, name);

                            if (log.isDebugEnabled()) {
                                log.debug("... merged entity guid(%s) name(%s)", guid, name);
                            }
                        }
                    } else {
                        reporter.onNamedError(guid, name);
                        keyLookup.setKey(i);
                        cdao.syncCreate2(i);
                    }
                }              
            } catch (Exception topE) {
                // Before a failed resource is logged, its data, recognition and alternate-data
                // bodies are unset so that toString leaves out the binary payloads. This modifies
                // the object in place.
                if (i instanceof com.evernote.edam.type.Resource) {
                    com.evernote.edam.type.Resource res = (com.evernote.edam.type.Resource) i;

                    Data rd;

                    rd = res.getData();
                    if (rd != null) {
                        rd.unsetBody();
                    }

                    rd = res.getRecognition();
                    if (rd != null) {
                        rd.unsetBody();
                    }

                    rd = res.getAlternateData();
                    if (rd != null) {
                        rd.unsetBody();
                    }

                    log.error(res.toString());
                }

                log.warn(
                    topE, "Exception while processing entity guid(%s) name(%s) server usn(%d)", guid,
                    ((name == null) ? "n/a" : name), serverUsn);

                // The error ends this type and, through updateDatabase, the whole chunk.
                throw topE;
            }
        }

        // Execute expunges if any.
        try {
            // No expunges are applied when the run started from USN 0, and resources never have
            // any.
            if (skipExpunges) {
                log.info("skipping expunges");
            } else if (expungedIds != null) {
                if (log.isDebugEnabled()) {
                    // The cast relies on the sets holding only GUID strings, which is how
                    // mergeChunkItems fills them.
                    for (String id : (Set<String>) expungedIds) {
                        log.debug("... expunge guid(%s)", id);
                        // Each expunged GUID is passed to validate in the server's casing, not
                        // lowercased.
                        cdao.validate(id);
                    }
                } else {
                    for (String id : (Set<String>) expungedIds) {
                        cdao.validate(id);
                    }
                }
            }
        } catch (Exception octe) {
            log.info(octe, "Exception while processing expunges");

            throw octe;
        }

        reporter.onTrace(cdao.getTypeName());
    }

    //============================================================
    //
    // Upload the local changes of every entity type.
    //
    //============================================================
    private void uploadChanges(SessionNoteStore nsc) {
        // Upload order: tag DAO, resource DAO, linked-notebook DAO, notebook DAO, note DAO.
        // uploadEntityType catches failures inside its three phases, so this catch sees runtime
        // errors from outside those phases; it logs and rethrows them.
        try {
            Dao dao = clientDb.getTagDao();

            if (dao != null) {
                log.debug("Processing tag uploads to server");
                uploadEntityType(dao, nsc);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping Tag for sending changes");
                }
            }

            dao = clientDb.getResourceDao();

            if (dao != null) {
                log.debug("Processing resource uploads to server");
                uploadEntityType(dao, nsc);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping Resource for sending changes");
                }
            }

            dao = clientDb.getLinkedNotebookDao();

            if (dao != null) {
                log.debug("Processing saved-search uploads to server");
                uploadEntityType(dao, nsc);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping SavedSearch for sending changes");
                }
            }

            dao = clientDb.getNotebookDao();

            if (dao != null) {
                log.debug("Processing notebook uploads to server");
                uploadEntityType(dao, nsc);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping Notebook for sending changes");
                }
            }

            dao = clientDb.getNoteDao();
            if (dao != null) {
                log.debug("Processing note uploads to server");
                uploadEntityType(dao, nsc);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping Note for sending changes");
                }
            }
        } catch (Exception tle) {
            log.debug(tle, "While processing uploads to server");

            throw tle;
        }
    }

    //============================================================
    //
    // Upload changes to each entity type.
    //
    //============================================================
    private void uploadEntityType(Dao dao, SessionNoteStore nsc) {
        log.debug("Processing uploads for entity-type(%s)", (dao == null) ? "null-dao" : dao.getTypeName());

        // Amount already uploaded, checked against the upload quota.
        long updateCount = nsc.getSyncState().getUploaded();

        // Client database provides a delete iterator, an update iterator
        // and an insert iterator
        CountTask etask = null;
        MeasureTask ctask = null;
        FetchTask itask = null;

        // The uploaded amount read above costs one server call per type. Both uploadUpdates and
        // uploadCreates receive that same starting value, because the long is copied and the
        // additions made during updates are not returned. checkQuota fetches the server total
        // again once the running sum nears the limit.
        reporter.onTag(dao.getTypeName());

        try {
            // Expunges, updates and creates run in that order, each in its own try. A failure in
            // one phase is logged and the next phase still runs, and each iterator is closed in
            // its finally block.
            etask = dao.expungeIterator();

            if (etask != null) {
                uploadExpunges(dao, etask, nsc);  // any data exceptions are internally handled
            }
        } catch (Throwable e) {
            log.warn("%s while uploading expunges to server: %s", e.getClass().getName(), e.toString());
            // Only the expunge phase also logs the full stack trace.
            log.warn(Log.getStackTraceString(e));
        } finally {
            if (etask != null) {
                etask.close();
            }
        }

        try {
            ctask = dao.updateIterator();

            if (ctask != null) {
                uploadUpdates(dao, ctask, nsc, updateCount);
            }
        } catch (Throwable e) {
            log.warn("%s while uploading updates to server: %s", e.getClass().getName(), e.toString());
        } finally {
            if (ctask != null) {
                ctask.close();
            }
        }

        try {
            itask = dao.createIterator();

            if (itask != null) {
                uploadCreates(dao, itask, nsc, updateCount);
            }
        } catch (Throwable e) {
            log.warn("%s while uploading creates to server: %s", e.getClass().getName(), e.toString());
        } finally {
            if (itask != null) {
                itask.close();
            }
        }

        reporter.onUploadFinished(dao.getTypeName());
    }

    //============================================================
    //
    // Send the local expunges to the server.  Errors of single
    // items are reported and the loop goes on.
    //
    //============================================================
    private void uploadExpunges(Dao dao, CountTask itask, SessionNoteStore nsc) {
        String mid = null;
        String type = dao.getTypeName();

        // Get into the expunge loop...
        try {
            // A failure on one GUID is reported and the loop continues. Only an exception from
            // hasNext itself leaves the loop.
            while (itask.hasNext()) {
                try {
                    mid = itask.nextGuid();
                    // The client sync USN is read only for the debug log.
                    int csu = clientDb.getSyncState();
                    log.debug("... client expunging %s guid(%s) current client-sync-usn(%d)", type, mid, csu);
                    reporter.onKeyValue(mid, "expunge");

                    // countItems makes the server call for this GUID through the note store, and
                    // its int result is only logged.
                    int sync = itask.countItems(nsc);
                    reporter.onUploadResult(mid, null);

                    log.debug("... ... expunged, server usn(%d)", sync);
                } catch (EDAMNotFoundException notFound) {
                    // A not-found answer is reported in the same way as other failures, but it is
                    // caught separately and not logged here.
                    reporter.onUploadResult(mid, notFound);
                } catch (Exception bad) {
                    if (log.isInfoEnabled()) {
                        log.debug(
                            bad, "%s during expunge of %s, GUID(%s): %s",
                            bad.getClass().getName(), type, mid, bad.toString());
                    }

                    reporter.onUploadResult(mid, bad);
                }
            }
        } catch (Exception topE) {
            log.debug(topE, "While uploading expunges for " + dao.getTypeName());

            throw topE;
        } finally {
            itask.close();
        }
    }

    //============================================================
    //
    // Send the local updates to the server.  Errors of single
    // items are reported and the loop goes on, except for
    // authentication and quota errors.
    //
    //============================================================
    private void uploadUpdates(Dao dao, MeasureTask ctask, SessionNoteStore nsc, long updateCount) {
        try {
            // The upload limit is fetched once per call. If fetching it fails, control lands in
            // the outer catch and all updates of this type are skipped.
            long quotaLimit = nsc.getUserStore().getAccounting().getUploadLimit();
            String type = dao.getTypeName();

            log.debug("uploadUpdatesForEntity(%s) starting", dao.getTypeName());

            String mid = null;
            Object rec = null;

            while (ctask.hasNext() == true) {
                try {
                    rec = ctask.next();

                    // A null record is reported under the placeholder id null-entity.
                    if (rec == null) {
                        mid = "null-entity";
                    } else {
                        mid = dao.getGuid(rec);
                    }

                    int csu = clientDb.getSyncState();
                    log.debug("... Will update %s guid(%s), our sync-usn(%d)", type, dao.getGuid(rec), csu);

                    reporter.onKeyValue(mid, "update");

                    long size = ctask.getSize();
                    // The quota is checked before each upload, and size is added only after
                    // measure succeeds, so a failed item does not count toward the total. Example:
                    // a count of 4,000,000 with a size of 250,000 becomes 4,250,000.
                    updateCount = checkQuota(nsc, updateCount, size, quotaLimit);

                    // measure makes the server call through the note store, and its int result is
                    // only logged.
                    int sync = ctask.measure(nsc);
                    updateCount += size;
                    reporter.onUploadResult(mid, null);

                    log.debug("... ... got back usn(%d)", sync);
                } catch (EDAMNotFoundException notFound) {
                    log.info(
                        "Update of %s, GUID(%s), observed a not-found exception: %s, key(%s)", type,
                        dao.getGuid(rec), notFound.getIdentifier(), notFound.getKey());

                    reporter.onUploadResult(mid, notFound);
                } catch (EDAMUserException edue) {
                    // Data conflicts are logged without a stack trace, while other user errors are
                    // logged with one.
                    if (edue.getErrorCode() == EDAMErrorCode.DATA_CONFLICT) {
                        log.info(
                            "Data conflict for %s, GUID(%s): %s, key(%s)", type, dao.getGuid(rec),
                            edue.getErrorCode().name(), edue.getParameter());
                    } else {
                        log.info(
                            edue, "EDAMUserException for %s, GUID(%s): %s, param(%s)", type,
                            dao.getGuid(rec), edue.getErrorCode().name(), edue.getParameter());
                    }

                    reporter.onUploadResult(mid, edue);

                    // Authentication and quota errors stop the uploads.
                    if ((edue.getErrorCode() == EDAMErrorCode.AUTH_EXPIRED)
                            || (edue.getErrorCode() == EDAMErrorCode.INVALID_AUTH)
                            || (edue.getErrorCode() == EDAMErrorCode.QUOTA_REACHED)) {
                        // The rethrown error is caught by this method's outer catch, so it ends
                        // only the updates of this type. Creates for the same type still run
                        // afterwards and meet the same check.
                        throw edue;
                    }
                } catch (Throwable bad) {
                    log.debug(
                        bad, "%s during update of %s, GUID(%s): %s",
                        bad.getClass().getName(), type, mid, bad.toString());

                    reporter.onUploadResult(mid, bad);
                }
            }
        } catch (Throwable topE) {
            // Swallowed after a debug log, so no failure from this method reaches
            // uploadEntityType.
            log.debug(topE, "While uploading updates for " + dao.getTypeName());
        } finally {
            ctask.close();
        }
    }

    //============================================================
    //
    // Send the locally created entities to the server.  Errors of
    // single items are reported and the loop goes on, except for
    // authentication and quota errors.
    //
    //============================================================
    private void uploadCreates(Dao dao, FetchTask ftask, SessionNoteStore nsc, long updateCount) {
        try {
            boolean debug = log.isDebugEnabled();
            String type = dao.getTypeName();
            long quotaLimit = nsc.getUserStore().getAccounting().getUploadLimit();

            String mid = null;
            Object rec;

            while (ftask.hasNext()) {
                // content is declared inside the loop, so a failure reports only the current
                // item's serialized bytes, never those of an earlier item.
                byte[] content = null;

                try {
                    rec = ftask.next();
                    if (rec == null) {
                        mid = "null-entity";
                    } else {
                        mid = dao.getGuid(rec);
                    }

                    int csu = clientDb.getSyncState();

                    if (debug) {
                        log.debug("... Creating %s on server, sync-usn(%d)", type, csu);
                    }

                    // Grab the type-specific serialization, if any.
                    SyncSource cm = dao.asSyncSource();
                    if (cm != null) {
                        // For content-managing types, the serialized bytes go to onData before the
                        // upload. They go to onDataError afterwards, with null on success or with
                        // the exception on failure.
                        content = cm.serialize(rec);
                    } else {
                        content = null;
                    }

                    if (content != null) {
                        reporter.onData(content);
                    }

                    reporter.onKeyValue(mid, "create");

                    long size = ftask.getSize();
                    // Same quota rule as for updates: the check comes first, and size is added
                    // only after fetch returns.
                    updateCount = checkQuota(nsc, updateCount, size, quotaLimit);

                    // fetch makes the server call through the note store. The object it returns is
                    // read by the DAO only for the debug log below.
                    Object sync = ftask.fetch(nsc);
                    updateCount += size;
                    reporter.onUploadResult(mid, null);

                    if (content != null) {
                        reporter.onDataError(content, null);
                    }

                    if (debug) {
                        log.debug(
                            "... ... created on server, usn(%d), guid(%s)", dao.getUsn(sync),
                            dao.getGuid(sync));
                    }
                } catch (EDAMNotFoundException notFound) {
                    log.info("Create of %s observed a not-found exception: %s, key(%s)", type,
                        notFound.getIdentifier(), notFound.getKey());

                    reporter.onUploadResult(mid, notFound);

                    if (content != null) {
                        reporter.onDataError(content, notFound);
                    }
                } catch (EDAMUserException edue) {
                    if (edue.getErrorCode() == EDAMErrorCode.DATA_CONFLICT) {
                        log.info(
                            "Data conflict during create for %s: %s, param(%s)", type,
                            edue.getErrorCode().name(), edue.getParameter());
                    } else {
                        log.info(
                            edue, "EDAMUserException for %s: %s, param(%s)", type,
                            edue.getErrorCode().name(), edue.getParameter());
                    }

                    reporter.onUploadResult(mid, edue);

                    if (content != null) {
                        reporter.onDataError(content, edue);
                    }

                    // Authentication and quota errors stop the uploads.
                    if ((edue.getErrorCode() == EDAMErrorCode.AUTH_EXPIRED)
                            || (edue.getErrorCode() == EDAMErrorCode.INVALID_AUTH)
                            || (edue.getErrorCode() == EDAMErrorCode.QUOTA_REACHED)) {
                        // As in uploadUpdates, this rethrow is caught by the outer catch and ends
                        // only this type's creates.
                        throw edue;
                    }
                } catch (Exception bad) {
                    log.debug(
                        bad, "%s during create of %s: %s", bad.getClass().getName(),
                        type, bad.toString());

                    reporter.onUploadResult(mid, bad);

                    if (content != null) {
                        reporter.onDataError(content, bad);
                    }
                }
            }
        } catch (Throwable topE) {
            log.debug(topE, "While uploading creates for " + dao.getTypeName());
        } finally {
            // Closed here once the loop ends or the outer catch has logged a failure.
            ftask.close();
        }
    }

    // Download one chunk and merge it into the maps.
    // return value indicates if all downloaded
    private boolean downloadChunk(SessionNoteStore nsc, int nextUsn, int chunkSize) {
        SyncChunk chunk;

        if (log.isDebugEnabled()) {
            log.debug("...getting chunk from server: after-USN(%d), maxEntries(%d)", nextUsn, chunkSize);
        }

        // A null activeFilter uses listNotes with the full-sync flag. Otherwise the chosen filter
        // drives listNotesFiltered.
        if (activeFilter == null) {
            chunk = nsc.listNotes(nextUsn, chunkSize, this.fullSync);
        } else {
            chunk = nsc.listNotesFiltered(nextUsn, chunkSize, activeFilter);
        }

        reporter.recordMaxUpdateCount(chunk);

        boolean finished;
        // An unset or zero chunk high USN is treated as an empty chunk. Nothing is merged,
        // afterUsn keeps its value, and the download loop ends.
        if (!chunk.isSetChunkHighUSN() || (chunk.getChunkHighUSN() == 0)) {
            if (log.isDebugEnabled()) {
                log.debug("... not appears to be in the chunk");
            }
            finished = true;
        } else {
            // Merge metadata into the lookup maps.
            Dao dao = clientDb.getTagDao();
            // Merge order is tags, resources, saved searches through the linked-notebook DAO,
            // notebooks, then notes.
            if (dao != null) {
                mergeChunkItems(dao, chunk.getTagsIterator(), chunk.getExpungedTagsIterator(), tagMap, tagExpunges);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping Tag");
                }
            }

            dao = clientDb.getResourceDao();
            if (dao != null) {
                if (fullSync) {
                    // under full sync conditions, the resources come down as part of the notes
                    Iterator<Note> notes = chunk.getNotesIterator();
                    // A resource GUID seen more than once in the chunk is kept only once, as the
                    // copy with the higher USN.
                    while ((notes != null) && notes.hasNext()) {
                        Note note = notes.next();
                        if (note.getResourcesSize() > 0) {
                            mergeChunkItems(
                                dao, note.getResourcesIterator(), null, resourceMap,
                                null);
                        }
                    }
                } else {
                    // under incremental sync conditions, the chunk lists the resources separately
                    mergeChunkItems(dao, chunk.getResourcesIterator(), null, resourceMap, null);
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping Resource");
                }
            }

            dao = clientDb.getLinkedNotebookDao();
            if (dao != null) {
                mergeChunkItems(dao, chunk.getSearchesIterator(), chunk.getExpungedSearchesIterator(), savedSearchMap, savedSearchExpunges);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping SavedSearch");
                }
            }

            dao = clientDb.getNotebookDao();
            if (dao != null) {
                mergeChunkItems(dao, chunk.getNotebooksIterator(), chunk.getExpungedNotebooksIterator(), notebookMap, notebookExpunges);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping Notebook");
                }
            }

            dao = clientDb.getNoteDao();
            if (dao != null) {
                mergeChunkItems(dao, chunk.getNotesIterator(), chunk.getExpungedNotesIterator(), noteMap, noteExpunges);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("...skipping Note");
                }
            }

            // afterUsn moves to this chunk's high USN so that the next request resumes after it.
            afterUsn = chunk.getChunkHighUSN();
            serverTime = chunk.getCurrentTime();

            if (log.isDebugEnabled()) {
                log.debug(
                    "...chunk processed: chunk-high-usn(%d), server usn(%d), server time(%d)",
                    chunk.getChunkHighUSN(), chunk.getUpdateCount(), chunk.getCurrentTime());
            }

            // Example: with an update count of 1200 and a chunk high of 255, the download is not
            // finished, so downloadMetadata asks again from 255. When the chunk high reaches 1200,
            // the loop stops.
            finished = (afterUsn == chunk.getUpdateCount());
        }

        return finished;
    }

    // place items from iterators into map
    private static void mergeChunkItems(Dao dao, Iterator<?> items, Iterator<String> expunged, Map<String, ?> map,
           Set<String> expungeSet) {
        // Items are merged before expunges, so an expunge in the same chunk always removes an
        // update for the same GUID.
        if (items != null) {
            while (items.hasNext()) {
                Object o = items.next();
                // The lowercased key matches the lookup in applyDownsyncEntities.
                String key = dao.getGuid(o).toLowerCase();

                // On equal USNs the entry already in the map is kept. Example: if the map holds
                // USN 30, an incoming 31 replaces it, while an incoming 30 or 29 is dropped with a
                // debug log.
                Object cur = map.get(key);

                // Keep the entry with the higher USN.
                if ((cur == null) || (dao.getUsn(cur) < dao.getUsn(o))) {
                    ((Map<String, Object>) map).put(key, o);
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug(
                            "Avoiding overwrite of %s, guid(%s): USN prev, cur(%d, %d)",
                            dao.getTypeName(), key, dao.getUsn(cur), dao.getUsn(o));
                    }
                }
            }
        }

        // expungeSet must be non-null whenever expunged is. Resource callers pass null for both.
        if (expunged != null) {
            while (expunged.hasNext()) {
                String guid = expunged.next();

                // Expunged items override updates of the same batch.
                expungeSet.add(guid);
                // The set keeps the server's casing, while the map removal uses the lowercased
                // key.
                map.remove(guid.toLowerCase());               
            }
        }
    }

    //============================================================
    //
    // Comparator logic.
    //
    //============================================================
    static int compareInts(int cmp1, int cmp2) {
        // Returns -1, 0 or 1 by comparison rather than by subtraction, which avoids int overflow.
        // compareInts(3, 7) is -1, and compareInts(Integer.MIN_VALUE, 1) is also -1, whereas
        // MIN_VALUE minus 1 would wrap around to a positive number.
        return (cmp1 < cmp2) ? -1 : ((cmp1 > cmp2) ? 1 : 0);
    }

    /**
     * Sort / merge values received in delta chunk.
     */
    private void sortEntityLists() {
        // Each list is rebuilt from the current map values and sorted with the comparator class
        // named in its call, each constructed with this session. Collections.sort is stable, so
        // equal elements keep the map's iteration order.
        tagList = new ArrayList<>(tagMap.values());
        Collections.sort(tagList, new NoteComparator(this));

        resourceList = new ArrayList<>(resourceMap.values());
        Collections.sort(resourceList, new NotebookComparator(this));

        savedSearchList = new ArrayList<>(savedSearchMap.values());
        Collections.sort(savedSearchList, new TagComparator(this));

        notebookList = new ArrayList<>(notebookMap.values());
        Collections.sort(notebookList, new SavedSearchComparator(this));

        noteList = new ArrayList<>(noteMap.values());
        Collections.sort(noteList, new LinkedNotebookComparator(this));
    }

    // Throws QUOTA_REACHED if the upload would exceed the quota limit; the
    // current upload amount is fetched again once it comes within 1 MB of the limit.
    private static long checkQuota(SessionNoteStore nsc, long updateCount, long size, long quotaLimit)
           throws EDAMUserException {
        // The 1 MB margin is 1,048,576 bytes. While the local total plus size stays at least that
        // far below the limit, no server call is made.
        final int UpperUploadLimitInBytes = 1 * 1024 * 1024;

        // Example: with a limit of 10,000,000, a count of 8,500,000 and a size of 600,000, the sum
        // with the margin is 10,148,576, so the server total is fetched. A server total of
        // 8,700,000 plus size gives 9,300,000, and 8,700,000 is returned. A server total of
        // 9,500,000 gives 10,100,000 and throws QUOTA_REACHED.
        if ((updateCount + size + UpperUploadLimitInBytes) > quotaLimit) {
            updateCount = nsc.getSyncState().getUploaded();
            if (updateCount + size > quotaLimit) {
                log.info(
                    "currentUpload=" + updateCount + " size=" + size + " quotaLimit="
                    + quotaLimit);
                throw new EDAMUserException(EDAMErrorCode.QUOTA_REACHED);

            }
        }
        // Returns either the caller's count or the refreshed server value. Callers add size
        // themselves after a successful upload.
        return updateCount;
    }
}
