/*
 * Holds one recipe note's database row id, guid, title, source and source URL as final fields
 * filled once by the constructor. RecipeDao builds it from a notes row, and RecipeSource reads the
 * source and sourceUrl fields directly within the package.
 */
package com.evernote.food.dao;

/** A recipe note of the account: its row, guid, title and where it was clipped from. */
public final class Recipe {
    /**
     * The _id of the notes row, as read from column 0 by RecipeDao.getRecipes.
     */
    final long noteId;
    final String guid;
    final String title;
    /**
     * The clip's source attribute, and no getter exposes it. RecipeSource.getPrimarySource treats
     * null or empty as no source.
     */
    final String source;
    final String sourceUrl;

    Recipe(long noteId, String guid, String title, String source, String sourceUrl) {
        this.noteId = noteId;
        this.guid = guid;
        this.title = title;
        this.source = source;
        this.sourceUrl = sourceUrl;
    }

    public long getNoteId() {
        return noteId;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }
}
