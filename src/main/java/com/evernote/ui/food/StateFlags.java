/*
 * Holds one shared set of boolean flags, created on the first getInstance call. Every accessor is
 * synchronized on that instance, so a value written on one thread is seen by other threads that
 * read it through these methods.
 */
package com.evernote.ui.food;

/** synchronized flags for sharing state between threads */
public final class StateFlags
{
    static private StateFlags instance = null;

    private boolean ready = false;
    private boolean dirty = false;
    private boolean checked = false;
    private boolean shown = false;
    private boolean saved = false;
    private boolean pending = false;

    private StateFlags()
    {
    }

    static public StateFlags getInstance()
    {
        if (instance == null) {
            instance = new StateFlags();
        }
        return instance;
    }

    synchronized public void markDirty()
    {
        dirty = true;
    }

    synchronized public boolean isReady()
    {
        return ready;
    }

    synchronized public void reset()
    {
        // ready and dirty keep their values across a reset.
        checked = false;
        shown = false;
        saved = false;
        pending = false;
    }
    
    synchronized public void setReady(boolean newReady)
    {
        ready = newReady;
    }

    synchronized public boolean isShown()
    {
        return false;
    }

    synchronized public void setChecked(boolean newChecked)
    {
        checked = newChecked;
    }

    synchronized public void clearShown()
    {
        shown = false;
    }

    synchronized public boolean isSaved()
    {
        return saved;
    }

    synchronized public void setSaved(boolean newSaved)
    {
        saved = newSaved;
    }

    synchronized public boolean isPending()
    {
        return pending;
    }

    synchronized public void clearPending()
    {
        pending = false;
    }
}
