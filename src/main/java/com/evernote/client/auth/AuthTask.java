/*
 * Base key for queued auth tasks, identified by a key string and a type number. The callback is
 * the work a runner thread executes and is left out of equality and hashing.
 */
package com.evernote.client.auth;

class AuthTask
{
  /**
   * Runs on the task runner thread, then the holder for this task is removed and its waiters
   * woken.
   */
  Runnable callback = null;
  String key;
  int type = 0;

  public AuthTask(int type)
  {
    this.type = type;
  }

  public AuthTask(int type, String key)
  {
    this.type = type;
    this.key = key;
  }

  @Override
  public int hashCode()
  {
    int i = this.key == null ? 0 : this.key.hashCode();
    // For a null key and type 7 this gives 31 × 31 + 7 = 968.
    return 31 * (i + 31) + this.type;
  }

  @Override
  public boolean equals(Object other)
  {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (getClass() != other.getClass())
      return false;
    AuthTask task = (AuthTask)other;
    if (this.key == null)
    {
      if (task.key != null)
        return false;
    }
    else if (!this.key.equals(task.key))
      return false;
    return this.type == task.type;
  }
}
