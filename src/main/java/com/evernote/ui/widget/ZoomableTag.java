package com.evernote.ui.widget;

/**
 * View tag of a gallery page: its position and its zoomable image.
 */
public final class ZoomableTag
{
    public int position;
    public ZoomableImageView image;
}
