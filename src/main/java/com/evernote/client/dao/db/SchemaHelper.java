/*
 * Static holder written by open and read by the getters. Every method is synchronized on the
 * class, so each read sees values from the last completed open.
 */
package com.evernote.client.dao.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds what every account database is opened with: the context, the schema version and the
 * table schemas.
 */
public final class SchemaHelper {
  private static Context context;
  private static int version;
  private static List schemas = Collections.EMPTY_LIST;

  private SchemaHelper() {
  }

  public static synchronized void open(Context ctx, int schemaVersion, List tableSchemas) {
    // Prefers the application context, so the stored reference does not keep an activity alive.
    context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    version = schemaVersion;
    // Copies the list, so later changes by the caller do not reach it. Before open, getSchemas
    // gives an empty list and getContext gives null.
    schemas = new ArrayList(tableSchemas);
  }

  public static synchronized Context getContext() {
    return context;
  }

  public static synchronized int getVersion() {
    return version;
  }

  public static synchronized List getSchemas() {
    return schemas;
  }
}
