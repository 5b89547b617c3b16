package com.evernote.android.multishotcamera.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Detaches the drawables of a finishing activity's views so their bitmaps can be collected.
 */
public final class ActivityCleaner {

    private ActivityCleaner() {
    }

    public static void cleanUp(final Activity activity) {
        if (activity.getWindow() != null) {
            unbind(activity.getWindow().peekDecorView());
        }
    }

    private static void unbind(final View view) {
        if (view == null) {
            return;
        }
        final Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbind(group.getChildAt(i));
            }
        }
    }
}
