/*
 * A template value holding the web site of the meal's place, taken from its metadata.
 */
package com.evernote.food.dao;

import com.evernote.food.FoodPlaceholder;

final class RestaurantEntry extends FoodPlaceholder {

	public String url;
	final MealEntry entry;

	RestaurantEntry(MealEntry entry) {
		this.url = entry.meal.getMetadata().getPlaceWebSite();
		this.entry = entry;
	}
	
}
