/*
 * Orders Resource objects by their update sequence numbers, passing the two ints, first then
 * second, to the static SyncSession.compareInts, whose result is returned unchanged.
 */
package com.evernote.client.sync.engine;

import com.evernote.edam.type.Resource;

import java.util.Comparator;

/**
 * Orders Resource values by comparing their B() keys through the static SyncSession.compareKeys.
 */
final class NotebookComparator implements Comparator<Resource> {
   final SyncSession owner;

   NotebookComparator(SyncSession session) {
      this.owner = session;
   }

   @Override
   public final int compare(Resource first, Resource second) {
      return this.compareNotebooks(first, second);
   }

   private int compareNotebooks(Resource first, Resource second) {
      SyncSession session = this.owner;
      // A null Resource on either side throws NullPointerException.
      return SyncSession.compareInts(first.getUpdateSequenceNum(), second.getUpdateSequenceNum());
   }
}
