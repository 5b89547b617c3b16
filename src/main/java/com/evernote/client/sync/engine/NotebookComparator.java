package com.evernote.client.sync.engine;

import com.evernote.a.c.ad;

import java.util.Comparator;

/**
 * Orders ad values by comparing their B() keys through the static SyncSession.compareKeys.
 */
final class NotebookComparator implements Comparator<ad> {
   final SyncSession owner;

   NotebookComparator(SyncSession session) {
      this.owner = session;
   }

   @Override
   public final int compare(ad first, ad second) {
      return this.compareNotebooks(first, second);
   }

   private int compareNotebooks(ad first, ad second) {
      SyncSession session = this.owner;
      return SyncSession.compareKeys(first.B(), second.B());
   }
}
