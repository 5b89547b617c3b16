/*
 * An enum with one constant, so every value is NotSet.
 */
package com.evernote.food.adapters;

/** Kind of a place suggestion; NotSet until one is given. */
public enum ValueState {
  NotSet
}
