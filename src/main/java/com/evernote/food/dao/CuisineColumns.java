/*
 * Column and key name constants for a meal's cuisine id and cuisine name.
 */
package com.evernote.food.dao;

final class CuisineColumns {

	public static String CUISINE = "cuisine";
	public static String CUISINE_ID = "cuisineID";
	public static String CUISINE_NAME = "cuisineName";

}
