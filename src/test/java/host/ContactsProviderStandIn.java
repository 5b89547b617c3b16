/*
 * Answers contact email lookups from three fixed people. The last path segment of the URI,
 * lower-cased, is matched as a substring of each person's lower-cased name or of their email
 * address. Each matching row is built in the order of the requested projection: _id, display_name
 * and data1 are filled, and any other column is null. Every write operation does nothing.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Locale;

/** Stands in for the contacts provider's email lookup (data/emails/filter/<text>) over a few contacts
 * (EmailActivityTest; host.Start registers it). */
public class ContactsProviderStandIn extends ContentProvider {
  /**
   * Each entry holds an id, a display name and an email address, in that order.
   */
  private static final String[][] PEOPLE = {{"1", "Bob Baker", "bob@example.org"}, {"2", "Carol Diaz", "carol@example.net"},
      {"3", "Dan Evans", "dan@example.com"}};

  @Override public boolean onCreate() { return true; }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    // For a URI ending in "car", for example, only Carol Diaz matches.
    String q = uri.getLastPathSegment().toLowerCase(Locale.US);
    MatrixCursor c = new MatrixCursor(projection);
    for (String[] p : PEOPLE) {
      // The addresses are stored in lower case already, so comparing them against the lowered
      // query needs no further conversion.
      if (p[1].toLowerCase(Locale.US).contains(q) || p[2].contains(q)) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
          // These are the contacts column names: _id, display_name, and data1, which holds the
          // address in an email data row.
          row[i] = projection[i].equals("_id") ? p[0] : projection[i].equals("display_name") ? p[1] : projection[i].equals("data1") ? p[2] : null;
        }
        c.addRow(row);
      }
    }
    return c;
  }

  @Override public String getType(Uri uri) { return null; }
  @Override public Uri insert(Uri uri, ContentValues values) { return null; }
  @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
  @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
