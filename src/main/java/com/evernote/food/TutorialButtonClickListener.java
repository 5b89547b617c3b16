/*
 * Shared click handler for the tutorial's close button and both arrows; it acts on the id of the
 * clicked view.
 */
package com.evernote.food;

import android.util.Log;
import android.view.View;

/**
 * Handler for clicks for the close button and left and right arrows.
 *
 */
final class TutorialButtonClickListener implements View.OnClickListener {
    final TutorialFragment tutorial;

    TutorialButtonClickListener(TutorialFragment tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public final void onClick(View view) {
        Log.d("TutorialFragment", "onClick");

        switch (view.getId()) {
            case R.id.close_btn:
                tutorial.finishHost();
                // The close transition is overridden right after the host activity is finished.
                tutorial.hostActivity.overridePendingTransition(R.anim.shrink_fade_out_center, 0);
                break;
            case R.id.arrow_left:
                // The arrows scroll one page back or forward from the gallery's current page, e.g.
                // from page 2 to page 1 or page 3.
                tutorial.gallery.scrollToPage(tutorial.gallery.getCurrentPage() - 1);
                break;
            case R.id.arrow_right:
                tutorial.gallery.scrollToPage(tutorial.gallery.getCurrentPage() + 1);
                break;
            default:
                break;
        }
    }
}
