package com.evernote.food.dao;

import android.text.TextUtils;

import com.evernote.food.FoodPlaceholder;

import java.util.List;

/**
 * Template data for a meal. restaurantDetails is null without a place website, and images is null
 * without photos.
 */
final class MealEntry extends FoodPlaceholder {

	public String mealTitleAppropriateForEvernoteUsage;
	public FoodPlaceholder mealPlace;
	public String dateMedium;
	public String mealDescriptionAsHtml;
	public FoodPlaceholder restaurantDetails;
	public Object images;

	final Meal meal;
	final List imageList;
	
	MealEntry(Meal meal, List imageList) {
		// PlaceEntry and RestaurantEntry read the meal through this entry, so it is set first
		this.meal = meal;
		this.imageList = imageList;
		this.mealTitleAppropriateForEvernoteUsage = meal.getDisplayTitle();
		this.mealPlace = new PlaceEntry(this);
		this.dateMedium = meal.formatMealDate();
		// Escaped before newlines become <br/>, so the inserted tags stay unescaped. Example:
		// "a<b\nc" becomes "a&lt;b<br/>c".
		this.mealDescriptionAsHtml = meal.hasDescription() ? TextUtils.htmlEncode(meal.getDescription()).replace("\n", "<br/>") : "";
		this.restaurantDetails = !meal.metadata.hasPlaceWebSite() ? null : new RestaurantEntry(this);
		this.images = imageList;
	}

}
