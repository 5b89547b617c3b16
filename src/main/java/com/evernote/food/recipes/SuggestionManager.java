/*
 * Process-wide holder of suggestion and idea lists plus an image directory, reached through a
 * lazily built instance; every accessor locks on that instance. setImageDir must be called before
 * getImageFile, and the list getters hand out copies so callers never see later changes.
 */
package com.evernote.food.recipes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recipe suggestions and recipe ideas for the menu drawer's image reel, with their pictures stored
 * under the directory RecipeImageDownloader gives (one file per idea id).
 */
public final class SuggestionManager {

    private static SuggestionManager instance;

    private final List<ClipDraft> suggestions = new ArrayList<ClipDraft>();
    private final List<ClipDraft> ideas = new ArrayList<ClipDraft>();
    private File imageDir;

    private SuggestionManager() {
    }

    public static synchronized SuggestionManager getInstance() {
        if (instance == null)
            instance = new SuggestionManager();
        return instance;
    }

    synchronized void setImageDir(File dir) {
        // Only the first directory sticks and later calls are ignored. The result of mkdirs is not
        // checked, so a directory that could not be made is still recorded.
        if (imageDir == null) {
            dir.mkdirs();
            imageDir = dir;
        }
    }

    /** Suggestions for the user's recipes; empty when there are none. */
    public synchronized List getSuggestions() {
        return new ArrayList<ClipDraft>(suggestions);
    }

    /** Up to count recipe ideas. */
    public synchronized List getRecipeIdeas(int count) {
        // The end index is clamped to the list size: count 5 with 3 ideas gives all 3. A negative
        // count makes subList throw.
        return new ArrayList<ClipDraft>(ideas.subList(0, Math.min(count, ideas.size())));
    }

    public synchronized File getImageFile(String id) {
        if (imageDir == null)
            throw new IllegalStateException("no image directory yet (RecipeImageDownloader.getInstance)");
        // Every character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore, so "a/b c" maps to "a_b_c.img". A null id becomes "null.img".
        return new File(imageDir, String.valueOf(id).replaceAll("[^A-Za-z0-9._-]", "_") + ".img");
    }
}
