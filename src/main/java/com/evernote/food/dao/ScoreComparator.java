/*
 * Orders Pairs by their Float first element, ascending. The second element is ignored, and a first
 * element that is not a Float throws ClassCastException.
 */
package com.evernote.food.dao;

import android.util.Pair;

import java.util.Comparator;

final class ScoreComparator implements Comparator {

	final MealDao mealDao;
	
	ScoreComparator(MealDao mealDao) {
		this.mealDao = mealDao;
	}
	
	@Override
	public final int compare(Object lhs, Object rhs) {
		return compareScores((Pair)lhs, (Pair)rhs);
	}
	
	private static int compareScores(Pair pair1, Pair pair2) {
		return ((Float)pair1.first).compareTo((Float)pair2.first);
	}
}
