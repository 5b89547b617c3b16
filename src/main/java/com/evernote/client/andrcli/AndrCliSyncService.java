/*
 * Fixes SyncService's name and passes null for its other two arguments, through the no-argument
 * constructor Android needs to create a service.
 */
package com.evernote.client.andrcli;

import com.evernote.client.sync.service.SyncService;

/**
 * The sync service the console's sync check starts (action android.intent.action.SYNC): a full sync
 * with the service's default chunk filters.
 */
public class AndrCliSyncService extends SyncService {
    public AndrCliSyncService() {
        super("AndrCliSyncService", null, null);
    }
}
