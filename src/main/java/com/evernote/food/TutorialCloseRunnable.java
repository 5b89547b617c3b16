package com.evernote.food;

/**
 * Runnable to automatically close the tutorial screen on the last page after a brief delay.
 *
 */
final class TutorialCloseRunnable implements Runnable {
    final TutorialPageListener pageListener;

    TutorialCloseRunnable(TutorialPageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public final void run() {
        // Closes the host whatever page is showing when the delay ends.
        pageListener.tutorial.finishHost();
    }
}
