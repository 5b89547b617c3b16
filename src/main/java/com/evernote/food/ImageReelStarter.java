/*
 * Runnable doing the same showNextImage step as ImageReelHandler's messages, on whatever thread it
 * is posted to.
 */
package com.evernote.food;

/** The first reel list is loaded: the first picture shows. */
final class ImageReelStarter implements Runnable {
    final MenuDrawerFragment fragment;

    ImageReelStarter(MenuDrawerFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.showNextImage();
    }
}
