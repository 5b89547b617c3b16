/*
 * One-shot background thread per reel item: it downloads the named provider's icon, puts it in the
 * fragment's bitmapCache under the given key and sets it on the item. A null result changes
 * neither, and any exception is logged under the drawer fragment's tag, leaving the item without
 * an icon.
 */
package com.evernote.food;

import android.graphics.Bitmap;
import android.util.Log;

import com.evernote.food.recipes.RecipeImageDownloader;
import com.evernote.ui.food.CacheKey;

/** Downloads a recipe provider's icon for a reel picture and keeps it in the bitmap cache. */
final class ProviderImageLoader extends Thread {
    final MenuDrawerFragment fragment;
    final ImageReelItem item;
    final String providerName;
    final CacheKey cacheKey;

    ProviderImageLoader(MenuDrawerFragment fragment, ImageReelItem item, String providerName, CacheKey cacheKey) {
        this.fragment = fragment;
        this.item = item;
        this.providerName = providerName;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        try {
            Bitmap image = RecipeImageDownloader.getInstance(fragment.getActivity()).getProviderImage(providerName, true);
            if (image != null) {
                fragment.bitmapCache.put(cacheKey, image);
                item.providerIcon = image;
            }
        } catch (Exception e) {
            Log.e("MenuDrawerFragment", "Error loading provider image", e);
        }
    }
}
