/*
 * Describes a recipe's origin for display as a provider name plus the text line shown under the
 * title. The two static factories derive it from a Recipe in two ways: from the clip's recorded
 * source, or from the host of its source URL. Each returns null when it has nothing to offer, so a
 * caller can try the primary source first and then the fallback.
 */
package com.evernote.food.dao;

import android.net.Uri;
import android.text.TextUtils;

/** Where a recipe came from: the provider's name and the line shown under the recipe's title. */
public final class RecipeSource {
    public final String providerName;
    public final String text;

    RecipeSource(String providerName, String text) {
        this.providerName = providerName;
        this.text = text;
    }

    /** The source the clip recorded (the note's source attribute); null when none. */
    public static RecipeSource getPrimarySource(Recipe recipe) {
        // Both the provider name and the text are the same source string.
        return TextUtils.isEmpty(recipe.source) ? null : new RecipeSource(recipe.source, recipe.source);
    }

    /** The host of the recipe's source URL; null when it has none. */
    public static RecipeSource getFallbackSource(Recipe recipe) {
        // Uri.getHost() returns null when the URL has no authority part, for example a bare
        // relative path. The method then returns null just as it does for an empty URL.
        String host = TextUtils.isEmpty(recipe.sourceUrl) ? null : Uri.parse(recipe.sourceUrl).getHost();
        return host == null ? null : new RecipeSource(host, host);
    }
}
