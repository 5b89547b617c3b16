/*
 * Adapts saved searches to the AbstractEntityDao sync contract: it reads the guid and the update
 * sequence number from a SavedSearch, and matchItem fills sync state from the saved_searches table
 * through loadSyncState. The create and update hooks do nothing, a conflict throws
 * UnsupportedOperationException, and validate and isExpunged always return false.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.edam.type.SavedSearch;
import com.evernote.client.sync.engine.ClientEntitySyncData;
import com.evernote.client.sync.engine.CountTask;
import com.evernote.client.sync.engine.FetchTask;
import com.evernote.client.sync.engine.MeasureTask;

public final class SavedSearchDao extends AbstractEntityDao {

    private static String guidOf(SavedSearch entity) {
        return entity.getGuid();
    }

    private static int usnOf(SavedSearch entity) {
        return entity.getUpdateSequenceNum();
    }

    @Override
    public String getGuid(Object entity) {
        // The cast is unchecked, so passing anything other than a SavedSearch throws
        // ClassCastException.
        return guidOf((SavedSearch) entity);
    }

    @Override
    public int getUsn(Object entity) {
        return usnOf((SavedSearch) entity);
    }

    @Override
    public void syncUpdate(Object entity, String guid) {
    }

    @Override
    public void syncCreate2(Object entity) {
    }

    @Override
    public void syncConflict(Object entity) {
        // Any conflict on a saved search ends the call with UnsupportedOperationException.
        throwConflict();
    }

    @Override
    public boolean isExpunged(Object entity) {
        return false;
    }

    public SavedSearchDao(AndroidClientDao dbManager) {
        super(dbManager);
    }

    @Override
    public String getTypeName() {
        return "SavedSearch";
    }

    @Override
    public boolean validate(String guid) {
        return false;
    }

    @Override
    public boolean matchItem(String guid, ClientEntitySyncData info) throws MediaStateException {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // The table name and the type name are passed as literals; the type name matches what
        // getTypeName returns.
        return loadSyncState(db, guid, info, "saved_searches", "SavedSearch");
    }

    private static void throwConflict() {
        throw new UnsupportedOperationException("conflict");
    }

    @Override
    public FetchTask createIterator() {
        return null;
    }

    @Override
    public CountTask expungeIterator() {
        return null;
    }

    @Override
    public MeasureTask updateIterator() {
        return null;
    }

}
