/*
 * Orders SavedSearch objects by update sequence number through the static SyncSession.compareInts,
 * returning its result unchanged, so sign and tie handling come from there.
 */
package com.evernote.client.sync.engine;

import com.evernote.edam.type.SavedSearch;

import java.util.Comparator;

/**
 * Orders SavedSearch values by comparing their b() keys through the static SyncSession.compareKeys.
 */
final class TagComparator implements Comparator<SavedSearch> {
   final SyncSession owner;

   TagComparator(SyncSession session) {
      this.owner = session;
   }

   @Override
   public final int compare(SavedSearch first, SavedSearch second) {
      return this.compareTags(first, second);
   }

   private int compareTags(SavedSearch first, SavedSearch second) {
      SyncSession session = this.owner;
      // A null SavedSearch on either side throws NullPointerException.
      return SyncSession.compareInts(first.getUpdateSequenceNum(), second.getUpdateSequenceNum());
   }
}
