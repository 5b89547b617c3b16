package com.evernote.food;

import android.view.View;

/**
 * Handler for clicking on the pop up overlay.
 *
 */
final class TutorialPopupClickListener implements View.OnClickListener {
    final TutorialFragment tutorial;

    TutorialPopupClickListener(TutorialFragment tutorial) {
        this.tutorial = tutorial;
    }

    /**
     * Left empty on purpose: registering it alone stops taps from closing the tutorial.
     */
    @Override
    public final void onClick(View view) {

    }
}
