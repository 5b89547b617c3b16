/*
 * Runs the owning DaoLocks object's fetchMissingReco on whatever thread executes this task, and
 * logs any Exception instead of letting it reach that thread.
 */
package com.evernote.food.dao;

import android.util.Log;

final class MissingRecoFetchTask implements Runnable
{
    final DaoLocks owner;

    MissingRecoFetchTask(DaoLocks locks)
    {
        owner = locks;
    }

    @Override
    public final void run()
    {
        try
        {
            owner.fetchMissingReco();
        }
        catch (Exception unexpectedException)
        {
            Log.e(DaoLocks.LOG_TAG, "Unexpected error fetching missing reco data", unexpectedException);
        }
    }
}
