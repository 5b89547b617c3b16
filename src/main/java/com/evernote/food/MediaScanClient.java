/*
 * Asks the media scanner to index one image file and disconnects once that file's scan completes.
 * The connection must be passed in with setConnection before the scanner connects, because the
 * connect callback uses it.
 */
package com.evernote.food;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

  final MealActivity activity;
  
  MediaScannerConnection connection;
  
  String path;
  
  public MediaScanClient(MealActivity act, String imagePath) {
    this.activity = act;
    this.path = imagePath;
  }

  /**
   * Must be called before the connection is opened, or onMediaScannerConnected would use a null
   * connection.
   */
  public void setConnection(MediaScannerConnection scanConn) {
    this.connection = scanConn;
  }
  
  @Override
  public void onMediaScannerConnected() {
    // A null MIME type lets the scanner infer the type from the file's extension.
    this.connection.scanFile(this.path, null);
  }

  @Override
  public void onScanCompleted(String scanPath, Uri uri) {
    // The connection is closed only when the completed scan is for this client's own path.
    if (scanPath.equals(this.path)) {
      this.connection.disconnect();
    }
  }

}
