/*
 * Acts as a sync step that walks the guids of undeleted meal notes with status 2, newest first,
 * and downloads the current one through MealDao.fetchContent. The constructor runs the query.
 * Callers then alternate hasNext, nextGuid and download, and call close to release the cursor.
 */
package com.evernote.food.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao.ClientException;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.SqlQueries;
import com.evernote.client.session.SessionNoteStore;
import com.evernote.client.sync.engine.SyncStep;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public final class MealGuidIterator implements SyncStep {

	private MealDao mealDao;
	private Cursor cursor;
	private int guidColumn;
	private int cursorCount;
	
	@Override
	public Object next() {
		return nextGuid();
	}

	public MealGuidIterator(MealDao mealDao) throws MediaStateException {
		this.mealDao = mealDao;
		AndroidClientDao daoHolder = this.mealDao.getDatabaseHolder();
		// With the values filled in, this reads status=2 AND (content_class LIKE
		// 'evernote.food.meal%') AND (deleted IS NULL OR deleted=0); sqlEscapeString supplies the
		// quotes.
		String selection = String.format("%s=%d AND (%s LIKE %s) AND (%s IS NULL OR %s=0)",
			"status", Integer.valueOf(2),
			"content_class", DatabaseUtils.sqlEscapeString("evernote.food.meal%"),
			"deleted", "deleted");
		String[] projection = new String[] {"guid"};
		
		cursor = null;
		SQLiteDatabase database = daoHolder.getWritableDatabase();
		try {
			cursor = SqlQueries.query(this.mealDao, database,
					"notes", projection, selection, null, null, null, "created DESC");
			guidColumn = -1;
			if (cursor != null) {
				guidColumn = cursor.getColumnIndex("guid");
			}
			// A null cursor leaves guidColumn at -1, so that case also fails here; the catch
			// closes any open cursor before rethrowing.
			if (guidColumn < 0) {
				throw new IllegalStateException(String.format("Require GUID(%d) column index", new Object[]{
					Integer.valueOf(guidColumn)}));
			}
			cursorCount = cursor == null ? 0 : cursor.getCount();
		} catch (Throwable throwable) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			throw throwable;
		}
	}
	
	@Override
	public final boolean hasNext() {
		// Before the first nextGuid the cursor sits before row 0, so a non-empty result reports
		// true; on the last row it turns false.
		return cursor != null && cursor.getCount() > 0 && !cursor.isLast() && !cursor.isAfterLast();
	}

	@Override
	public String nextGuid() {
		if (cursor == null) {
			throw new IllegalStateException("Cursor is null, no next entity");
		}
		if (!cursor.moveToNext()) {
			throw new IllegalStateException("Failed Cursor moveToNext");
		}
		return cursor.getString(guidColumn);
	}

	@Override
	public void download(SessionNoteStore noteStore) throws ClientException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
		// Reads the row that nextGuid last moved to, so nextGuid must be called first.
		String noteGuid = cursor.getString(guidColumn);
		this.mealDao.fetchContent(noteGuid);
	}

	@Override
	public void close() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

}
