/*
 * Declares an empty public class with no fields or methods.
 */
package com.evernote.food;

public class FoodPlaceholder {
}
