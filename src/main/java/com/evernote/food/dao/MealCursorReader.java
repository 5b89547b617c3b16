/*
 * Feeds meals to the base NoteCreateIterator in the same way as the update iterator. It reads the
 * next row's _id, loads that meal through MealDao.loadMeal, steps the cursor back, and then lets
 * the base nextNote build the note.
 */
package com.evernote.food.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.edam.type.Note;
import com.evernote.client.dao.ClientException;
import com.evernote.client.dao2.ContentWriter;
import com.evernote.client.dao2.NoteCreateIterator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public final class MealCursorReader extends NoteCreateIterator {

	private MealDatabase mealDatabase;

	public MealCursorReader(Cursor cursor, MealDatabase database, ContentWriter writer) {
		super(cursor, database, writer);
		// One Meal serves every row, so a returned note changes on the next call.
		this.note = new Meal();
		this.mealDatabase = database;
	}

	@Override
	public final Object next() throws ClientException, IOException, NoSuchAlgorithmException {
		return nextNote();
	}

	@Override
	public final Note nextNote() throws ClientException, IOException, NoSuchAlgorithmException {
		Meal meal = (Meal)this.note;
		
		this.cursor.moveToNext();
		int mealIdColumnIndex = this.cursor.getColumnIndexOrThrow("_id");
		long mealId = this.cursor.getLong(mealIdColumnIndex);
		meal.setNoteId(mealId);

		SQLiteDatabase database = this.daoFactory.getWritableDatabase();
		this.mealDatabase.getTagDao2();
		MealDao.loadMeal(database, meal);

		// Undoes the moveToNext above, so the cursor position is the same as it was on entry.
		this.cursor.moveToPrevious();
		return (Meal) super.nextNote();
	}
	
}
