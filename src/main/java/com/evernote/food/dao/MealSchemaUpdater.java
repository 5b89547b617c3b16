/*
 * Defines the schema for the meals table. onCreate builds the table with every column at once.
 * onUpgrade brings an older database forward step by step, including a one-time status change on
 * existing notes.
 */
package com.evernote.food.dao;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao2.TableSchema;

/**
 * 更新数据库结构
 */
public final class MealSchemaUpdater implements TableSchema {

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes this do nothing when the table is already there, so existing meals
		// are kept.
		db.execSQL("CREATE TABLE IF NOT EXISTS meals (" + 
				"meal_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
				"note_id INTEGER NOT NULL," + 
				"city TEXT," + 
				"iso_country_code TEXT," +
				"country TEXT," + 
				"formatted_address TEXT," + 
				"place_web_site TEXT," + 
				"googleid TEXT," + 
				"google_reference TEXT," + 
				"latitude FLOAT," + 
				"longitude FLOAT," + 
				"human_location TEXT," + 
				"name TEXT," + 
				"notes TEXT," + 
				"place_name TEXT," + 
				"state TEXT," + 
				"street TEXT," + 
				"timezone_name TEXT," + 
				"url TEXT," + 
				"vicinity TEXT," + 
				"zipcode TEXT," + 
				"cuisine TEXT," + 
				"cuisine_name TEXT," +
				"place_cuisine_id TEXT," + 
				"place_cuisine_name TEXT," +
				" FOREIGN KEY(note_id) REFERENCES notes(_id)" + 
				" )");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.i("MealDao", (new StringBuilder()).append("onUpgrade oldVersion=").append(oldVersion).append(" newVersion=").append(newVersion).toString());

		// The checks are independent and run in order, so the steps add up. From version 5 all
		// three run, and from version 7 only the cuisine-name columns are added; newVersion is
		// only logged.
		if(oldVersion < 6) {
			updateMealStatus(db);
		}

		if(oldVersion < 7) {
			addCuisineColumn(db);
		}
		if(oldVersion < 8) {
			addCuisineNameColumns(db);
		}
	}

	private static void addCuisineColumn(SQLiteDatabase sqlitedatabase) {
		sqlitedatabase.execSQL("alter table meals add column cuisine TEXT");
	}

	private static void addCuisineNameColumns(SQLiteDatabase sqlitedatabase) {
		sqlitedatabase.execSQL("alter table meals add column cuisine_name TEXT");
		sqlitedatabase.execSQL("alter table meals add column place_cuisine_id TEXT");
		sqlitedatabase.execSQL("alter table meals add column place_cuisine_name TEXT");
	}

	// Marks live meal notes whose resources outnumber their photos with status 2
	private static void updateMealStatus(SQLiteDatabase database){
		// The positional arguments fill the template: %14$s is notes, %4$s is meals, %8$s is
		// resources and %10$s is photos. It sets notes.status to 2 for undeleted notes whose
		// created value is not -1 and whose resource count exceeds the photo count of their joined
		// meal.
		String update = String.format(
			"update %14$s set %1$s = %2$s where %14$s.%3$s in (select %14$s.%3$s from %14$s join %4$s on %4$s.%5$s = %14$s.%3$s where (%14$s.%6$s is null or %14$s.%6$s = 0) and %14$s.%7$s != -1 and (select count(%8$s.%3$s) from %8$s where %8$s.%9$s = %14$s.%3$s) > (select count(%10$s.%11$s) from %10$s where %10$s.%12$s = %4$s.%13$s))",
			new Object[] {
				"status", Integer.valueOf(2), "_id", "meals", "note_id", "deleted", "created",
				"resources", "note_id", "photos", "photo_id", "meal_id", "meal_id", "notes"
			});
		database.execSQL(update);
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}
}
