/*
 * Orders Tag objects by update sequence number; the int comparison is delegated to the static
 * SyncSession.compareInts, which alone decides sign and ties.
 */
package com.evernote.client.sync.engine;

import com.evernote.edam.type.Tag;

import java.util.Comparator;

/**
 * Orders Tag values by comparing their o() keys through the static SyncSession.compareKeys.
 */
final class NoteComparator implements Comparator<Tag> {
   final SyncSession owner;

   NoteComparator(SyncSession session) {
      this.owner = session;
   }

   @Override
   public final int compare(Tag first, Tag second) {
      return this.compareNotes(first, second);
   }

   private int compareNotes(Tag first, Tag second) {
      SyncSession session = this.owner;
      // Passing a null Tag on either side throws NullPointerException.
      return SyncSession.compareInts(first.getUpdateSequenceNum(), second.getUpdateSequenceNum());
   }
}
