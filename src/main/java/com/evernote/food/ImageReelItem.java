/*
 * Mutable holder the drawer fills; ImageReelClickListener checks source for a Meal, and
 * ProviderImageLoader sets providerIcon from its own thread.
 */
package com.evernote.food;

import android.graphics.Bitmap;

/** One picture of the drawer's image reel: what it shows, its texts and the object behind it. */
final class ImageReelItem {
    ImageReelItemType type;
    String id;
    String title;
    String subtitle;
    Bitmap image;
    Bitmap providerIcon;
    Object source;

    ImageReelItem(MenuDrawerFragment fragment, byte unused) {
    }
}
