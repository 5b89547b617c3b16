package com.evernote.food.meal;

import com.evernote.food.dao.Meal;

import java.util.Comparator;

/**
 * Comparator for meals that arranges meals in descending order, items with greatest date being
 * first in the series
 */
final class MealDateComparator implements Comparator {

  final MealElementAdapter adapter;

  MealDateComparator(MealElementAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    return compareByDate((Meal) o1, (Meal) o2);
  }

  /**
   * The arguments are swapped so later dates come first: dates 100 and 200 sort as 200, 100.
   * Long.compareTo avoids the overflow of subtracting dates.
   */
  private static int compareByDate(Meal meal1, Meal meal2) {
    Long date = meal1.getDate();
    Long date2 = meal2.getDate();
    return date2.compareTo(date);
  }


}
