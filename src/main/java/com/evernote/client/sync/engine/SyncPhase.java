/*
 * Stages of a sync run; NONE is the value SyncStatistics resets to.
 */
package com.evernote.client.sync.engine;

public enum SyncPhase {
   NONE,
   STARTUP,
   DOWNLOAD_METADATA,
   UPLOAD_CHANGES
}
