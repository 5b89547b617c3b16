/*
 * Maps notebook row states to the integers stored in the notebooks.state column. fromValue
 * reverses this and throws IllegalArgumentException for any value other than 0, 1 or 2.
 */
package com.evernote.client.dao2;

public enum NotebookState
{
  NORMAL(0),
  FORWARD_REF(1),
  ZOMBIE(2);

  private int _value;

  private NotebookState(int value)
  {
    this._value = value;
  }

  public final int getValue()
  {
    return this._value;
  }

  public static NotebookState fromValue(int value)
  {
    if (value == 0) {
      return NORMAL;
    } else if (value == 1) {
      return FORWARD_REF;
    } else if (value == 2) {
      return ZOMBIE;
    } else {
      throw new IllegalArgumentException("Unknown/bad DB value: " + value);
    }
  }
}
