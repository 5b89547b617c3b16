/*
 * Maps each local change state to the int stored in the dirty columns and back.
 */
package com.evernote.client.dao2;

/**
 * Local change state of a row, stored as an int in the "dirty" columns.
 */
public enum DirtyState {
  CLEAN(0), DIRTY(1), CLEANING(2);

  private final int value;

  DirtyState(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Linear search over the three constants. An unknown stored value, for example 3, gives null,
   * not an exception.
   */
  public static DirtyState fromValue(int value) {
    for (DirtyState state : values()) {
      if (state.value == value) {
        return state;
      }
    }
    return null;
  }
}
