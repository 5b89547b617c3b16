/*
 * Stands in for the device gallery with a ContentProvider backed by one in-memory SQLite table,
 * images, whose columns match the MediaStore image columns. Queries and deletes pass their
 * selection, arguments and order straight to SQLite, and the URI does not choose the table.
 * picture and jpeg write a single-colour JPEG to the app's cache, and picture then inserts its
 * path through the content resolver.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/** Stands in for the device's MediaStore image table (the gallery): what the camera inserts and the
 * photo picker lists (host.Start registers it with a few pictures; photo tests register it too). */
public class MediaStoreStandIn extends ContentProvider {
  SQLiteDatabase db;

  @Override public boolean onCreate() {
    // SQLiteDatabase.create(null) opens a memory-only database, so each new provider starts with
    // an empty gallery.
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, orientation INTEGER, bucket_id TEXT,"
        + " mini_thumb_magic INTEGER, title TEXT, _display_name TEXT, datetaken INTEGER, mime_type TEXT, _size INTEGER,"
        + " latitude REAL, longitude REAL)");
    return true;
  }

  @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
    // Every URI reads the same table; the projection, selection and order go to SQLite as given.
    return db.query("images", projection, sel, args, null, null, order);
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    // The new row id is appended to the URI it was inserted under; the first insert, for example,
    // gets /1. A failed insert appends -1.
    return ContentUris.withAppendedId(uri, db.insert("images", null, values));
  }

  /**
   * Every row is reported as a JPEG.
   */
  @Override public String getType(Uri uri) { return "image/jpeg"; }
  @Override public int delete(Uri uri, String s, String[] a) { return db.delete("images", s, a); }
  @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

  /** Writes a 320x240 JPEG of one colour to the cache and adds it to the gallery. */
  public static void picture(Context context, String name, int color) throws Exception {
    ContentValues v = new ContentValues();
    // The DATA column holds the file path, which is how readers of the gallery open the picture.
    v.put(MediaStore.Images.ImageColumns.DATA, jpeg(context, name, color));
    v.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
    // Inserted through the resolver, so the row reaches whichever provider is registered for the
    // MediaStore authority.
    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
  }

  /** Writes a 320x240 JPEG of one colour to the cache; returns its path. */
  public static String jpeg(Context context, String name, int color) throws Exception {
    // "pasta" becomes pasta.jpg in the cache directory, and a second call with the same name
    // overwrites that file.
    File file = new File(context.getCacheDir(), name + ".jpg");
    Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    FileOutputStream out = new FileOutputStream(file);
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    out.close();
    return file.getPath();
  }
}
