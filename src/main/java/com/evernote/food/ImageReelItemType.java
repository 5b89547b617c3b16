/*
 * Kinds of reel picture, stored in ImageReelItem's type field.
 */
package com.evernote.food;

/** What a reel picture shows. */
enum ImageReelItemType {
    RECIPE_IDEA, MEAL, RECIPE
}
