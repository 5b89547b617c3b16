/*
 * A process-wide singleton built on the first getInstance from the application cache directory.
 * Building it creates the provider icon folder and points SuggestionManager at a recipe_ideas
 * folder. downloadImage records each draft's provider icon URL by provider name, then downloads
 * the draft's picture. getProviderImage uses that map to fetch a missing icon. So an icon can be
 * downloaded only after a draft from the same provider has passed through downloadImage in this
 * process.
 */
package com.evernote.food.recipes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.util.DownloadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the pictures of recipe ideas (into SuggestionManager's image files) and the recipe
 * providers' icons (files under <cache>/recipe_providers, by provider name).
 */
public final class RecipeImageDownloader {

    private static RecipeImageDownloader instance;

    private final File providerDir;
    /**
     * Written by downloadImage and read by getProviderImage; every access holds the map's lock.
     */
    private final Map<String, String> providerIconUrls = new HashMap<String, String>();

    private RecipeImageDownloader(Context context) {
        File cache = context.getApplicationContext().getCacheDir();
        providerDir = new File(cache, "recipe_providers");
        providerDir.mkdirs();
        SuggestionManager.getInstance().setImageDir(new File(cache, "recipe_ideas"));
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the context of later
     * calls is ignored.
     */
    public static synchronized RecipeImageDownloader getInstance(Context context) {
        if (instance == null)
            instance = new RecipeImageDownloader(context);
        return instance;
    }

    /** Stores the draft's picture; the draft then has a local image. Its provider's icon URL is remembered. */
    public void downloadImage(ClipDraft draft) throws Exception {
        if (draft.getProviderName() != null && draft.getProviderIconUrl() != null) {
            synchronized (providerIconUrls) {
                providerIconUrls.put(draft.getProviderName(), draft.getProviderIconUrl());
            }
        }
        // DownloadUtils returns the failure instead of throwing it, so it is rethrown here;
        // setLocalImage(true) runs only on success.
        Exception err = DownloadUtils.downloadFile(draft.getImageUrl(), SuggestionManager.getInstance().getImageFile(draft.getId()));
        if (err != null)
            throw err;
        draft.setLocalImage(true);
    }

    /** The provider's stored icon; with download, fetched first when missing and its URL is known. */
    public Bitmap getProviderImage(String providerName, boolean download) throws Exception {
        if (providerName == null)
            return null;
        // Characters other than letters, digits, dot, underscore and hyphen become underscores, so
        // My Kitchen/Blog maps to My_Kitchen_Blog.png.
        File icon = new File(providerDir, providerName.replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
        // Without download, or without a recorded URL, a missing icon gives null.
        if (!icon.exists() && download) {
            String url;
            synchronized (providerIconUrls) {
                url = providerIconUrls.get(providerName);
            }
            if (url != null) {
                Exception err = DownloadUtils.downloadFile(url, icon);
                if (err != null)
                    throw err;
            }
        }
        // An existing file that cannot be decoded also gives null from decodeFile.
        return icon.exists() ? BitmapFactory.decodeFile(icon.getAbsolutePath()) : null;
    }
}
