/*
 * Keeps timestamps and a few counters for one sync run: markStart and markEnd bracket the run,
 * markStepStart and markStepFailed bracket a step, and the duration getters turn those times into
 * elapsed milliseconds. Times and counters use -1 for unset. Every on... callback has an empty
 * body and changes no state.
 */
package com.evernote.client.sync.engine;

import com.evernote.edam.notestore.SyncChunk;
import com.evernote.edam.notestore.SyncState;
import a.b.b_2;
import com.evernote.client.session.LoginInfo;

public class SyncStatistics {
   private static final b_2 logger = a.b.c.a(SyncStatistics.class);
   private String syncKey;
   private long startTime;
   private long endTime;
   private long lastStartTime;
   private int errorCode;
   /**
    * Highest chunk updateCount since the last markStart, or -1 before any chunk.
    */
   private int maxUpdateCount;
   private SyncPhase phase;
   private long stepStartTime;
   private long stepEndTime;

   public SyncStatistics() {
      this.reset();
   }

   /**
    * Only the constructor calls this, so markStart does not restore phase or step times, and
    * syncKey is never cleared.
    */
   private void reset() {
      this.phase = SyncPhase.NONE;
      this.startTime = -1L;
      this.endTime = -1L;
      this.lastStartTime = -1L;
      this.errorCode = -1;
      this.maxUpdateCount = -1;
      this.stepStartTime = -1L;
      this.stepEndTime = -1L;
   }

   public void onStart() {
   }

   public void onStartError(
           LoginInfo li, Throwable e
   ) {
   }

   public void markStart(LoginInfo li) {
      // Clearing endTime lets getDuration count against the clock until markEnd; errorCode and
      // maxUpdateCount restart at -1 for the new run.
      this.startTime = System.currentTimeMillis();
      this.endTime = -1L;
      this.lastStartTime = this.startTime;
      this.errorCode = -1;
      this.maxUpdateCount = -1;
   }

   public void markEnd(LoginInfo li) {
      // Before markStart this has no visible effect on getDuration, which stays -1 while startTime
      // is unset.
      this.endTime = System.currentTimeMillis();
   }

   public void markEndWithError(
           LoginInfo li, Throwable e
   ) {
      this.endTime = System.currentTimeMillis();
   }

   public void onResponse(
           SyncState r, boolean isChunk) {
   }

   public void onMessage(String msg) {
   }

   public void onProgress(String id, int percent) {
   }

   public void onWarning(String msg) {
   }

   public void onTag(String tag, String value) {
   }

   public void onTag(String type) {
   }

   public void onUploadResult(String guid, Throwable error) {
   }

   public void onUploadFinished(String type) {
   }

   public void onKeyValue(String key, String value) {
   }

   public void onNote(String note) {
   }

   public void onAttribute(String key, String value) {
   }

   public void onDetail(String type, String guid) {
   }

   public void onFlag(String flag, boolean value) {
   }

   public void onDebug(String msg) {
   }

   public void onTrace(String msg) {
   }

   public void setErrorCode(int errorCode, boolean isFailure) {
      // Overwrites any earlier code; isFailure is not kept.
      this.errorCode = errorCode;
   }

   public void onError(Throwable e) {
   }

   public void recordMaxUpdateCount(SyncChunk chunk) {
      int updateCount = chunk.getUpdateCount();
      // With -1 meaning none yet, the first chunk's count is taken even if it is 0; later ones
      // replace it only when larger, e.g. counts 5, 3, 8 leave 8.
      if (this.maxUpdateCount == -1 || updateCount > this.maxUpdateCount) {
         this.maxUpdateCount = updateCount;
      }
   }

   public void onLog(String message) {
   }

   public void onStepDetail(String message) {
   }

   public void onData(byte[] data) {
   }

   public void onNamedError(String message, Throwable t) {
   }

   public void onNamedError(String guid, String name) {
   }

   public void onDataError(byte[] data, Throwable t) {
   }

   public void onSkip(String name) {
   }

   public void onWait(String name) {
   }

   public void markStepStart(String step) {
      // Clearing stepEndTime makes getStepDuration grow with the clock until markStepFailed
      // records an end.
      this.stepStartTime = System.currentTimeMillis();
      this.stepEndTime = -1L;
   }

   public void markStepFailed(String step, Throwable t) {
      this.stepEndTime = System.currentTimeMillis();
   }

   public final long getStartTime() {
      return this.startTime;
   }

   public final long getDuration() {
      // -1 with no start; now minus start while open; end minus start once ended, e.g. start 1000
      // and end 4500 give 3500.
      return this.startTime != -1L ? (this.endTime == -1L ? System.currentTimeMillis() - this.startTime : this.endTime - this.startTime) : -1L;
   }

   public final long getStepDuration() {
      return this.stepStartTime != -1L ? (this.stepEndTime == -1L ? System.currentTimeMillis() - this.stepStartTime : this.stepEndTime - this.stepStartTime) : -1L;
   }

   public final long getEndTime() {
      return this.endTime;
   }

   public final String getSyncKey() {
      return this.syncKey;
   }

   public final void setSyncKey(String syncKey) {
      this.syncKey = syncKey;
   }
}
