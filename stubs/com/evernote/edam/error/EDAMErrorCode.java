// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.error;

import org.apache.thrift.TEnum;

public enum EDAMErrorCode implements TEnum {
  UNKNOWN(1),
  BAD_DATA_FORMAT(2),
  PERMISSION_DENIED(3),
  INTERNAL_ERROR(4),
  DATA_REQUIRED(5),
  LIMIT_REACHED(6),
  QUOTA_REACHED(7),
  INVALID_AUTH(8),
  AUTH_EXPIRED(9),
  /**
   * The library defines further codes after DATA_CONFLICT; findByValue returns null for them here.
   */
  DATA_CONFLICT(10);

  private final int value;

  EDAMErrorCode(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static EDAMErrorCode findByValue(int value) {
    for (EDAMErrorCode o : values()) {
      if (o.value == value) {
        return o;
      }
    }
    return null;
  }
}
