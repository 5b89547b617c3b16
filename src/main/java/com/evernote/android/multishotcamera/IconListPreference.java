/*
 * Extends the list preference with parallel arrays of icon, thumbnail and large-icon resource ids
 * read from styled attributes. retainEntries trims those arrays in step with the entry values
 * before the parent trims its own entries, so position i in each array keeps describing the same
 * entry.
 */
package com.evernote.android.multishotcamera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.List;

/**
 * A {@code ListPreference} which can have icons corresponding to different
 * entries.
 */
public class IconListPreference extends ListPreference {
  private int defaultIconResId;
  private int[] iconResIds;
  private int[] thumbnailResIds;
  private int[] largeIconResIds;

  public IconListPreference(Context aContext, AttributeSet attrs) {
    super(aContext, attrs);

    final TypedArray a = aContext.obtainStyledAttributes(attrs, StyleableIds.fifthArray, 0, 0);
    final Resources res = aContext.getResources();

    // Attribute index 1 is a single resource id, or 0 when absent. Indices 0, 2 and 3 name array
    // resources whose item ids are expanded by loadResourceIds.
    defaultIconResId = a.getResourceId(1, 0);
    iconResIds = loadResourceIds(res, a.getResourceId(0, 0));
    // The following resources can be null
    thumbnailResIds = loadResourceIds(res, a.getResourceId(2, 0));
    largeIconResIds = loadResourceIds(res, a.getResourceId(3, 0));

    a.recycle();
  }

  //
  // Accessor functions
  //

  public final int getDefaultIconResId() {
    return defaultIconResId;
  }

  public final int[] getThumbnailResIds() {
    return thumbnailResIds;
  }

  public final int[] getLargeIconResIds() {
    return largeIconResIds;
  }

  /**
   * A zero array id means the attribute was absent and yields null, which the rest of the class
   * treats as having no such icons. Otherwise each item's resource id is copied, with 0 for any
   * item that carries none.
   */
  private static int[] loadResourceIds(Resources res, int arrayResId) {
    if (arrayResId == 0) {
      return null;
    } else {
      final TypedArray a = res.obtainTypedArray(arrayResId);
      final int n = a.length();
      final int[] resIds = new int[n];

      for (int i = 0; i < n; ++i) {
        resIds[i] = a.getResourceId(i, 0);
      }
      a.recycle();

      return resIds;
    }
  }

  @Override
  public final void retainEntries(List keys) {
    final CharSequence[] entryValues = getEntryValues();

    final IntArrayList newIconResIds = new IntArrayList();
    final IntArrayList newThumbnailResIds = new IntArrayList();
    final IntArrayList newLargeIconResIds = new IntArrayList();

    // Each surviving entry's icons are taken from the old arrays at the same index i, so the icon
    // arrays must be at least as long as the entry values; an array that started null stays null.
    for (int i = 0, n = entryValues.length; i < n; ++i) {
      final int index = keys.indexOf(entryValues[i].toString());

      if (index >= 0) {
        if (iconResIds != null) {
          newIconResIds.add(iconResIds[i]);
        }
        if (thumbnailResIds != null) {
          newThumbnailResIds.add(thumbnailResIds[i]);
        }
        if (largeIconResIds != null) {
          newLargeIconResIds.add(largeIconResIds[i]);
        }
      }
    }

    if (iconResIds != null) {
      final int[] iconResIds = newIconResIds.toArray(new int[newIconResIds.size()]);
      this.iconResIds = iconResIds;
    }
    if (thumbnailResIds != null) {
      final int[] thumbnailResIds = newThumbnailResIds.toArray(new int[newThumbnailResIds.size()]);
      this.thumbnailResIds = thumbnailResIds;
    }
    if (largeIconResIds != null) {
      final int[] largeIconResIds = newLargeIconResIds.toArray(new int[newLargeIconResIds.size()]);
      this.largeIconResIds = largeIconResIds;
    }

    super.retainEntries(keys);
  }
}
