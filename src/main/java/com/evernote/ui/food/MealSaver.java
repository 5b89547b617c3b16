/*
 * Sends edits to one meal to a MealDao through a SaveWorker thread that the constructor starts.
 * Client calls mark the meal dirty or request a save under stateLock. The worker waits on that
 * lock, takes the dirty flag and saves under saveLock, which lets saveNow block until that save
 * ends. The static savingMeals set holds the note ids of meals a worker is handling, and
 * waitUntilMealFree blocks until the worker drops its id on exit. setCallback ends the session: it
 * requests a final save and stops the worker, which runs the callback as it exits.
 */
package com.evernote.ui.food;

import android.util.Log;

import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDao;

import java.util.HashSet;
import java.util.Set;

/**
 * saves a meal in the background on a worker thread.
 */
public final class MealSaver
{
    final static HashSet savingMeals = new HashSet();

    /**
     * Loops because notifyAll wakes every waiter, and the id may already have been added again by
     * another worker.
     */
    static public void waitUntilMealFree(long guid) {
        synchronized(savingMeals) {
            while (savingMeals.contains(guid)) {
                try {
                    savingMeals.wait();
                }
                catch (Exception x) {
                    Log.e("MealSaver", "exception while waiting for meal to free up", x);
                }
            }
        }
    }

    Meal meal;
    MealDao mealStore = null;
    volatile boolean dirty = false;
    private SaveWorker worker;
    final Object stateLock = new Object();
    boolean saveRequested;
    final Object saveLock = new Object();
    final Set listeners = new HashSet();
    boolean saved = false;
    Runnable callback;


    /**
     * constructor starts up worker thread
     */
    public MealSaver(MealDao mealStore, Meal m)
    {
        this.mealStore = mealStore;
        this.meal = m;
        worker = new SaveWorker(this);
        worker.start();
    }

    /** call on client thread to force save now */
    public void saveNow(boolean stall)
    {
        // saveLock is taken first and stays held while stateLock is used. Calling wait releases
        // it, so the worker can enter its save block and notify.
        synchronized(saveLock) {
            synchronized(stateLock) {
                saveRequested = true;
                markDirty();
                stateLock.notify();
            }
            if (stall) {
                try {
                    saveLock.wait();
                } catch (java.lang.InterruptedException x) {
                    Log.e("MealSaver", "saveNow() interrupted!");
                }
            }
        }
    }

    /** whether the meal has modifications not yet saved */
    public boolean isDirty()
    {
        synchronized(stateLock) {
            return dirty;
        }
    }

    /** mark the meal as modified and cause a save */
    public void markDirty()
    {
        synchronized(stateLock) {
            dirty = true;
        }
    }


    public boolean hasPendingChanges()
    {
        // saved is set as soon as the worker starts any save, so this stays true after a save has
        // completed.
        return saved || dirty;
    }

    public void setCallback(Runnable cb)
    {
        callback = cb;
        if (dirty)
            saveNow(false);
        worker.shutdown();
    }

    public void addListener(SaveListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeListener(SaveListener listener)
    {
        listeners.remove(listener);
    }
}
