/*
 * When a bubble is removed, drops that tag string from activity.tags through removeTag, then calls
 * refreshTags so the shown tags match the list.
 */
package com.evernote.ui;

import com.evernote.ui.bubblefield.BubbleListener;

final class TagAddListener
    implements BubbleListener
{
    final TagEditActivity activity;

    TagAddListener(TagEditActivity tagEditActivity)
    {
        activity = tagEditActivity;
    }

    @Override
    public final void onBubbleRemoved(String tag)
    {
        TagEditActivity.removeTag(activity.tags, tag);
        activity.refreshTags();
    }
}
