/*
 * Reports free and total byte counts for the data partition and, when mounted, for external
 * storage, each read through a fresh StatFs as block count times block size.
 */
package com.evernote.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/** Free and total space of the device's storage, for the log. */
final class StorageInfo {
  private StorageInfo() {}

  private static long available(java.io.File dir) {
    StatFs fs = new StatFs(dir.getPath());
    // Widening to long before multiplying stops large volumes from overflowing int: 1,000,000
    // blocks of 4096 bytes is 4,096,000,000, which is above 2,147,483,647.
    return (long) fs.getAvailableBlocks() * fs.getBlockSize();
  }

  private static long total(java.io.File dir) {
    StatFs fs = new StatFs(dir.getPath());
    return (long) fs.getBlockCount() * fs.getBlockSize();
  }

  static long getInternalAvailableBytes() {
    return available(Environment.getDataDirectory());
  }

  static long getInternalTotalBytes() {
    return total(Environment.getDataDirectory());
  }

  static long getExternalAvailableBytes() {
    // An unmounted card reports 0, the same value as a mounted card with no free space.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        ? available(Environment.getExternalStorageDirectory()) : 0;
  }

  static long getExternalTotalBytes() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        ? total(Environment.getExternalStorageDirectory()) : 0;
  }

  static String getSdCardStatus(Context context) {
    return Environment.getExternalStorageState();
  }
}
