/*
 * Pulls tasks from the auth service until dequeue returns null, which ends the thread.
 */
package com.evernote.client.auth;

/* Runs queued tasks and wakes the callers waiting on their results. */
final class TaskRunnerThread extends Thread
{
  final AuthService manager;

  TaskRunnerThread(AuthService manager)
  {
    this.manager = manager;
  }

  @Override
  public final void run()
  {
    for (AuthTask task = this.manager.dequeue(this); task != null; task = this.manager.dequeue(this))
    {
      // A task without a callback still gets its holder removed and its waiters woken, and its
      // result stays null.
      Runnable callback = task.callback;
      if (callback != null)
        callback.run();
      // Each dequeued task needs a holder registered in results, and removing it here drops the
      // map's reference once the callback has stored the result.
      ResultHolder holder = (ResultHolder)this.manager.results.remove(task);
      synchronized (holder)
      {
        // Waiters must be waiting on this same holder object to be woken.
        holder.notifyAll();
      }
    }
  }
}
