/*
 * Runs on its own named thread and passes each of the clipper's javascriptLibs, in list order, to
 * loadScript, one after another.
 */
package com.evernote.food.recipes;

/** Once the clip page's DOM is ready, injects the clipper's script libraries in their order. */
final class ClipThread extends Thread {

    private final BackgroundRecipeClipper clipper;

    ClipThread(BackgroundRecipeClipper clipper) {
        super("ClipThread");
        this.clipper = clipper;
    }

    @Override
    public void run() {
        for (String lib : clipper.javascriptLibs) {
            // Each library gets a fresh builder with an initial capacity of 8 KiB, so no text
            // carries over between scripts.
            clipper.loadScript(lib, new StringBuilder(8 * 1024));
        }
    }
}
