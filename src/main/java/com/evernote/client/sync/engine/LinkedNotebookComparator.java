package com.evernote.client.sync.engine;

import com.evernote.a.c.l;

import java.util.Comparator;

/**
 * Orders l values by comparing their J() keys through the static SyncSession.compareKeys.
 */
final class LinkedNotebookComparator implements Comparator<l> {
   final SyncSession owner;

   LinkedNotebookComparator(SyncSession session) {
      this.owner = session;
   }

   @Override
   public final int compare(l first, l second) {
      return this.compareLinkedNotebooks(first, second);
   }

   private int compareLinkedNotebooks(l first, l second) {
      SyncSession session = this.owner;
      return SyncSession.compareKeys(first.J(), second.J());
   }
}
