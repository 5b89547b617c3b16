/*
 * Sync adapter for linked notebooks that only reads: it matches incoming items against stored sync
 * state and reads their USN and GUID. Create, update and conflict handling throw
 * UnsupportedOperationException. The three iterator methods return null, and validate and
 * isExpunged return false, so callers must handle those results for this type.
 */
package com.evernote.client.dao2;

import com.evernote.edam.type.LinkedNotebook;
import com.evernote.client.sync.engine.ClientEntitySyncData;
import com.evernote.client.sync.engine.CountTask;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;

public final class LinkedNotebookSyncAdapter extends AbstractEntityDao {

    @Override
    public final boolean matchItem(String sourceGuid, ClientEntitySyncData item) throws MediaStateException {
        // Looks up stored sync state in the linked_notebooks table under the type name
        // LinkedNotebook, through the inherited loadSyncState.
        return loadSyncState(dbHelper.getDatabase(), sourceGuid, item, "linked_notebooks", "LinkedNotebook");
    }

    @Override
    public final void syncUpdate(Object item, String guid) {
        unsupportedUpdate();
    }

    @Override
    public final void syncCreate2(Object item) {
        unsupportedCreate();
    }

    @Override
    public final void syncConflict(Object item) {
        unsupportedConflict();
    }

    /**
     * Each unsupported helper throws with the operation's name (create, update or conflict) as its
     * message.
     */
    private static void unsupportedCreate() {
        throw new UnsupportedOperationException("create");
    }

    private static void unsupportedUpdate() {
        throw new UnsupportedOperationException("update");
    }

    @Override
    public final boolean validate(String input) {
        return false;
    }

    private static void unsupportedConflict() {
        throw new UnsupportedOperationException("conflict");
    }

    @Override
    public final CountTask expungeIterator() {
        return null;
    }

    @Override
    public final MeasureTask updateIterator() {
        return null;
    }

    @Override
    public final FetchTask createIterator() {
        return null;
    }

    @Override
    public final boolean isExpunged(Object obj) {
        return false;
    }

    public LinkedNotebookSyncAdapter(AndroidClientDao dao) {
        super(dao);
    }

    @Override
    public final String getTypeName() {
        return "LinkedNotebook";
    }

    @Override
    public final int getUsn(Object obj) {
        // Items must be instances of LinkedNotebook; any other object throws ClassCastException.
        return readUsn((LinkedNotebook) obj);
    }

    private static int readUsn(LinkedNotebook t) {
        return t.getUpdateSequenceNum();
    }

    @Override
    public final String getGuid(Object obj) {
        return readGuid((LinkedNotebook) obj);
    }

    private static String readGuid(LinkedNotebook t) {
        return t.getGuid();
    }

}
