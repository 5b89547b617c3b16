package com.evernote.ui.bubblefield;

/**
 * Told the lowercased tag of a bubble whose close button was tapped.
 */
public interface BubbleListener
{
    void onBubbleRemoved(String tag);
}
