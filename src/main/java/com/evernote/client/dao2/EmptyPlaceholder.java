/*
 * Declares a final class with no members, so it holds no state or behavior.
 */
package com.evernote.client.dao2;

public final class EmptyPlaceholder {
}
