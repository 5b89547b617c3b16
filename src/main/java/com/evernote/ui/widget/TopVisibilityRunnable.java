package com.evernote.ui.widget;

/**
 * Tells the open/close listener that the top view has come back into sight.
 */
final class TopVisibilityRunnable implements Runnable
{
    final TopExposingScrollView view;

    TopVisibilityRunnable(TopExposingScrollView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        if (view.openCloseListener != null && !view.forceOpen)
            view.openCloseListener.onTopOpenChanged(view.isTopOpen());
    }
}
