/*
 * Wraps SQLiteCursor so that each cursor records its creation stack and an id in a shared static
 * registry until it is closed. dumpOpenCursors prints the stacks of every cursor still registered,
 * which shows where unclosed cursors were opened.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A custom SQLiteCursor implementation which keeps track of all open cursors and prints their
 * creation stack traces.
 */
public final class TrackedCursor extends SQLiteCursor {

  private final StackTraceElement[] creationStack;
  private final int id;
  /**
   * Maps id to cursor for every cursor created and not yet closed; it is guarded by lock, as is
   * nextId.
   */
  private static Map openCursors = new HashMap();
  private static int nextId = 0;
  private static Object lock = new Object();

  public TrackedCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
    super(db, driver, editTable, query);

    // The stack is captured in the constructor, so the dump shows the code that opened the cursor.
    creationStack = Thread.currentThread().getStackTrace();
    synchronized (lock) {
      id = nextId;
      nextId++;
      openCursors.put(id, this);
    }
  }

  private int getId() {
    return id;
  }

  private StackTraceElement[] getCreationStack() {
    return creationStack;
  }

  @Override
  public final void close() {
    // The cursor leaves the registry only through close, so one that is never closed stays listed.
    super.close();
    synchronized (lock) {
      openCursors.remove(id);
    }
  }

  public static void dumpOpenCursors(PrintStream out) {
    synchronized (lock) {
      Iterator i = openCursors.values().iterator();
      while (i.hasNext()) {
        TrackedCursor cursor = (TrackedCursor) i.next();
        StackTraceElement[] stack = cursor.getCreationStack();
        int id = cursor.getId();

        // The first frame of each cursor gets its zero-padded id (id 7 prints "0007 "), and the
        // later frames are indented five spaces to line up under it.
        String prefix = String.format("%04d ", id);
        for (int j = 0; j < stack.length; j++) {
          if (stack[j].isNativeMethod()) {
            out.printf("%sat %s.%s(Native Method)\n", prefix, stack[j].getClassName(),
                    stack[j].getMethodName());
          } else {
            out.printf("%sat %s.%s(%s:%d)\n", prefix, stack[j].getClassName(),
                    stack[j].getMethodName(), stack[j].getFileName(), stack[j].getLineNumber());
          }
          prefix = "     ";
        }
      }
    }
  }
}
