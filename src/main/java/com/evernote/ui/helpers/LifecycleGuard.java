package com.evernote.ui.helpers;

import android.app.Activity;

import com.evernote.ui.food.StorageHelper;

/**
 * Whether a screen may build itself: storage must be mounted (see StorageHelper).
 */
public final class LifecycleGuard
{
    public static boolean canCreate(Activity activity, boolean showError)
    {
        return StorageHelper.ensureStorageMounted(activity, showError);
    }
}
