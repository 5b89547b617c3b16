package com.evernote.ui.widget;

/**
 * After a pin change's layout, moves to the new closed limit unless the top is open.
 */
final class PinnedRunnable implements Runnable
{
    final TopExposingScrollView view;

    PinnedRunnable(TopExposingScrollView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        if (!view.isTopOpen())
            view.animateScrollTo(view.closedScrollLimit);
    }
}
