/*
 * Holds one eagerly created, app-wide PhotoManager, returned by getInstance.
 */
package com.evernote.food.photo;

/** The app's one photo manager: meal photos are stored and resized by PhotoStore. */
public final class PhotoManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final PhotoManager instance = new PhotoManager();

    public static PhotoManager getInstance() {
        return instance;
    }
}
