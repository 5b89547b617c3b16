/*
 * Background pass that fills in missing cuisines on recent meals. For each meal it looks up the
 * place's Foursquare venue and matches the venue's categories against CuisineManager's map.
 * Changed meals are saved one by one, the pass time is recorded in preferences, and a sync runs
 * only if something changed. CuisineManager.updateThread is always cleared at the end.
 */
package com.evernote.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.evernote.food.AddressUtil;
import com.evernote.food.FourSquareClient;
import com.evernote.food.dao.CustomPlace;
import com.evernote.food.dao.Meal;
import com.evernote.food.dao.MealDao;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MealCuisineUpdateThread extends Thread {

	final SharedPreferences preferences;
	final MealDao mealDao;
	
	MealCuisineUpdateThread(MealDao mealDao, SharedPreferences prefs) {
		this.mealDao = mealDao;
		this.preferences = prefs;
	}

	@Override
	public final void run() {
		Log.i("Cuisines","updateMealsMissingCuisines()");
		try {
			boolean updatedSomeMeal = false;
			
			List recentMeals = mealDao.listRecentMeals();
			
			if (recentMeals != null) {
				Iterator mealIter = recentMeals.iterator();
				while (mealIter.hasNext()) {
					Meal curMeal = (Meal)mealIter.next();
					CustomPlace place = curMeal.getMetadata();
					// Only places that have a Google id but no cuisine id are looked up.
					if (place != null && place.hasGoogleId() && !place.hasCuisineId()) {
						String googleId = place.getGoogleId();
						String foursquareId = AddressUtil.extractFoursquareId(googleId);
						// Meals whose Google id yields no Foursquare id are skipped.
						if (foursquareId != null) {
							Log.d("Cuisines","updateMealsMissingCuisines - foursquareId="+foursquareId);
							JSONObject venueDetail = FourSquareClient.getVenueDetails(foursquareId);
							if (venueDetail != null) {
								JSONArray categoryJson = venueDetail.optJSONArray("categories");
								if (categoryJson != null) {
									Cuisine venueCuisine = CuisineManager.getCuisineCategory(categoryJson);
									if (venueCuisine != null) {
										Log.d("Cuisines","Got a cuisine and setting it");
										place.setCuisineId(venueCuisine.id);
										place.setCuisineName(venueCuisine.name);
										// The meal's own cuisine fields are overwritten only when
										// one of them is missing; the place always gets the new
										// cuisine.
										if (!curMeal.hasCuisineId() || !curMeal.hasCuisineName()) {
											// fill in location and title from the cuisine when either is missing
											curMeal.setCuisineId(venueCuisine.id);
											curMeal.setCuisineName(venueCuisine.name); 
										}
										mealDao.saveMeal(curMeal);

										updatedSomeMeal = true;
									}
								} else {
									Log.d("Cuisines","venue had no categories associated with it");
								}
							} else {
								Log.d("Cuisines","Couldn't get venue details from Foursquare");
							}
						}
					}
				}
			}
			
			// save timestamp
			preferences.edit().putLong("CheckForOldMealsCuisines", System.currentTimeMillis()).commit();
			if (updatedSomeMeal) {
				SyncUtils.syncWithDefaults(CuisineManager.appContext);
			}
			Log.d("Cuisines","cuisine update thread done");
		} catch (Exception e) {
			Log.d("Cuisines","Error trying to update cuisines on old meals",e);
		} finally {
			// Cleared in finally so that updateOldMealCuisines can start a new thread later.
			CuisineManager.updateThread = null;
		}		
	}

}
