/*
 * Keeps one Typeface per FontType in a static map. load is synchronized, so two callers cannot
 * create the same font at once.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font asset once and keeps its Typeface.
 */
final class FontLoader {
  private static final HashMap<FontType, Typeface> loaded = new HashMap<FontType, Typeface>();

  static synchronized Typeface load(Context context, FontType font) {
    // A font with no asset path gets the system default and is never stored in the map.
    if (font.assetPath == null) {
      return Typeface.DEFAULT;
    }
    Typeface typeface = loaded.get(font);
    // Only the first request reads the asset. Later requests reuse the stored Typeface, since
    // nothing removes entries.
    if (typeface == null) {
      typeface = Typeface.createFromAsset(context.getAssets(), font.assetPath);
      loaded.put(font, typeface);
    }
    return typeface;
  }
}
