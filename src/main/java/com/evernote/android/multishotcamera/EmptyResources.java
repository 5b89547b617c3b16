/*
 * Empty final class with no fields or methods.
 */
package com.evernote.android.multishotcamera;

public final class EmptyResources {
}
