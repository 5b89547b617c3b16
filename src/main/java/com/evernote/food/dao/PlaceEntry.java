/*
 * Holds template values for the meal's place name and vicinity, taken from its metadata, each an
 * empty string when unset.
 */
package com.evernote.food.dao;

import com.evernote.food.FoodPlaceholder;

final class PlaceEntry extends FoodPlaceholder {
	public String name;
	public String vicinity;
	final MealEntry entry;

	PlaceEntry(MealEntry entry) {
		this.name = entry.meal.metadata.hasPlaceName() ? entry.meal.metadata.getPlaceName() : "";
		this.vicinity = entry.meal.metadata.hasVicinity() ? entry.meal.metadata.getVicinity() : "";
		this.entry = entry;
	}
}
