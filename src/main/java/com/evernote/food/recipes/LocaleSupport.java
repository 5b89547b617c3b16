/*
 * Only the language code is compared, so en_US and en_GB both pass and null fails.
 */
package com.evernote.food.recipes;

import java.util.Locale;

/** Locales the recipe features serve (their texts and recipe ideas are in English). */
final class LocaleSupport {

    private LocaleSupport() {
    }

    static boolean isSupported(Locale locale) {
        return locale != null && "en".equals(locale.getLanguage());
    }
}
