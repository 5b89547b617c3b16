package com.evernote.food;

import android.view.View;

//Close the tutorial when the background is clicked
final class TutorialCloseClickListener implements View.OnClickListener {
    final TutorialFragment tutorial;

    TutorialCloseClickListener(TutorialFragment tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public final void onClick(View view) {
        // Closes the tutorial.
        tutorial.finishHost();
    }
}
