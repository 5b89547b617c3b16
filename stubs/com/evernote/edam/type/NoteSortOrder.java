// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import org.apache.thrift.TEnum;

public enum NoteSortOrder implements TEnum {
  CREATED(1),
  UPDATED(2),
  RELEVANCE(3),
  UPDATE_SEQUENCE_NUMBER(4),
  TITLE(5);

  private final int value;

  NoteSortOrder(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static NoteSortOrder findByValue(int value) {
    for (NoteSortOrder o : values()) {
      if (o.value == value) {
        return o;
      }
    }
    return null;
  }
}
