/*
 * Runs RelatedNotesTask for one meal note and holds the list it fills and the callback it runs on
 * progress and success. Only one task per loader is kept, and a new load cancels the old one.
 */
package com.evernote.food;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.evernote.client.session.LoginInfo;
import com.evernote.food.dao.Meal;

public final class RelatedNotesLoader
{
  /**
   * Static, so runs from every loader wait on the same lock and fetch one at a time.
   */
  static final Object lock = new Object();
  List<RelatedNote> relatedNotes = new ArrayList<RelatedNote>();
  LoginInfo session;
  Meal noteDao;
  private Context context;
  /**
   * Must be set before a run reaches progress, because the task calls it without a null check.
   */
  private Runnable callback;
  private RelatedNotesTask task;

  public RelatedNotesLoader(LoginInfo session, Meal noteDao, Activity activity)
  {
    this.session = session;
    this.noteDao = noteDao;
    this.context = activity.getApplicationContext();
  }

  public final void load() {
    if (task != null)
      task.cancel(true);
    task = new RelatedNotesTask(this);
    task.execute(new Void[0]);
  }

  public final void cancel() {
    if (task != null) {
      task.cancel(true);
      task = null;
    }
  }

  /**
   * The file name is the given name plus a fixed suffix, placed in the app cache directory. Its
   * canonical parent must be the canonical cache directory, so "abc" is accepted while "../x" or
   * "a/b" throws IllegalArgumentException.
   */
  File cacheFile(String name) {
    File cacheDir = context.getCacheDir();
    File file = new File(cacheDir, name + "_cached_thumbnail");
    File parent;
    File base;
    try {
      parent = file.getCanonicalFile().getParentFile();
      base = cacheDir.getCanonicalFile();
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot resolve thumbnail cache file for " + name, e);
    }
    if (!base.equals(parent))
      throw new IllegalArgumentException("Thumbnail cache file outside cache directory: " + name);
    return file;
  }

  /**
   * The task replaces this list at the start of each run, so the reference should be fetched again
   * when the callback runs.
   */
  public final List<RelatedNote> getRelatedNotes() {
    return this.relatedNotes;
  }

  public final Runnable getCallback() {
    return this.callback;
  }

  public final void setCallback(Runnable callback) {
    this.callback = callback;
  }
}
