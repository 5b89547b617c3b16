/*
 * Off-UI-thread worker for the reel: schedule leaves one image and a due time, and run builds the
 * item, waits until it is due, then stores it in nextItem and sends 0x0. A second schedule before
 * run takes the first one replaces it; stop ends the thread at either wait without sending.
 */
package com.evernote.food;

/** Prepares the next reel picture off the UI thread and asks for it (message 0x0) when it is due. */
final class ImageRotator implements Runnable {
    final MenuDrawerFragment fragment;
    private Object pending;
    private long dueAt;
    private boolean stopped;

    ImageRotator(MenuDrawerFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    synchronized void schedule(Object image, long when) {
        pending = image;
        dueAt = when;
        notifyAll();
    }

    void start() {
        new Thread(this, "ImageRotator").start();
    }

    synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    public void run() {
        while (true) {
            Object image;
            long when;
            synchronized (this) {
                while (!stopped && pending == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (stopped) return;
                image = pending;
                when = dueAt;
                pending = null;
            }
            // Built outside the lock, so schedule and stop never wait on it.
            ImageReelItem item = fragment.createImageItem(image);
            synchronized (this) {
                long wait;
                // Due 5000 ms after scheduling with a 1200 ms build leaves about 3800 ms to wait;
                // a later schedule wakes this wait, but this item keeps its own due time.
                while (!stopped && (wait = when - System.currentTimeMillis()) > 0) {
                    try {
                        wait(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (stopped) return;
            }
            fragment.nextItem = item;
            fragment.handler.sendEmptyMessage(0x0);
        }
    }
}
