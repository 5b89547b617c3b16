/*
 * Runs rounds on one worker thread. Each round waits, under workerLock, for newRecipesPending for
 * up to a minute. It clears the flag, replaces clipQueue with the database's pending clips, and
 * hands the clips one at a time to access$2600. If the flag is still clear after the wait, it
 * calls access$5200 and ends. On an exception it logs and calls access$5200 under the lock, and
 * access$5400 always runs at the end.
 */
package com.evernote.food.recipes;

import android.util.Log;

import com.evernote.client.net.NetworkUtils;
import com.evernote.food.dao.DaoSession;

/**
 * The clipper's worker: takes the pending clips from the database into the queue and clips them
 * one by one; waits a while for new requests, then ends.
 */
final class ClipWorker extends Thread {

    /**
     * 60 * 1000 ms, so the worker waits up to one minute for a new request before ending.
     */
    private static final long IDLE_MS = 60 * 1000;

    private final BackgroundRecipeClipper clipper;

    ClipWorker(BackgroundRecipeClipper clipper, byte unused) {
        super("ClipWorker");
        this.clipper = clipper;
    }

    @Override
    public void run() {
        try {
            for (;;) {
                synchronized (clipper.workerLock) {
                    if (!clipper.newRecipesPending)
                        clipper.workerLock.wait(IDLE_MS);
                    // The flag is checked again after the wait, so the worker ends only when no
                    // request arrived during the wait.
                    if (!clipper.newRecipesPending) {
                        BackgroundRecipeClipper.access$5200(clipper);
                        return;
                    }
                    // Cleared before the database is read, so a request made while clips are being
                    // processed sets it again and starts another round.
                    clipper.newRecipesPending = false;
                }
                DaoSession dao = clipper.getRecipeDao();
                // Without a session the round is skipped and the loop goes back to waiting.
                if (dao == null)
                    continue;
                synchronized (clipper.clipQueue) {
                    // The queue is rebuilt from the database each round rather than appended to,
                    // so clips left over from a round that stopped early are loaded again.
                    clipper.clipQueue.clear();
                    clipper.clipQueue.addAll(dao.getClipDao().getPendingClips(clipper.forceClip));
                }
                BackgroundRecipeClipper.access$5500(clipper);
                for (;;) {
                    PendingClip clip;
                    synchronized (clipper.clipQueue) {
                        // The queue is shared, so each poll holds its lock; clip processing itself
                        // runs outside the lock.
                        clip = (PendingClip) clipper.clipQueue.poll();
                    }
                    if (clip == null)
                        break;
                    // Checked before each clip; when the network is down the round stops and the
                    // remaining clips stay pending in the database.
                    if (NetworkUtils.isNetworkUnreachable(clipper.appContext)) {
                        Log.d("BackgroundRecipeClipper", "network unreachable, clips stay pending");
                        break;
                    }
                    BackgroundRecipeClipper.access$2600(clipper, clip);
                }
            }
        } catch (Exception e) {
            Log.e("BackgroundRecipeClipper", "clip worker stopped", e);
            synchronized (clipper.workerLock) {
                BackgroundRecipeClipper.access$5200(clipper);
            }
        } finally {
            BackgroundRecipeClipper.access$5400(clipper);
        }
    }
}
