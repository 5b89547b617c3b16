package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * One per context: when a popup opens at an anchor, every other icon closes its popup.
 */
public final class PopupManager {
    private static final WeakHashMap<Context, PopupManager> instances = new WeakHashMap<Context, PopupManager>();

    private final ArrayList<WeakReference<PreferenceIconView>> iconViews = new ArrayList<WeakReference<PreferenceIconView>>();

    public static synchronized PopupManager getInstance(Context context) {
        PopupManager manager = instances.get(context);
        if (manager == null) {
            manager = new PopupManager();
            instances.put(context, manager);
        }
        return manager;
    }

    final void register(PreferenceIconView view) {
        iconViews.add(new WeakReference<PreferenceIconView>(view));
    }

    public final void setAnchorView(View anchor) {
        for (WeakReference<PreferenceIconView> ref : iconViews) {
            PreferenceIconView view = ref.get();
            if (view != null && view != anchor) {
                view.closePopup(false);
            }
        }
    }
}
