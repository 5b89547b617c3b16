// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import org.apache.thrift.TEnum;

public enum PrivilegeLevel implements TEnum {
  NORMAL(1),
  PREMIUM(3),
  VIP(5),
  MANAGER(7),
  SUPPORT(8),
  ADMIN(9);

  private final int value;

  PrivilegeLevel(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static PrivilegeLevel findByValue(int value) {
    for (PrivilegeLevel o : values()) {
      if (o.value == value) {
        return o;
      }
    }
    return null;
  }
}
