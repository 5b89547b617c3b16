/*
 * Checked exception with only the implicit constructor, so no message or cause.
 */
package com.evernote.client.sync.engine;

public final class SyncException extends Exception {}
