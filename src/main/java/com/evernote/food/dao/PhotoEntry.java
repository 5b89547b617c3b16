/*
 * Holds template values for one photo: the hex of its data's body hash, and its caption or an
 * empty string when it has none.
 */
package com.evernote.food.dao;

import com.evernote.codec.HexUtil;
import com.evernote.food.FoodPlaceholder;

final class PhotoEntry extends FoodPlaceholder {
	public String imageMD5Hash;
	public String caption;
	final MealPhoto photo;
	final Meal meal;

	PhotoEntry(Meal meal, MealPhoto mealPhoto) {
		this.imageMD5Hash = HexUtil.toHex(mealPhoto.getData().getBodyHash());
		this.caption = mealPhoto.hasCaption() ? mealPhoto.getCaption() : "";
		this.meal = meal;
		this.photo = mealPhoto;
	}
}
