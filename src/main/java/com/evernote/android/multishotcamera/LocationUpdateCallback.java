/*
 * Interface with no methods, held by LocationTracker in its callback field.
 */
package com.evernote.android.multishotcamera;

public abstract interface LocationUpdateCallback
{
}
