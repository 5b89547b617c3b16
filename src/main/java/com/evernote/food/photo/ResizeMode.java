/*
 * Resize modes sent across the binder as their ordinal; for example, Small is 2.
 */
package com.evernote.food.photo;

public enum ResizeMode
{
    Large, Medium, Small, FitWidth, Thumbnail, WideThumbnail
}
