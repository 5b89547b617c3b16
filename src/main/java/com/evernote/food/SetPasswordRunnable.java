/*
 * Does nothing while the fragment has no root view; otherwise it recomputes the set-up frame's
 * height, then requests a layout so the new height is applied.
 */
package com.evernote.food;

/** The account's set-password address changed: the set-up section shows or hides. */
final class SetPasswordRunnable implements Runnable {
    final MenuDrawerFragment fragment;

    SetPasswordRunnable(MenuDrawerFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (fragment.rootView != null) {
            fragment.updateSetupFrameHeight();
            fragment.rootView.requestLayout();
        }
    }
}
