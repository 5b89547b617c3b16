/*
 * Compares Notebook objects by update sequence number: both ints go to the static
 * SyncSession.compareInts and its result is returned as is, so sort order follows that method.
 */
package com.evernote.client.sync.engine;

import com.evernote.edam.type.Notebook;

import java.util.Comparator;

/**
 * Orders Notebook values by comparing their m() keys through the static SyncSession.compareKeys.
 */
final class SavedSearchComparator implements Comparator<Notebook> {
   final SyncSession owner;

   SavedSearchComparator(SyncSession session) {
      this.owner = session;
   }

   @Override
   public final int compare(Notebook first, Notebook second) {
      return this.compareSavedSearches(first, second);
   }

   private int compareSavedSearches(Notebook first, Notebook second) {
      SyncSession session = this.owner;
      // Either Notebook being null throws NullPointerException.
      return SyncSession.compareInts(first.getUpdateSequenceNum(), second.getUpdateSequenceNum());
   }
}
