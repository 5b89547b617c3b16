package com.evernote.food;

/**
 * Refreshes the notebook preference once the notebook list has been loaded.
 */
final class NotebookUpdateDone implements Runnable
{
  final NotebookListUpdater updater;

  NotebookUpdateDone(final NotebookListUpdater updater)
  {
    this.updater = updater;
  }

  /**
   * Runs through the activity handler after the name, value and GUID fields have been filled.
   */
  public final void run()
  {
    updater.activity.setupNotebookPreference();
  }
}
