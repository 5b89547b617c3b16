/*
 * Keeps the first-run overlay to one showing through a default SharedPreferences flag: shouldShow
 * reads it, createView sets it before inflating, and dismiss removes the view from its parent and
 * drops the reference. After dismiss, relayout and a second dismiss do nothing.
 */
package com.evernote.food;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The drawer screen's first-run overlay, shown once; a tap or back dismisses it. */
final class IntroOverlay {
    private static final String PREF_SHOWN = "IntroOverlayShown";
    private View view;

    static boolean shouldShow(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SHOWN, false);
    }

    View createView(Activity activity, ViewGroup root) {
        // Stored before the view exists, so the overlay counts as shown even if the user never
        // taps it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(PREF_SHOWN, true).commit();
        view = LayoutInflater.from(activity).inflate(R.layout.intro_overlay, root, false);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    void relayout() {
        if (view != null) view.requestLayout();
    }

    void dismiss() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
