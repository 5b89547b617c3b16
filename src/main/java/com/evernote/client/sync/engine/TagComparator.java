package com.evernote.client.sync.engine;

import com.evernote.a.c.ah;

import java.util.Comparator;

/**
 * Orders ah values by comparing their b() keys through the static SyncSession.compareKeys.
 */
final class TagComparator implements Comparator<ah> {
   final SyncSession owner;

   TagComparator(SyncSession session) {
      this.owner = session;
   }

   @Override
   public final int compare(ah first, ah second) {
      return this.compareTags(first, second);
   }

   private int compareTags(ah first, ah second) {
      SyncSession session = this.owner;
      return SyncSession.compareKeys(first.b(), second.b());
   }
}
