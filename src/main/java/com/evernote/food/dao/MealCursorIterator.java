/*
 * Feeds meals to the base NoteUpdateIterator. nextNote peeks at the next cursor row's _id, loads
 * that meal through MealDao.loadMeal, then steps the cursor back so the base call starts from the
 * position it had on entry. The single Meal made in the constructor is refilled on every call, so
 * each result is overwritten by the next one.
 */
package com.evernote.food.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.edam.type.Note;
import com.evernote.client.dao.ClientException;
import com.evernote.client.dao2.ContentWriter;
import com.evernote.client.dao2.NoteUpdateIterator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public final class MealCursorIterator extends NoteUpdateIterator {
	
	private MealDatabase mealDatabase;
	
	public MealCursorIterator(Cursor cursor, MealDatabase mealDatabase, ContentWriter writer) {
		 super(cursor, mealDatabase, writer);
		 this.note = new Meal();
		 this.mealDatabase = mealDatabase;
	}

	@Override
	public final Object next() throws ClientException, IOException, NoSuchAlgorithmException { 
		return nextNote(); 
	}
	
	@Override
	public final Note nextNote() throws ClientException, IOException, NoSuchAlgorithmException {
		int mealIdColumnIndex;
		long mealId;
		SQLiteDatabase database;
		Meal meal = (Meal)note;
		
		cursor.moveToNext();
		// getColumnIndexOrThrow fails at once if the query has no _id column.
		mealIdColumnIndex = cursor.getColumnIndexOrThrow("_id");
		mealId = cursor.getLong(mealIdColumnIndex);
		meal.setNoteId(mealId);
		database = daoFactory.getWritableDatabase();
		mealDatabase.getTagDao2();
		MealDao.loadMeal(database, meal);
		cursor.moveToPrevious();
		return (Meal) super.nextNote();
	}
}
