/*
 * Runs the save loop for one MealSaver. Each pass registers the meal's note id in savingMeals and
 * waits up to 3 s on stateLock. It then takes and clears the dirty flag and, holding saveLock,
 * writes the meal and wakes a caller stalled in saveNow. The whole loop holds the SaveWorker class
 * lock, so only one worker in the process runs its loop at a time and any others block until it
 * exits. On exit the worker releases the note id, drops the meal and runs the owner's callback.
 */
package com.evernote.ui.food;

import android.util.Log;

import com.evernote.food.dao.Meal;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * worker thread responsible for saving meals in the background.
 */
class SaveWorker extends Thread
{
    final MealSaver owner;
    private volatile boolean running = true;

    SaveWorker(MealSaver owner)
    {
        super();
        this.owner = owner;
    }

    public void run()
    {
        try {
            synchronized (SaveWorker.class) {
                while (running) {
                    // wait until something to save
                    boolean doSave = false;
                    synchronized (owner.stateLock) {
                        if (owner.meal != null && owner.meal.hasNoteId()) {
                            MealSaver.savingMeals.add(owner.meal.getNoteId());
                        }

                        // Waits at most 3 s, woken early by saveNow or shutdown; a pending
                        // request skips the wait.
                        if (!owner.saveRequested) {
                            try {
                                owner.stateLock.wait(3000);
                            }
                            catch (Exception x) {
                            }
                        }
                        if (owner.dirty) {
                            doSave = true;
                            // Clearing dirty under the same lock that markDirty takes means an
                            // edit made after this point triggers another pass instead of being
                            // lost.
                            owner.dirty = false;
                        }
                        owner.saveRequested = false;
                    }

                    // Saving under saveLock makes a stalled saveNow return only after saveMeal
                    // finishes, whether it succeeded or failed.
                    synchronized (owner.saveLock) {
                        if (doSave) {
                            // Set before saving, so hasPendingChanges reports true even if this
                            // save fails.
                            owner.saved = true;
                            saveMeal(owner.meal);
                            owner.saveLock.notify();
                        }
                    }
                }
            }
        }
        finally {
            // Runs even when the loop ends by an exception, so the id is still released and any
            // waiters are woken.
            if (owner.meal != null && owner.meal.hasNoteId()) {
                synchronized (MealSaver.savingMeals) {
                    MealSaver.savingMeals.remove(owner.meal.getNoteId());
                    MealSaver.savingMeals.notifyAll();
                }
            }
            owner.meal = null;

            if (owner.callback != null) {
                owner.callback.run();
            }
        }
    }

    private void saveMeal(Meal m)
    {
        // Iterating a copy stops listeners that are added or removed during the callbacks from
        // disturbing the loop.
        final Set clientListeners = new HashSet(owner.listeners); // copy the listeners

        if (m != null) {
            try {
                owner.mealStore.saveMeal(m);

                for (Iterator i = clientListeners.iterator(); i.hasNext();) {
                    ((SaveListener) i.next()).onSaved();
                }
            }
            catch (Exception x) {
            
                // This catch also receives exceptions thrown by onSaved, so a listener that throws
                // makes every listener get onSaveFailed, even ones already told onSaved.
                Log.e("MealSaver", "Error saving meal "+m, x);

                for (Iterator i = clientListeners.iterator(); i.hasNext();) {
                    ((SaveListener) i.next()).onSaveFailed(m, x);
                }
            }
        }
        else {
            for (Iterator i = clientListeners.iterator(); i.hasNext();) {
                ((SaveListener) i.next()).onSaveFailed(m, null);
            }
        }
    }

    public final void shutdown()
    {
        // The notify ends a pending timed wait, so the loop sees the cleared flag sooner than
        // after the full 3 s.
        running = false;
        synchronized(owner.stateLock) {
            owner.stateLock.notify();
        }
    }
}
