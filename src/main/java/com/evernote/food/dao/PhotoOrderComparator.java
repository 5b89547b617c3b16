/*
 * Orders photos by ascending order value. Integer.compareTo avoids subtraction overflow, and unset
 * -1 orders come first.
 */
package com.evernote.food.dao;

import java.util.Comparator;

final class PhotoOrderComparator implements Comparator {

	final Meal meal;
	
	PhotoOrderComparator(Meal meal) {
		this.meal = meal;
	}
	
	@Override
	public final int compare(Object lhs, Object rhs) {
		return comparePhotos((MealPhoto)lhs, (MealPhoto)rhs);
	}

	private static int comparePhotos(MealPhoto lhs, MealPhoto rhs) {
		return Integer.valueOf(lhs.getOrder()).compareTo(Integer.valueOf(rhs.getOrder()));
	}
	
}
