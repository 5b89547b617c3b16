package com.evernote.client.sync.engine;

import com.evernote.a.c.q;

import java.util.Comparator;

/**
 * Orders q values by comparing their m() keys through the static SyncSession.compareKeys.
 */
final class SavedSearchComparator implements Comparator<q> {
   final SyncSession owner;

   SavedSearchComparator(SyncSession session) {
      this.owner = session;
   }

   @Override
   public final int compare(q first, q second) {
      return this.compareSavedSearches(first, second);
   }

   private int compareSavedSearches(q first, q second) {
      SyncSession session = this.owner;
      return SyncSession.compareKeys(first.m(), second.m());
   }
}
