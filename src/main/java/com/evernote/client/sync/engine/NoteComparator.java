package com.evernote.client.sync.engine;

import com.evernote.a.c.ao;

import java.util.Comparator;

/**
 * Orders ao values by comparing their o() keys through the static SyncSession.compareKeys.
 */
final class NoteComparator implements Comparator<ao> {
   final SyncSession owner;

   NoteComparator(SyncSession session) {
      this.owner = session;
   }

   @Override
   public final int compare(ao first, ao second) {
      return this.compareNotes(first, second);
   }

   private int compareNotes(ao first, ao second) {
      SyncSession session = this.owner;
      return SyncSession.compareKeys(first.o(), second.o());
   }
}
