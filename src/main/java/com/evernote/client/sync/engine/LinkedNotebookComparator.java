/*
 * Orders Note objects by their update sequence numbers, handing the two ints to the static
 * SyncSession.compareInts, so the sign convention and tie result come from that method.
 */
package com.evernote.client.sync.engine;

import com.evernote.edam.type.Note;

import java.util.Comparator;

/**
 * Orders Note values by comparing their J() keys through the static SyncSession.compareKeys.
 */
final class LinkedNotebookComparator implements Comparator<Note> {
   final SyncSession owner;

   LinkedNotebookComparator(SyncSession session) {
      this.owner = session;
   }

   @Override
   public final int compare(Note first, Note second) {
      return this.compareLinkedNotebooks(first, second);
   }

   private int compareLinkedNotebooks(Note first, Note second) {
      SyncSession session = this.owner;
      // A null Note on either side throws NullPointerException here.
      return SyncSession.compareInts(first.getUpdateSequenceNum(), second.getUpdateSequenceNum());
   }
}
