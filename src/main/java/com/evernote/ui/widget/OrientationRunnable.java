package com.evernote.ui.widget;

/**
 * Redoes the closed position for the new size after a rotation.
 */
final class OrientationRunnable implements Runnable
{
    final TopExposingScrollView view;

    OrientationRunnable(TopExposingScrollView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.adjustScrollForLayout(view.getWidth(), view.getHeight());
    }
}
