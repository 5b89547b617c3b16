/*
 * Keeps a process-wide list of recently shown notes and tells registered listeners when it
 * changes; prepare and closeNote only sync local changes. showNote updates the list under its lock
 * and calls the listeners afterwards on the caller's thread, and getRecentNotes hands out a copy.
 */
package com.evernote.food;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.dao.local.ClientNote;

import com.evernote.util.SyncUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Readies a meal note before another app opens it by guid. */
public final class NoteLauncher {
  private NoteLauncher() {}

  /** The other app finds the note only on the service, so local changes are sent first. */
  public static void prepare(Context context, String noteGuid) {
    SyncUtils.syncWithDefaults(context);
  }

  private static final int MAX_RECENT = 20;
  private static final LinkedList recent = new LinkedList();
  private static final List listeners = new CopyOnWriteArrayList();

  public static void registerListener(RecentNoteListener listener) {
    listeners.add(listener);
  }

  public static void unregisterListener(RecentNoteListener listener) {
    listeners.remove(listener);
  }

  /** A note is shown: it heads the recently viewed list (a stored note; others are not listed). */
  public static void showNote(Activity activity, Object note, String analyticsKey) {
    // Notes that are not stored ClientNotes leave the list and the listeners untouched.
    if (!(note instanceof ClientNote) || !((ClientNote) note).hasNoteId()) return;
    ClientNote shown = (ClientNote) note;
    RecentNote entry = new RecentNote(shown.getNoteId(), shown.getTitle(), System.currentTimeMillis());
    synchronized (recent) {
      for (Iterator it = recent.iterator(); it.hasNext();) {
        // Matched by note id, so showing a note again moves it to the front instead of listing it
        // twice.
        if (((RecentNote) it.next()).getNoteId() == entry.getNoteId()) it.remove();
      }
      recent.addFirst(entry);
      // With 20 entries, a 21st distinct note pushes the oldest off the end.
      if (recent.size() > MAX_RECENT) recent.removeLast();
    }
    // Listeners run outside the lock; the copy-on-write list lets a listener unregister during
    // this loop without an exception.
    for (Object l : listeners) ((RecentNoteListener) l).onRecentNoteChanged(entry);
  }

  /** Leaves the note for the host app: local changes are sent so the host finds the note. */
  public static void closeNote(Activity activity, ClientNote note) {
    prepare(activity, note.getGuid());
  }

  /** The recently viewed notes, newest first. */
  static List getRecentNotes() {
    synchronized (recent) {
      return new ArrayList(recent);
    }
  }
}
