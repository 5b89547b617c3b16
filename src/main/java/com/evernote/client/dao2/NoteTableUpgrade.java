package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.dao.ClientException;

import java.util.regex.Pattern;

public final class NoteTableUpgrade implements TableSchema {

  private DaoConfig helper;

  public NoteTableUpgrade(DaoConfig helper) {
    this.helper = helper;
  }

  /**
   * Called when the database is created for the first time. This is where the
   * creation of tables and the initial population of the tables should happen.
   * 
   * @param db The database.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // guid is nullable. makeGuidUnique() relies on this to clear duplicate guids.
    final String create = "CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY,guid VARCHAR(36),usn INTEGER NOT NULL,dirty INTEGER NOT NULL,status INTEGER NOT NULL,edit_id INTEGER,notebook_id INTEGER NOT NULL,title VARCHAR(255) NOT NULL,content_length INTEGER,content_hash char(16),created INTEGER,updated INTEGER,deleted INTEGER, subject_date INTEGER,latitude REAL,longitude REAL,altitude REAL,author TEXT,source TEXT,source_url TEXT,source_app TEXT,note_share_date INTEGER, note_share_key TEXT, task_date INTEGER,task_complete_date INTEGER,task_due_date INTEGER,place_name TEXT,content_class TEXT, city TEXT,state TEXT,country TEXT, FOREIGN KEY(notebook_id) REFERENCES notebooks(_id), FOREIGN KEY(edit_id) REFERENCES notes(_id) )";
    
    Log.d("NoteDdl", "Creating Notes table: " + create);
    db.execSQL(create);

    // SQLite lets several rows share a NULL guid under a unique index.
    final String indexCreate = "CREATE UNIQUE INDEX notes_guid_idx ON notes (guid);";
    Log.d("NoteDdl", "Adding guid index: " + indexCreate);
    db.execSQL(indexCreate);    
  }

  /**
   * Called when the database needs to be upgraded. The implementation should
   * use this method to drop tables, add tables, or do anything else it needs to
   * upgrade to the new schema version.
   * 
   * @param db The database.
   * @param oldVersion The old database version.
   * @param newVersion The new database version.
   * @throws ClientException 
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws ClientException {
      Log.i("NoteDdl", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

      // update note titles for version 1
      if (oldVersion < 2) {
          fixInvalidNoteTitles(db);
          makeGuidUnique(db);
      }
      
      // place name
      if (oldVersion < 3) {
    	  sanitizePlaceNames(db);
      }
  }
  
  @Override
  public boolean isEnabled()
  {
    return true;
  }

  private static void fixInvalidNoteTitles(SQLiteDatabase db) {
	  Log.d("NoteDdl", "fixInvalidNoteTitles");
      // Accepts 1 to 255 chars. The first and last chars are not controls or separators. Inner
      // chars may be spaces but not controls or line or paragraph separators.
      Pattern titlePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

      int count = 0;
      Cursor c = null;
      try {
    	  // Only dirty rows are checked.
    	  c = db.query("notes", new String[] {"_id", "title"}, "dirty!=0", null, null, null, null);
    	  
    	  if (c != null) {
    		  while(c.moveToNext()) {
    			  long id = c.getLong(0);
    			  String title = c.getString(1);

    			  if (!titlePattern.matcher(title).matches()) {
    				  Log.d("NoteDdl", "title needs to be fixed=^" + title + "$");
    				  
    				  // Sanitize the title here.
    				  // No leading or trailing spaces
    				  // No tabs or linefeeds line separators
    				  // Must be no more than 255 characters
    				  String nt = title.replaceAll("^[\\p{Cc}\\p{Z}]+", "");
    				  nt = nt.replaceAll("[\\p{Cc}\\p{Z}]+$", "");
    				  // Inner control and line or paragraph characters are removed, not replaced.
    				  // Plain spaces stay.
    				  nt = nt.replaceAll("[\\p{Cc}\\p{Zl}\\p{Zp}]", "");
    				  final String dummyTitle = "Fixed Meal";
    				  if (!TextUtils.isEmpty(nt) && (nt.length() > 0)) {
    					  // A title over 255 chars is cut to 255 without being matched again.
    					  if (nt.length() > 255) {
    						  Log.d("NoteDdl", "Title still to long, will truncate");
    						  nt = nt.substring(0, 255);
    					  } else if (!titlePattern.matcher(nt).matches()) {
    						  Log.w("NoteDdl", "Title name was still invalid, so setting to a dummy name");
    						  nt = dummyTitle;
    					  }
    				  } else {
    					  Log.w("NoteDdl", "Note Title name was empty, so setting to a dummy name");
    					  nt = dummyTitle;
    				  }
    				  Log.d("NoteDdl", "fixed title is=^" + nt + "$");
    				  
    				  if (nt != null) {
    					  ContentValues cv = new ContentValues();
    					  cv.put("title", nt);
    					  db.update("notes", cv, "_id=?", new String[] {Long.toString(id)});
    					  count++;
    				  }
    				  
    			  } else {
    				  Log.d("NoteDdl", "Note title is ok");
    			  }
    		  }
    		  Log.d("NoteDdl", "updated " + count + " note titles");
    	  }    	
      }
      finally {
    	  if (c != null) {c.close();}
      }
  }
  
  private static void sanitizePlaceNames(SQLiteDatabase db) {
	  Log.i("NoteDdl", "sanitizePlaceNames");
	  // Accepts 1 to 4096 chars with no control, line or paragraph separator characters.
	  Pattern pattern = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

      int count = 0;
      Cursor c = null;
      try {
    	  c = db.query("notes", new String[] {"_id", "place_name"}, "dirty!=0 AND place_name IS NOT NULL", null, null, null, null);
    	  
    	  if (c != null) {
    		  while(c.moveToNext()) {
    			  long id = c.getLong(0);
    			  String place = c.getString(1);
    			  
    			  if (place != null && !pattern.matcher(place).matches()) {
    				  String nt = sanitizePlaceName(pattern, place);
    				  if (nt != null) {
    					  ContentValues cv = new ContentValues();
    					  cv.put("place_name", nt);
    					  db.update("notes", cv, "_id=?", new String[] {Long.toString(id)});
    					  count++;
    				  }
    				  
    			  } else {
    				  Log.d("NoteDdl", "Place name is okay");
    			  }
    		  }
    		  Log.d("NoteDdl", "updated " + count + " place names");
    	  }    	
      }
      finally {
    	  if (c != null) {c.close();}
      }
  }
  
  /**
   * Unlike titles, inner control characters become spaces: "A\tB" gives "A B". An empty,
   * still-invalid or failing name yields the placeholder.
   */
  private static String sanitizePlaceName(Pattern pattern, String place) {
	  Log.i("NoteDdl", "sanitizePlaceName");
	  final String dummyPlaceName = "Fixed Place Name";
	  
	  String result = dummyPlaceName;
	  try {
		  Log.d("NoteDdl", "placeName needs to be fixed=^" + place + "$");
		  
		  // Sanitize the place name here.
		  String nt = place.trim(); // remove leading/trailing spaces
		  nt = nt.replaceAll("[\\p{Cc}\\p{Zl}\\p{Zp}]", " "); // replace LFs and TABs with spaces

		  if (!TextUtils.isEmpty(nt) && (nt.length() > 0)) {

			  if (nt.length() > 4096) {
				  Log.d("NoteDdl", "Place name still to long, will truncate");
				  nt = nt.substring(0, 4096);
			  } else if (!pattern.matcher(nt).matches()) {
				  Log.w("NoteDdl", "Place name was still invalid, so setting to a dummy name");
				  nt = dummyPlaceName;
				  return nt;
			  }
		  } else {
			  Log.w("NoteDdl", "Place name was empty, so setting to a dummy name");
			  nt = dummyPlaceName;
			  return nt;
		  }
		  Log.d("NoteDdl", "fixed place name is=^" + nt + "$");
		  // Trimmed again, since truncation can leave trailing spaces.
		  nt = nt.trim();
		  result = nt;
	  } catch (Exception e) {
		  Log.e("NoteDdl", "Error while trying to sanitize place name", e);
	  }
	  
	  return result;
  }
  
  /**
	 * Fix the upgrade problem of having Notes with duplicate Guid values, since we need to convert them to new Notes.

	 * This converter uses an algorithm to:
	 * <br>&nbsp; (1) find all Guid that have more that one Note using that value
	 * <br>&nbsp; (2) update each note found in #1, except the last one, to have a null Guid
	 */
	private static void makeGuidUnique(SQLiteDatabase db) throws ClientException {
		Log.i("NoteDdl","making Note Guid unique");

		// we drop the unique index so that we can convert notes via a null guid
		Log.i("NoteDdl", "dropping non-unique guid index");
		// The unique index is rebuilt only after duplicates are nulled, because creating it over
		// duplicate guids would fail.
		db.execSQL("DROP INDEX notes_guid_idx;");
				
		Cursor c = null;
		try {
			// Group by guid but only show guid with more than one match
			String[] projection = { "guid" };
			// count(guid) ignores NULLs, so notes already without a guid never form a group here.
			c = db.query("notes", projection, null, null, "guid", "count(guid)>1", null);
			if (c != null && c.moveToFirst()) {
				DatabaseUtils.dumpCursor(c);
				// Returns to the first row after the dump so the loop starts at the first
				// duplicate guid.
				c.moveToFirst();
				
				do {
					final String guid = c.getString(0);
					
					// Find the notes with this guid # 
					Cursor c2 = null;
					try {
						String[] projection2 = { "_id" };
						c2 = db.query("notes", projection2, "guid=?", new String[] {guid}, null, null, null);
					
						if (c2 != null && c2.moveToFirst()) {
							// The loop stops before the last row, so the last note keeps the guid.
							// With three notes A, B and C, A and B are converted and C keeps the
							// guid.
							do {
								final long id = c2.getLong(0);
								convertToNewNote(db, id);
							}
							while(c2.moveToNext() && !c2.isLast());
						}
					}
					finally {
						if (c2 != null) {c2.close();}
					}				
				} while (c.moveToNext());			
			}
		}
		finally {
			if (c != null) {
				c.close();	
			}
		}
		
		 // now that duplicate guids have been cleared we can re-create the index
		 Log.i("NoteDdl", "creating guid index");
		 db.execSQL("CREATE UNIQUE INDEX notes_guid_idx ON notes (guid);");
	}
	
	/**
	 * Update note with this id to be a new note by making its USN = 0 and its
	 * guid null, and resetting its resources.
	 */
	private static void convertToNewNote(SQLiteDatabase db, long id) throws ClientException {
		Log.i("NoteDdl", "convertToNewNote id=" + id);
		ContentValues values = new ContentValues();
		values.put("usn", 0);
		values.putNull("guid");
		
		ResourceDao.resetNoteResources(db, id);
		
		int count = db.update("notes", values, "_id=?", new String[] {Long.toString(id)});
		if (count==0) {
			// Couldn't find the note to update
			Log.e("NoteDdl", "convertToNewNote id=" + id + " - couldn't find note to update");
			throw new ClientException("Note.key", "note id " + id);
		}
	}
	
}
