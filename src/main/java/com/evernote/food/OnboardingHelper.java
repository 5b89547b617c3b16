/*
 * Both methods ignore their arguments: shouldShow always returns false and createView always
 * returns null.
 */
package com.evernote.food;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/** Onboarding hints after the intro: none in this version. */
final class OnboardingHelper {
    static boolean shouldShow(Activity activity, Bundle savedInstanceState) {
        return false;
    }

    static android.view.View createView(Activity activity, ViewGroup root) {
        return null;
    }
}
