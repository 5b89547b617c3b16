/*
 * A plain two-constant enum with no fields or methods; callers compare the constants directly.
 */
package com.evernote.client.dao2;

/**
 * How much of the account's shared-notebook data the local store keeps.
 */
public enum AccessLevel {
  NO_ACCESS, FULL_ACCESS
}
