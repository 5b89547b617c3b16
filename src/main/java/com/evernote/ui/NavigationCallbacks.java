/*
 * Declares no methods; it serves only as a type.
 */
package com.evernote.ui;

public abstract interface NavigationCallbacks
{
}
